/*
 * Hosts a domain-info list and, when the device can show a map, a map fragment, both taken from
 * the inflated layout. It switches between them with hide and show transactions. The view is built
 * once and kept in a field: later calls to onCreateViewE detach it from its old parent and return
 * it, so the child fragments and their identifier are set up only once. The list-or-map choice is
 * stored in TempHandler so the next instance opens in the same mode, and backPressed removes both
 * child fragments.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

public class DomainInfoContentFragment extends UDAGFragment {

	private View view;
	
	private DomainInfoMapFragment mapFragment;
	private DomainInfoListFragment listFragment;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		
		// The view is built only on the first call; later calls reuse the same instance.
		if (view == null)
		{
			FragmentManager fragmentManager = getFragmentManager();
			
			if (Util.canShowGoogleMap(getActivity())) {
				view = inflater.inflate(R.layout.fragment_domaininfo_content, container, false);
				
				// mapFragment stays null when no map can be shown, and every later use checks for
				// that.
				mapFragment = (DomainInfoMapFragment) fragmentManager.findFragmentById(R.id.fragment_content_map);
			} else {
				view = inflater.inflate(R.layout.fragment_domaininfo_content_nomap, container, false);
			}
			
			listFragment = (DomainInfoListFragment) fragmentManager.findFragmentById(R.id.fragment_content_list);
			
			// before displaying the fragments, set the right identifier
			int identifier = getActivity().getIntent().getIntExtra(DomainInfoFragment.k_identifier, -1);
			// A value in the fragment arguments takes priority over the activity's intent extra;
			// if neither holds one, -1 is passed on.
			if (this.getArguments() != null && this.getArguments().containsKey(DomainInfoFragment.k_identifier))
				identifier = this.getArguments().getInt(DomainInfoFragment.k_identifier, -1);
			DomainInfoIdentifier enumIdentifier = DomainInfoIdentifier.getFromInt(identifier);
			listFragment.setIdentifier(enumIdentifier);
			if (mapFragment != null) {
				mapFragment.setIdentifier(enumIdentifier);
			}
			
			// now show the list or the map
			// the chosen view is determined by the static var of TempHandler combined with the information if a google map can be shown or not
			if (TempHandler.isShowMapInContent() && Util.canShowGoogleMap(getActivity()) && 
					(enumIdentifier != DomainInfoIdentifier.GTLD && enumIdentifier != DomainInfoIdentifier.NTLD)
					)
				showMap();
			else
				showList();
		}
		else
		{
			// A view kept from an earlier call may still be attached to its old container, and a
			// view cannot be added to two parents, so it is removed first.
			if (view.getParent() != null)
			{
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The child fragments get onResume passed on here; the map gets it only when it exists and
		// a map can be shown.
		if (listFragment != null) {
			listFragment.onResume();
		}
		if (Util.canShowGoogleMap(getActivity()) && mapFragment != null){
			mapFragment.onResume();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();        
	}
 
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfos_sub;
	}
	
	/**
	 * Stores list mode in TempHandler so the next instance opens the list; the map is hidden only
	 * if it exists.
	 */
	public void showList() {
		TempHandler.setShowMapInContent(false);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mapFragment != null) {
        	fragmentTransaction.hide(mapFragment);
        }
        fragmentTransaction.show(listFragment);
        fragmentTransaction.commit();
	}
	
	/**
	 * Stores map mode; with no map fragment this only hides the list.
	 */
	public void showMap() {
		TempHandler.setShowMapInContent(true);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(listFragment);
        if (mapFragment != null) {
        	fragmentTransaction.show(mapFragment);
        }
        fragmentTransaction.commit();
	}
	
	/**
	 * Removes both child fragments from the activity's fragment manager, skipping any that is
	 * null. The kept view is left as it is.
	 */
	public void backPressed()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mapFragment != null) {
        	ft.remove(mapFragment);
        }
        if (listFragment != null) {
        	ft.remove(listFragment);
        }
        ft.commit();
	}
}
