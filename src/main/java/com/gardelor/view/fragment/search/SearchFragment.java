/*
 * Runs the search panel: the user types a search key and picks a search section from four segment
 * buttons (top 20, Europe, world, new TLDs), or implicitly a TLD section by typing a dot followed
 * by a suffix that TLD.getTLDByName recognises. The chosen section and the lowercased key are
 * stored in AppState, so the panel reopens in its last state, and search() then hands over through
 * goToSearch(true). The panel also collapses and expands by animating its own height, and isIn is
 * mirrored into TempHandler.setSearchClose. onCreateViewE must run before close, closeNoAni or
 * hideFully, because they use view and searchArrow.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.debug.Debug;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.Device;
import com.gardelor.model.enums.SearchSection;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.TabletActivity;
import com.gardelor.view.animation.ResizeAnimation;
import com.gardelor.view.fragment.UDAGFragment;

public class SearchFragment extends UDAGFragment {
	private View view;
	private SearchSection activeSearchSection = SearchSection.SearchSectionTop20;
	private SearchSection lastActiveSearchSection;
	private EditText searchKey;
	private ImageView searchArrow;
	private TextView searchSection;
	private Button btn_top_20;

	/**
	 * Also called from the constructor, when view is still null, so only the flag is set there.
	 * Once the view exists, true hides the arrow with GONE and false uses INVISIBLE.
	 */
	public void setCanClose(boolean canClose) {
		SearchFragment.this.canClose = canClose;
		if (view != null) {
			ImageView iv_arrow = (ImageView) view.findViewById(R.id.search_arrow);
			if (iv_arrow != null) {
				if (canClose)
					iv_arrow.setVisibility(View.GONE);
				else
					iv_arrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	private Button btn_europa;
	private Button btn_all;
	private Button btn_new;
	private Button btn_search;
	private boolean isIn = false;
	private boolean canClose;
	/**
	 * -1 means no panel height has been chosen yet. close() fills it on first use with 120 dp, or
	 * 145 dp on a Smartphone_Tiny device.
	 */
	private int viewHeight = -1;

	public SearchFragment() {
		setCanClose(true);
	}

	/**
	 * Toggles the panel between collapsed and expanded. The collapsed height is always a 20 dp
	 * strip, and the expanded height is viewHeight plus that strip. For example, at a density of
	 * 2.0, 120 dp is 240 px and 20 dp is 40 px, so collapsing animates from 280 px down to 40 px.
	 */
	public void close() {
		if (viewHeight == -1) {
			viewHeight = 120;
			if (Util.getDevice(this.getActivity()) == Device.Smartphone_Tiny) {
				viewHeight = 145;
			}
		}
		float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewHeight, getResources().getDisplayMetrics());
		float ht_px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		if (!isIn) {
			// Width stays at params.width; only the height shrinks from full to strip. The arrow
			// image is swapped in onAnimationEnd, so it changes only after the motion finishes.
			ResizeAnimation ani = new ResizeAnimation(view, params.width, ht_px + ht_px2, params.width, ht_px2);
			view.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
                    searchArrow.setImageResource(R.drawable.search_arrow_down);
				}
			});
		} else {
			ResizeAnimation ani = new ResizeAnimation(view, params.width, ht_px2, params.width, ht_px + ht_px2);
			view.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
                    searchArrow.setImageResource(R.drawable.search_arrow_up);
				}
			});
		}
		// The flag flips right away, not when the animation ends, so a second call during the
		// animation sets up the opposite resize from the other end.
		isIn = !isIn;
		TempHandler.setSearchClose(isIn);
	}
	
	/**
	 * Same collapsed result as close() when isIn is false, but it sets the 20 dp height at once.
	 * It always leaves isIn true, whatever the state before.
	 */
	public void closeNoAni(){
		float ht_px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.height = (int) ht_px2;
		view.setLayoutParams(params);
		searchArrow.setImageResource(R.drawable.search_arrow_down);
		isIn = true;
		TempHandler.setSearchClose(isIn);
	}

    /**
     * Height 0 removes even the 20 dp strip. Clearing canClose makes the search control's click
     * listener stop calling close().
     */
    public void hideFully(){
        float ht_px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) ht_px2;
        view.setLayoutParams(params);
        searchArrow.setImageResource(R.drawable.search_arrow_down);
        isIn = true;
        TempHandler.setSearchClose(isIn);
        canClose = false;
    }

	/**
	 * Listeners are attached before the saved state is restored at the end, so setting the
	 * restored key already runs afterTextChanged and can switch to a TLD section.
	 */
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		btn_top_20 = (Button) view.findViewById(R.id.btn_s_top_20);
		btn_europa = (Button) view.findViewById(R.id.btn_s_europa);
		btn_new = (Button) view.findViewById(R.id.btn_s_new);
		btn_all = (Button) view.findViewById(R.id.btn_s_all);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		searchArrow = (ImageView) view.findViewById(R.id.search_arrow);
		searchSection = (TextView) view.findViewById(R.id.tv_searchSection);
		searchKey = (EditText) view.findViewById(R.id.et_searchkey);
		btn_top_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before changing section, any suffix is cut from the first dot, e.g. "shop.co.uk"
				// becomes "shop". That setText runs afterTextChanged first, and then the new
				// section is applied; a search runs only if a key remains.
				if (searchKey.getText().toString().indexOf(".") != -1) {
					searchKey.setText(searchKey.getText().toString().substring(0, searchKey.getText().toString().indexOf(".")));
				}
				activeSearchSection = SearchSection.SearchSectionTop20;
				setActiveButton();
				if (searchKey.getText().toString().length() > 0) {
					search();
				}
			}
		});
		btn_europa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchKey.getText().toString().indexOf(".") != -1) {
					searchKey.setText(searchKey.getText().toString().substring(0, searchKey.getText().toString().indexOf(".")));
				}
				activeSearchSection = SearchSection.SearchSectionEuropa;
				setActiveButton();
				if (searchKey.getText().toString().length() > 0) {
					search();
				}
			}
		});
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchKey.getText().toString().indexOf(".") != -1) {
					searchKey.setText(searchKey.getText().toString().substring(0, searchKey.getText().toString().indexOf(".")));
				}
				activeSearchSection = SearchSection.SearchSectionWorld;
				setActiveButton();
				if (searchKey.getText().toString().length() > 0) {
					search();
				}
			}
		});
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchKey.getText().toString().indexOf(".") != -1) {
					searchKey.setText(searchKey.getText().toString().substring(0, searchKey.getText().toString().indexOf(".")));
				}
				activeSearchSection = SearchSection.SearchSectionNTLD;
				setActiveButton();
				if (searchKey.getText().toString().length() > 0) {
					search();
				}
			}
		});
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Consumes the IME search action even when the button is disabled, so the keyboard
				// gets no default handling for it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Searches only while the search button allows it, e.g. not for an unknown TLD.
					if (btn_search.isEnabled())
						search();
					handled = true;
				}
				return handled;
			}
		});
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts by re-enabling the search button; only an unknown TLD disables
				// it again further down.
				long startTime = System.currentTimeMillis();
				btn_search.setEnabled(true);
				btn_search.setTextColor(getResources().getColor(R.color.white));
				String key = searchKey.getText().toString();
				if (key.indexOf(".") != -1) {
					// Everything after the first dot is the TLD name, so "shop.co.uk" looks up
					// "co.uk". A name that itself contains a dot gets the second-level label;
					// otherwise it gets the top-level label.
					String tldString = key.substring(key.indexOf(".") + 1);
					try {
						TLD tld = TLD.getTLDByName(tldString);
						activeSearchSection = SearchSection.SearchSectionTLD;
						// SearchSectionTLD matches no case in setActiveButton, so every segment
						// button goes inactive while lastActiveSearchSection keeps the last button
						// section. The TLD section is still saved to AppState.
						setActiveButton();
						if (tld != null) {
							activeSearchSection = SearchSection.SearchSectionTLD;
							setActiveButton();
							if (tld.name.indexOf(".") == -1) {
								String strFormat = getResources().getString(R.string.search_top_level);
								searchSection.setText(String.format(strFormat, tld.name));
							} else {
								String strFormat = getResources().getString(R.string.search_second_level);
								searchSection.setText(String.format(strFormat, tld.name));
							}
						} else {
							btn_search.setEnabled(false);
							btn_search.setTextColor(getResources().getColor(R.color.light_grey));
							searchSection.setText(R.string.search_unkown_tld);
						}
					} catch (Exception e) {
					}
				} else {
					// Without a dot, the panel returns to the last section chosen through a
					// button, so deleting the dot restores, e.g., Europe after a TLD was typed.
					if (lastActiveSearchSection != activeSearchSection) {
						activeSearchSection = lastActiveSearchSection;
						setActiveButton();
					}
				}
				Debug.logDB("afterTextChange", startTime);
			}
		});
		View searchControl = view.findViewById(R.id.btn_search_control);
		searchControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks toggle the panel only while canClose is set; hideFully clears it.
				if (canClose)
					close();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		// The section is restored before the key so that lastActiveSearchSection is set when the
		// key's afterTextChanged runs. A stored key with a dot then overrides the restored section
		// with the TLD section.
		try {
			AppState state = AppState.getAppState();
			activeSearchSection = state.lastSearchSection;
			setActiveButton();
			searchKey.setText(state.lastSearchKey);
		} catch (Exception e) {
			showError(e);
		}
		return view;
	}
	
	/**
	 * The key is lowercased and written back into the field, which runs afterTextChanged again,
	 * before it is saved. On a TabletActivity the activity is finished first; then the keyboard is
	 * hidden and goToSearch(true) is called.
	 */
	private void search() {
		try {
			AppState state = AppState.getAppState();
			state.lastSearchKey = searchKey.getText().toString().toLowerCase();
			searchKey.setText(state.lastSearchKey);
			state.save();
		} catch (Exception e1) {
			showError(e1);
		}
		btn_search.requestFocus();
        if(getActivity() instanceof TabletActivity){
        	getActivity().finish();
        }
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
		goToSearch(true);
	}
	
	/**
	 * Resets all four segment buttons to the inactive look, then highlights the one for
	 * activeSearchSection and sets its label. Null falls back to top 20. Only the four button
	 * sections update lastActiveSearchSection, and every call saves the section to AppState.
	 */
	private void setActiveButton() {
		btn_top_20.setBackgroundResource(R.drawable.seg_control_left_inactive);
		btn_europa.setBackgroundResource(R.drawable.seg_control_middle_inactive);
		btn_all.setBackgroundResource(R.drawable.seg_control_middle_inactive);
		btn_new.setBackgroundResource(R.drawable.seg_control_right_inactive);
		btn_top_20.setTextColor(getResources().getColor(R.color.blue));
		btn_europa.setTextColor(getResources().getColor(R.color.blue));
		btn_all.setTextColor(getResources().getColor(R.color.blue));
		btn_new.setTextColor(getResources().getColor(R.color.blue));
		if (activeSearchSection == null) {
			activeSearchSection = SearchSection.SearchSectionTop20;
		}
		switch (activeSearchSection) {
		case SearchSectionEuropa:
			lastActiveSearchSection = SearchSection.SearchSectionEuropa;
			btn_europa.setBackgroundResource(R.drawable.seg_control_middle_active);
			btn_europa.setTextColor(getResources().getColor(R.color.white));
			searchSection.setText(R.string.search_eu);
			break;
		case SearchSectionNTLD:
			lastActiveSearchSection = SearchSection.SearchSectionNTLD;
			btn_new.setBackgroundResource(R.drawable.seg_control_right_active);
			btn_new.setTextColor(getResources().getColor(R.color.white));
			searchSection.setText(R.string.search_ntld);
			break;
		case SearchSectionTop20:
			lastActiveSearchSection = SearchSection.SearchSectionTop20;
			btn_top_20.setBackgroundResource(R.drawable.seg_control_left_active);
			btn_top_20.setTextColor(getResources().getColor(R.color.white));
			searchSection.setText(R.string.search_top_20);
			break;
		case SearchSectionWorld:
			lastActiveSearchSection = SearchSection.SearchSectionWorld;
			btn_all.setBackgroundResource(R.drawable.seg_control_middle_active);
			btn_all.setTextColor(getResources().getColor(R.color.white));
			searchSection.setText(R.string.search_world);
			break;
		}
		try {
			AppState state = AppState.getAppState();
			state.lastSearchSection = activeSearchSection;
			state.save();
		} catch (Exception e) {
			showError(e);
		}
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.search);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_search;
	}
}
