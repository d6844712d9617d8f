package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.UserDomain;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Pager over the configuration pages of one domain: redirect, mail and subdomains, or only the
 * mail page for a .tel domain.
 */
public class PortfolioDomainConfigFragment extends UDAGFragment {

	private static final String k_domainid = "k_domainid";

	private View view;
	private ViewPager pager;
	private APortfolioConfigPageAdapter adapter;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_portfolio_domain_config, container, false);

		// The intent extra wins over the arguments, as in the other portfolio screens.
		String domainid = getActivity().getIntent().getStringExtra(k_domainid);
		if (domainid == null && getArguments() != null)
			domainid = getArguments().getString(k_domainid);
		// With no id from either source, the domain selected earlier stays selected.
		if (domainid != null)
			TempHandler.setSelectedDomain(UserDomain.getUserDomainByDomainId(domainid));

		// All pages read the selected domain.
		UserDomain domain = TempHandler.getSelectedDomain();
		// A domain must be selected by now. A null domainname gets the full three-page adapter.
		if (domain.domainname != null && domain.domainname.endsWith(".tel"))
			adapter = new PortfolioDomainConfigTelPageAdapter(getActivity().getSupportFragmentManager(), (UDAGActivity) getActivity());
		else
			adapter = new PortfolioDomainConfigPageAdapter(getActivity().getSupportFragmentManager(), (UDAGActivity) getActivity());

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
		titleIndicator.setViewPager(pager);
		// Set on the indicator, not the pager: setViewPager makes the indicator the pager's page
		// change listener, and it passes page changes on to this one.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only a selection refreshes. The page first shown gets no refresh call from here.
				adapter.refresh(position);
			}
		});

		return view;
	}

	/**
	 * The visible page gets the back press first; false lets the host go back.
	 */
	public boolean handleBackPressed() {
		// Before the view is made, adapter is null and the host handles back.
		return adapter != null && adapter.handleBackPressed(pager.getCurrentItem());
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.portfolio);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio_domain_config;
	}
}
