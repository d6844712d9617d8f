/*
 * Inflates the portfolio header and fills it with the user's full name and account id, read from
 * the UserData singleton on each view creation. Its title is the hosting activity's title.
 */
package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.UserData;
import com.gardelor.view.fragment.UDAGFragment;

public class PortfolioHeadFragment extends UDAGFragment {

	private View view;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {

		this.view = inflater.inflate(
				R.layout.fragment_portfolio_head, container,
				false);

		UserData userData = UserData.getUserData();
		
		TextView tv_username = (TextView) this.view.findViewById(R.id.tv_username);
		// String concatenation turns a null first or last name into the text "null" instead of
		// failing.
		tv_username.setText(userData.firstname + " " + userData.lastname);
		
		TextView tv_accnumber = (TextView) this.view.findViewById(R.id.tv_accnumber);
		tv_accnumber.setText(userData.userid);
		
		return this.view;
	}

	@Override
	public String getFragmentTitle() {
		// getTitle returns a CharSequence, so this cast only succeeds when the activity's title is
		// actually a String.
		return (String) this.getActivity().getTitle();
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio_head;
	}
}
