/*
 * Shows the user's domains of one kind in a list, with the ntld flag choosing NTLD over TLD
 * domains. The flag is read from the activity intent if it carries the extra, otherwise from the
 * fragment arguments. Each resume hides the list and asks CommunicationHandler to fetch domains
 * with this fragment as the callback. The reply then arrives in dataAvailable, which reads the
 * domains through UserDomain by type instead of from the reply's JSON and fills the list, or in
 * dataError, which shows a message. TempHandler carries the saved scroll position between a tap
 * and the next fill.
 */
package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.DomainTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.List;

import org.json.JSONObject;

public class PortfolioDomainListFragment extends UDAGFragment implements IDataAvailable
{
	private View view;
	public final static String k_ntld = "k_ntld";
	/**
	 * Boxed so that null means not yet read; onResume then falls back to the intent extra, which
	 * defaults to false.
	 */
	private Boolean ntld;

	private ListView lv_domains;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception
	{
		view = inflater.inflate(R.layout.fragment_portfolio_domain_list, container, false);

		if (getActivity().getIntent().hasExtra(k_ntld))
		{
			ntld = getActivity().getIntent().getBooleanExtra(k_ntld, false);
		}
		else
		{
			ntld = getArguments().getBoolean(k_ntld);
		}

		lv_domains = (ListView) view.findViewById(R.id.lv_domains);
		lv_domains.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Saves the first visible row, not the tapped one, so that the top of the viewport
				// comes back when the list is filled again.
				TempHandler.setSavedListIndex(lv_domains.getFirstVisiblePosition());
				UserDomain domain = (UserDomain) lv_domains.getAdapter().getItem(position);
				goToDomainOverview(false, domain.domainid);
			}
		});

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			getActivity().setProgressBarIndeterminateVisibility(true);
			// Stays hidden until a reply arrives; dataAvailable makes it visible again.
			lv_domains.setVisibility(View.GONE);
			if(ntld==null){
				ntld = getActivity().getIntent().getBooleanExtra(k_ntld, false);
			}
			if (ntld)
			{
				CommunicationHandler.fetchGetUserDomains(this, DomainTyp.DomainTypNTLD, null);
			}
			else
			{
				CommunicationHandler.fetchGetUserDomains(this, DomainTyp.DomainTypTLD, null);
			}
		}
		catch (Exception e)
		{
			showError(e);
			showEmptyMessage(view, R.id.lv_domains, getString(R.string.no_domains));

		}
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data)
	{
		// The fragment may be detached when the reply arrives, so the activity is checked before
		// use, and a detached fragment shows nothing.
		if(getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
		} else {
			return;
		}
		lv_domains.setVisibility(View.VISIBLE);
		try
		{
			List<UserDomain> domains;
			if(ntld){
				domains = UserDomain.getUserDomainByDomainTyp(DomainTyp.DomainTypNTLD);
			}else {
				domains = UserDomain.getUserDomainByDomainTyp(DomainTyp.DomainTypTLD);
			}
			if (domains.size() > 0)
			{
				lv_domains.setAdapter(new DomainListViewAdapter(getActivity(), ntld));
				// restore the scroll position saved when a domain was opened
				if (TempHandler.getSavedListIndex() != 0 && TempHandler.getSavedListIndex() < domains.size()){
					lv_domains.setSelection(TempHandler.getSavedListIndex());
					TempHandler.setSavedListIndex(0);
				}

			}
			else
			{
				showEmptyMessage(view, R.id.lv_domains, getString(R.string.no_domains));
				// An empty list drops any saved position so that a later fill starts at the top.
				TempHandler.setSavedListIndex(0);
			}
		}
		catch (Exception e)
		{
			showError(e);
			showEmptyMessage(view, R.id.lv_domains, getString(R.string.no_domains));
		}
	}

	@Override
	public void dataError(Exception e)
	{
		if (getActivity() == null)
		{
			return;
		}
		// An unverified e-mail gets a dismissable prompt instead of the generic error, and both
		// paths end with the empty-list message.
		if (e instanceof VerifyEMailException)
		{
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			buildDismissDialog(getResources().getString(R.string.verify_email));

		}
		else
		{
			showError(e);
		}
		showEmptyMessage(view, R.id.lv_domains, getString(R.string.no_domains));
	}

	@Override
	public void disableActions()
	{

	}

	@Override
	public void enableActions()
	{

	}



	@Override
	public String getFragmentTitle()
	{
		return getString(R.string.portfolio);
	}

	@Override
	public int getFragmentIdentifier()
	{
		return k_tablet_fragment_portfolio_domains;
	}

}
