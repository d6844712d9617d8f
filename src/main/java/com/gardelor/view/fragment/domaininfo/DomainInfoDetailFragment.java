/*
 * Shows the header of the TLD selected in TempHandler (name, subtitle and country map image) above
 * a title indicator and a pager of detail pages. Each resume asks CommunicationHandler for fresh
 * infos on that TLD and shows a progress spinner. A reply reloads the TLD by id into TempHandler
 * and rebuilds the pager and header. An error rebuilds them from the data already held.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.TLD;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DomainInfoDetailFragment extends UDAGFragment implements IDataAvailable {

	private TitlePageIndicator titleIndicator;
	private ViewPager pager;
	
	private View view;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_domaininfo_detail, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);		
		
		TLD tld = TempHandler.getSelectedTLD();
		// A subtitle shows that details are already loaded; without one, the header waits for the
		// fetch reply.
		if (tld.subtitle != null) {
			updateView();
		}
		
		return view;
	}
	
	/**
	 * Sets a new page adapter on every call and binds the indicator to the pager before filling
	 * the header. Any failure in filling the header is reported through showError.
	 */
	public void updateView()
	{
		DomainInfoPageAdapter adapter = new DomainInfoPageAdapter(getActivity().getSupportFragmentManager(), (UDAGActivity)getActivity());
		pager.setAdapter(adapter);
		titleIndicator.setViewPager(pager);
		
		try
		{
			TLD tld = TempHandler.getSelectedTLD();
			
			String domain = getActivity().getString(R.string.tld);		
			TextView domainTitle = (TextView) view.findViewById(R.id.domain_title);
			// For a TLD named de the title reads ".de-" followed by the localized tld string.
			domainTitle.setText("." + tld.name + "-" + domain);
	
			String subtitle = Util.cleanString(tld.subtitle);
			TextView domainSubTitle = (TextView) view.findViewById(R.id.domain_sub_title);
			domainSubTitle.setText(subtitle);
			
			ImageView mapImage = (ImageView) view.findViewById(R.id.iv_domain_flag);
			// A missing or empty map path hides the image but keeps its space, since it is set to
			// INVISIBLE and not GONE.
			if (tld.countryMapUrl != null && tld.countryMapUrl.length() > 0) {
				mapImage.setVisibility(View.VISIBLE);
				UrlImageViewHelper.setUrlDrawable(mapImage, "https://www.registrar.example" + tld.countryMapUrl);
			}
			else {
				mapImage.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{
			super.showError(e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TLD tld = TempHandler.getSelectedTLD();
		// The request carries a one-element list holding only the selected TLD.
		if (tld != null) {
			List<TLD> tldList = new ArrayList<TLD>();
			tldList.add(tld);
			
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(true);
			
			CommunicationHandler.fetchGetTLDInfos(this, tldList, true);
		}
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		if (getActivity() != null)
		{
			if (getActivity()!= null)
				getActivity().setProgressBarIndeterminateVisibility(false);
						
			if (view != null)
			{
				try
				{
					// Replaces the selected TLD with the one looked up by its id, which holds the
					// fetched infos. If the lookup throws, the old object stays selected and the
					// view is still updated.
					TempHandler.setSelectedTLD(TLD.getTLDById(TempHandler.getSelectedTLD().id));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				updateView();
			}
		}	
	}

	@Override
	public void dataError(Exception e) {
		// On error the view is redrawn with the data already held, while the fragment is attached.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			updateView();
		}
	}
	
	@Override
	public void enableActions() {
	}

	@Override
	public void disableActions() {
	}
	
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfo_details;
	}
}
