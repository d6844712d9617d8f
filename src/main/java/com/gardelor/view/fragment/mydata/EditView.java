/*
 * Builds one labelled data row that shows a value read-only or, in edit mode, as an input widget.
 * The value can be a String, a Degree, a NewsletterPost, a NewsletterMail or a yyyyMMdd birthday
 * string. The constructor builds the read-only content; setEditMode rebuilds it through
 * addContent, which picks an EditText, a Spinner or a date picker button. getValue reads the
 * stored widget back, turning spinner positions into country codes or enum values. onDateSet
 * checks a picked date and replaces the stored birthday string.
 */
package com.gardelor.view.fragment.mydata;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Country;
import com.gardelor.model.enums.Degree;
import com.gardelor.model.enums.NewsletterMail;
import com.gardelor.model.enums.NewsletterPost;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * View: Displays/saves (if in edit mode) an EditView which has a EditText or Spinner and the corresponding headline (label).
 * For date fields a DatePickerDialog will displayed.
 * 
 *
 */
public class EditView extends LinearLayout implements DatePickerDialog.OnDateSetListener {
	private LinearLayout view;
	private TextView tv_label;
	private LinearLayout ll_changeable;
	private boolean editMode;
	/**
	 * The row's value; onDateSet replaces it with a new yyyyMMdd string for birthday rows.
	 */
	private Object detail;
	/**
	 * The current input widget, an EditText or a Spinner. It is set only in edit mode and read by
	 * getValue; the birthday branch and display mode leave it unchanged.
	 */
	private Object editBox;
	private int header;
	/**
	 * When false, the row stays read-only whatever the edit mode.
	 */
	private boolean canEdit;
	private UDAGFragment fragment;
	private int actionId;
	private int imeOptions;
	private String keyboardText;
	private TextView.OnEditorActionListener onEditorActionListener;
	/**
	 * Keeps the future-date dialog from showing more than once per picker opening; the select
	 * button resets it when it opens the dialog.
	 */
	private boolean displayError;
	
	public EditView(Context context) {
		super(context);
	}
	
	/**
	 * Constructs a EditView
	 */
	public EditView(Context context, int header, Object detail, boolean canEdit, UDAGFragment fragment, int actionId, int imeOptions, String keyboardText, TextView.OnEditorActionListener onEditorActionListener) {
		super(context);
		this.detail = detail;
		this.canEdit = canEdit;
		this.header = header;
		this.fragment = fragment;
		this.imeOptions = imeOptions;
		this.actionId = actionId;
		this.keyboardText = keyboardText;
		this.onEditorActionListener = onEditorActionListener;
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.li_edit_row, null, false);
		
		tv_label = (TextView) view.findViewById(R.id.tv_list_label);
		tv_label.setText(getResources().getString(header));
		
		ll_changeable = (LinearLayout) view.findViewById(R.id.ll_changeable);
		
		// Rows with the add_data1 or add_data2 header get a bold blue label.
		if(header == R.string.add_data1 || header == R.string.add_data2) {
			addContent();
			tv_label.setTypeface(null, Typeface.BOLD);
			tv_label.setTextColor(getResources().getColor(R.color.blue));
		}
		
		addContent();
		
		addView(view);
	}

	/**
	 * Displays the content (EditText, Spinner or TextView) of the current EditView
	 */
	private void addContent() {
		ll_changeable.removeAllViews();
		LinearLayout.LayoutParams ll_params;
		// Input widgets appear only when the row is editable and in edit mode; otherwise a
		// read-only TextView is shown, and nothing at all if detail is null.
		if (editMode && canEdit) {
			if (editMode) {
				// Plain strings become a single-line EditText whose IME action label and id come
				// from the constructor, so the owner's listener can match that id.
				if (detail instanceof String && header != R.string.reg_country && header != R.string.birthday) {
					ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ll_params.setMargins(0, 0, 0, 0);
					EditText tv_content = new EditText(getContext());
					tv_content.setLayoutParams(ll_params);
					tv_content.setText((String) detail);
					tv_content.setImeOptions(imeOptions);
					tv_content.setImeActionLabel(keyboardText, actionId);
					tv_content.setOnEditorActionListener(onEditorActionListener);
					
					tv_content.setLines(1);
					tv_content.setMaxLines(1);
					tv_content.setSingleLine(true);
					ll_changeable.addView(tv_content);
					editBox = tv_content;
				} else if (header == R.string.reg_country || detail instanceof Degree || detail instanceof NewsletterPost || detail instanceof NewsletterMail) {
					String[] values = null;
					if (header == R.string.reg_country) {
						try {
							// Country names come from getCountryNames in list order; getValue maps
							// the selected position back through the same list.
							List<Country> countries = Country.getCountryNames();
							values = new String[countries.size()];
							int i = 0;
							for (Country country : countries) {
								values[i++] = country.de_name;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (detail instanceof Degree) {
						values = getResources().getStringArray(R.array.degree_arrays);
					}

					if (detail instanceof NewsletterPost) {
						values = new String[2];
						values[0] = getResources().getString(R.string.reg_no);
						values[1] = getResources().getString(R.string.reg_yes);
					}

					if (detail instanceof NewsletterMail) {
						values = new String[3];
						values[0] = getResources().getString(R.string.reg_no);
						values[1] = getResources().getString(R.string.reg_html);
						values[2] = getResources().getString(R.string.reg_text);
					}
					ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					Spinner spinner = new Spinner(getContext());
					spinner.setLayoutParams(ll_params);

					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, values);
					spinner.setAdapter(spinnerArrayAdapter);

					// Selects the country whose de_name equals detail; if none matches, the
					// spinner keeps its default first item.
					if (header == R.string.reg_country) {
						try {
							List<Country> countries = Country.getCountryNames();
							for (int i = 0; i < countries.size(); i++) {
								if (countries.get(i).de_name.equals(detail)) {
									spinner.setSelection(i);
								}
							}
						} catch (Exception e) {
						}
					}
					// Only DegreeMale maps to index 0; any other degree selects index 1.
					if (detail instanceof Degree) {
						Degree degree = (Degree) detail;
						if (degree == Degree.DegreeMale) {
							spinner.setSelection(0);
						} else {
							spinner.setSelection(1);
						}
					}
					if (detail instanceof NewsletterPost) {
						NewsletterPost post = (NewsletterPost) detail;
						if (post == NewsletterPost.NO) {
							spinner.setSelection(0);
						} else {
							spinner.setSelection(1);
						}
					}
					if (detail instanceof NewsletterMail) {
						NewsletterMail mail = (NewsletterMail) detail;
						if (mail == NewsletterMail.NO) {
							spinner.setSelection(0);
						}else if(mail == NewsletterMail.HTML) {
							spinner.setSelection(1);
						} else {
							spinner.setSelection(2);
						}
					}
					ll_changeable.addView(spinner);
					editBox = spinner;
				} else if (header == R.string.birthday) {
					ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					RelativeLayout rl_birthday = new RelativeLayout(getContext());
					rl_birthday.setLayoutParams(ll_params);
					
					final String str_birthday = (String) detail;
					
					RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					
					TextView tv_content = new TextView(getContext());
					tv_content.setLayoutParams(leftParams);
					tv_content.setTypeface(null, Typeface.BOLD);
					// detail is yyyyMMdd, so "19840315" is shown as "15.03.1984"; other lengths
					// show no text.
					if(str_birthday != null && str_birthday.length() == 8) {
						tv_content.setText(str_birthday.substring(6, 8) + "." + str_birthday.substring(4, 6) + "." + str_birthday.substring(0, 4));
					}
					tv_content.setGravity(Gravity.CENTER_VERTICAL);
					rl_birthday.addView(tv_content);
					
					// Converts 110 by 35 dp to pixels for the button size at the current screen
					// density.
					int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
					int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
					
					
					RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(width_px, height_px);
					rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					

					Button btn_check = new Button(getContext());
					
					btn_check.setText(R.string.select);
					Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_check);
					btn_check.setTextColor(getResources().getColor(R.color.white));
					btn_check.setLayoutParams(rightParams);
					btn_check.setTypeface(null, Typeface.BOLD);
					btn_check.setTextSize(12);
					
					btn_check.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							int day = c.get(Calendar.DAY_OF_MONTH);
							// Calendar months are 0-based, so 1 is added here and subtracted again
							// when the dialog is created.
							int month = (c.get(Calendar.MONTH) + 1);
							
							// Starts the picker at the stored birthday when one is present,
							// otherwise at today.
							if(str_birthday.length() == 8) {
								day = Integer.parseInt(str_birthday.substring(6, 8));
								month = Integer.parseInt(str_birthday.substring(4, 6));
								year = Integer.parseInt(str_birthday.substring(0, 4));
							}
							DatePickerDialog dpd = new DatePickerDialog(getContext(), EditView.this, year, month-1, day);
							dpd.show();
							displayError = false;
						}
					});
					
					rl_birthday.addView(btn_check);
					
					ll_changeable.addView(rl_birthday);
				}
			}
		} else if (detail != null) {
			ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Read-only text sits below the label, with the padding_top dimension as its top
			// margin.
			ll_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, 0);
			TextView tv_content = new TextView(getContext());
			tv_content.setLayoutParams(ll_params);
			tv_content.setTypeface(null, Typeface.BOLD);
			if (detail instanceof String) {
				String str_birthday = (String) detail;
				// Birthdays use the same dd.MM.yyyy formatting as the edit branch.
				if(header == R.string.birthday) {
					if(str_birthday.length() == 8) {
						tv_content.setText(str_birthday.substring(6, 8) + "." + str_birthday.substring(4, 6) + "." + str_birthday.substring(0, 4));
					}
				} else {
					tv_content.setText((String) detail);
				}
			}
			if (detail instanceof Degree) {
				Degree degree = (Degree) detail;
				switch (degree) {
				case DegreeMale:
					tv_content.setText(getResources().getString(R.string.reg_male));
					break;
				case DegreeFemale:
					tv_content.setText(getResources().getString(R.string.reg_female));
					break;
				}
			}
			if (detail instanceof NewsletterMail) {
				NewsletterMail nlMail = (NewsletterMail) detail;
				switch (nlMail) {
				case HTML:
					tv_content.setText(getResources().getString(R.string.reg_html));
					break;
				case TEXT:
					tv_content.setText(getResources().getString(R.string.reg_text));
					break;
				case NO:
					tv_content.setText(getResources().getString(R.string.reg_no));
					break;
				default:
				}
			}
			if (detail instanceof NewsletterPost) {
				NewsletterPost nlPost = (NewsletterPost) detail;
				switch (nlPost) {
				case YES:
					tv_content.setText(getResources().getString(R.string.reg_yes));
					break;
				case NO:
					tv_content.setText(getResources().getString(R.string.reg_no));
					break;
				default:
				}
			}
			ll_changeable.addView(tv_content);
		}
	}
	
	/**
	 * Sets the edit mode and updates the EditView
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Rows without a value are never rebuilt, so they keep whatever content they had.
		if (detail != null) {
			addContent();
		}
	}
	
	/**
	 * Gets the header which will displayed
	 */
	public int getHeader() {
		return header;
	}
	
	/**
	 * Gets the current value/text of the element
	 */
	public Object getValue() {
		// Returns the typed text for an EditText. For a Spinner it returns the selected position
		// mapped to a country code or an enum. Otherwise it returns the stored detail for
		// birthdays, the code of the country named by detail, or null.
		Object o = null;
		if (editBox instanceof EditText) {
			o = ((EditText) editBox).getText().toString();
		} else {
			if (editBox instanceof Spinner) {
				Spinner spinner = (Spinner) editBox;
				if (header == R.string.reg_country) {
					try {
						List<Country> countries = Country.getCountryNames();
						// Indexes the same list order used to fill the spinner, so position i is
						// country i.
						Country c = countries.get(spinner.getSelectedItemPosition());
						return c.code;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (detail instanceof Degree) {
					// Decodes the order addContent fills in: index 0 male, index 1 female.
					return spinner.getSelectedItemPosition() == 0 ? Degree.DegreeMale : Degree.DegreeFemale;
				}

				// Positions 0, 1 and 2 mean NO, HTML and TEXT, matching the order of the values
				// built in addContent.
				if (header == R.string.reg_newslettermail) {
					switch (spinner.getSelectedItemPosition()) {
					case 0:
						return NewsletterMail.NO;
					case 1:
						return NewsletterMail.HTML;
					case 2:
						return NewsletterMail.TEXT;
					}
				}
				if (header == R.string.reg_newsletterpost) {
					switch (spinner.getSelectedItemPosition()) {
					case 0:
						return NewsletterPost.NO;
					case 1:
						return NewsletterPost.YES;
					}
				}
			}
			// Reached when there is no input widget, or when a spinner case returned nothing.
			if(header == R.string.birthday) {
				o = (String) detail;
			} else if(header == R.string.reg_country) {
				try {
					return Country.getCountryByName((String) detail).code;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return o;
	}

	/**
	 * Handler when the date was selected
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Only dates strictly before now are accepted.
		GregorianCalendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		if(gc.before(new GregorianCalendar())) {
			// Builds a zero-padded yyyyMMdd string; for example, year 1984, monthOfYear 2 and day
			// 5 give "19840305". monthOfYear is 0-based, hence the added one.
			String str_year = year < 10 ? "0"+year : String.valueOf(year);
			String str_month = monthOfYear + 1 < 10 ? "0"+(monthOfYear+1) : String.valueOf(monthOfYear+1);
			String str_day = dayOfMonth < 10 ? "0"+dayOfMonth : String.valueOf(dayOfMonth);
			detail = str_year + str_month + str_day;
			// Rebuilds the row so the new date shows at once.
			addContent();
		} else {
			// A future date keeps the old value and shows the futher_birthday dialog once, until
			// the picker is opened again.
			if(!displayError) {
				fragment.buildDismissDialog(fragment.getResources().getString(R.string.futher_birthday));
				displayError = true;
			}
		}
	}
	
}
