/*
 * Base class for the app's screens: it routes navigation between them and shares error and
 * empty-state display. Each goTo method fills a Bundle with the k_tablet_fragment identifier plus
 * screen-specific extras and passes it to pushAction. pushAction records the bundle in TempHandler
 * and then, depending on isDualPane, opens TabletActivity, swaps the fragment in
 * R.id.fragment_container, or starts the single-pane activity chosen by getActivityByIdentifier.
 * The two static switches map one integer identifier to a fragment or an activity class, so a new
 * screen needs a constant and a case in both. Subclasses build their view in onCreateViewE, whose
 * exceptions end in showError, and supply a title that onResume puts in the action bar.
 */
package com.gardelor.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.gardelor.R;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AppFeature;
import com.gardelor.model.data.AppFeatureName;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.Device;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.model.enums.WEBFragmentTyp;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.DebugActivity;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.LoginActivity;
import com.gardelor.view.activity.PasswordForgetActivity;
import com.gardelor.view.activity.RegisterActivity;
import com.gardelor.view.activity.TabletActivity;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.activity.WEBActivity;
import com.gardelor.view.activity.card.CardActivity;
import com.gardelor.view.activity.card.CardReviewActivity;
import com.gardelor.view.activity.card.CardThankActivity;
import com.gardelor.view.activity.domaininfo.AdditionalServicesActivity;
import com.gardelor.view.activity.domaininfo.DomainInfoActivity;
import com.gardelor.view.activity.domaininfo.DomainInfoContentActivity;
import com.gardelor.view.activity.domaininfo.DomainInfoDetailActivity;
import com.gardelor.view.activity.domaininfo.DomainInfoPricelistActivity;
import com.gardelor.view.activity.help.FAQActivity;
import com.gardelor.view.activity.help.FAQDetailActivity;
import com.gardelor.view.activity.help.HelpActivity;
import com.gardelor.view.activity.help.ImpressumActivity;
import com.gardelor.view.activity.mydata.AddonActivity;
import com.gardelor.view.activity.mydata.ChangePasswordActivity;
import com.gardelor.view.activity.mydata.ContactActivity;
import com.gardelor.view.activity.mydata.EMailActivity;
import com.gardelor.view.activity.mydata.MyDataActivity;
import com.gardelor.view.activity.mydata.PaymentActivity;
import com.gardelor.view.activity.news.NewsActivity;
import com.gardelor.view.activity.news.NewsDetailActivity;
import com.gardelor.view.activity.portfolio.PortfolioActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainBindviewActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainConfigActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainListActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainOverviewActivity;
import com.gardelor.view.activity.search.SearchPagerActivity;
import com.gardelor.view.activity.search.SearchResultActivity;
import com.gardelor.view.activity.search.SearchThirdResultActivity;
import com.gardelor.view.activity.settings.SettingsActivity;
import com.gardelor.view.fragment.card.CardFragment;
import com.gardelor.view.fragment.card.CardReviewFragment;
import com.gardelor.view.fragment.card.CardThankFragment;
import com.gardelor.view.fragment.domaininfo.AdditionalServicesFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoContentFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoDetailFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoPricelistFragment;
import com.gardelor.view.fragment.help.FAQDetailFragment;
import com.gardelor.view.fragment.help.FAQFragment;
import com.gardelor.view.fragment.help.HelpFragment;
import com.gardelor.view.fragment.help.ImpressumFragment;
import com.gardelor.view.fragment.mydata.AddonFragment;
import com.gardelor.view.fragment.mydata.ChangePasswordFragment;
import com.gardelor.view.fragment.mydata.ContactFragment;
import com.gardelor.view.fragment.mydata.EMailFragment;
import com.gardelor.view.fragment.mydata.MyDataFragment;
import com.gardelor.view.fragment.mydata.PaymentFragment;
import com.gardelor.view.fragment.news.NewsDetailFragment;
import com.gardelor.view.fragment.news.NewsFragment;
import com.gardelor.view.fragment.portfolio.PortfolioDomainBindviewFragment;
import com.gardelor.view.fragment.portfolio.PortfolioDomainConfigFragment;
import com.gardelor.view.fragment.portfolio.PortfolioDomainListFragment;
import com.gardelor.view.fragment.portfolio.PortfolioDomainOverviewFragment;
import com.gardelor.view.fragment.portfolio.PortfolioFragment;
import com.gardelor.view.fragment.portfolio.PortfolioHeadFragment;
import com.gardelor.view.fragment.search.SearchPagerFragment;
import com.gardelor.view.fragment.search.SearchResultFragment;
import com.gardelor.view.fragment.search.SearchThirdResultFragment;
import com.gardelor.view.fragment.settings.SettingsFragment;

import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * Screens extend this class and get navigation, error dialogs and empty-state handling from it.
 * They supply their view through onCreateViewE instead of overriding onCreateView.
 */
public abstract class UDAGFragment extends Fragment {
	
	/**
	 * Bundle and Intent key under which every goTo method stores the target screen's identifier.
	 * pushAction also adds it as a separate extra when it opens TabletActivity.
	 */
	public static final String k_tablet_fragment = "fragment";

	/**
	 * Screen identifiers, all distinct from 1 to 49, shared by pushAction and both static
	 * switches. Identifiers 27 and 31 through 43 have no case in either switch, so both switches
	 * return null for them.
	 */
	public static final int k_tablet_fragment_card = 1;
	public static final int k_tablet_fragment_login = 2;
	public static final int k_tablet_fragment_pw_forget = 3;
	public static final int k_tablet_fragment_register = 4;
	public static final int k_tablet_fragment_search_result = 5;
	public static final int k_tablet_fragment_search_result_third = 6;
	public static final int k_tablet_fragment_card_review = 7;
	public static final int k_tablet_fragment_card_thank = 8;
	public static final int k_tablet_fragment_portfolio = 9;
	public static final int k_tablet_fragment_mydata = 10;
	public static final int k_tablet_fragment_mydata_contact= 11;
	public static final int k_tablet_fragment_mydata_addon= 12;
	public static final int k_tablet_fragment_changepassword = 13;
	public static final int k_tablet_fragment_mydata_payment = 14;
	public static final int k_tablet_fragment_portfolio_domains = 15;
	public static final int k_tablet_fragment_portfolio_domain_overview = 16;	
	public static final int k_tablet_fragment_portfolio_domain_config = 17;	
	public static final int k_tablet_fragment_settings = 18;
	public static final int k_tablet_fragment_agb = 19;
	public static final int k_tablet_fragment_pricelist = 20;
	public static final int k_tablet_fragment_help = 21;
	public static final int k_tablet_fragment_news = 22;
	public static final int k_tablet_fragment_domaininfos = 23;
	public static final int k_tablet_fragment_faq = 24;
	public static final int k_tablet_fragment_impressum = 25;
	public static final int k_tablet_fragment_news_detail = 26;
	public static final int k_tablet_fragment_domaininfos_sub_list = 27;
	public static final int k_tablet_fragment_domaininfo_details = 28;
	public static final int k_tablet_fragment_faq_detail = 29;
	public static final int k_tablet_fragment_search_detail = 30;
	public static final int k_tablet_fragment_dashboard = 31;
	public static final int k_tablet_fragment_domaininfo_details_base = 32;
	public static final int k_tablet_fragment_domaininfo_details_country = 33;
	public static final int k_tablet_fragment_domaininfo_details_services = 34;
	public static final int k_tablet_fragment_domaininfo_details_special = 35;
	public static final int k_tablet_fragment_domaininfos_sub_map = 36;
	public static final int k_tablet_fragment_mydata_payment_cc = 37;
	public static final int k_tablet_fragment_mydata_payment_elv = 38;
	public static final int k_tablet_fragment_portfolio_domain_config_redirect = 39;
	public static final int k_tablet_fragment_portfolio_domain_config_mail = 40;
	public static final int k_tablet_fragment_portfolio_domain_config_subdomain = 41;
	public static final int k_tablet_fragment_portfolio_head = 42;
	public static final int k_tablet_fragment_search = 43;
	public static final int k_tablet_fragment_domaininfos_sub = 44;
	public static final int k_tablet_fragment_additionalservices = 45;
	public static final int k_tablet_fragment_portfolio_domain_bindview = 46;
	public static final int k_tablet_fragment_mydata_email = 47;
	public static final int k_tablet_fragment_debug = 48;
	public static final int k_tablet_fragment_search_pager = 49;
	
	/**
	 * Bundle key for the flag goToLogin stores, which tells the login screen whether to return to
	 * the dashboard.
	 */
	public static final String k_backToDashboard = "k_backToDashboard";
	
	/**
	 * Subclasses build their view here and may throw. onCreateView catches any exception and
	 * substitutes an empty layout, so a failure never leaves the framework without a view.
	 */
	public abstract View onCreateViewE(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) throws Exception;
	public abstract int getFragmentIdentifier();
	/**
	 * Title that onResume writes into the action bar. Returning null leaves the current title
	 * unchanged.
	 */
	public abstract String getFragmentTitle();
	
	/**
	 * Only the two smartphone device classes count as single pane; every other Device value is
	 * treated as a tablet with a fragment container. Util.getDevice is called once for each
	 * comparison.
	 */
	protected boolean isDualPane(){
		return !(Util.getDevice(getActivity()) == Device.Smartphone_Normal || Util.getDevice(getActivity()) == Device.Smartphone_Tiny);
	}
	
	/**
	 * Posts the handling to the UI thread because callers may be on background threads, and does
	 * nothing if the fragment is already detached. The response depends on the exception type and
	 * Debug.env, as the branches below show.
	 */
	public void showError(final Exception e){
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Detached while this waited for the UI thread: nothing to report to.
					if(getActivity()==null)
						return;
					// Clears the activity's indeterminate progress spinner on every error path, so
					// a failed load does not leave it spinning.
					getActivity().setProgressBarIndeterminateVisibility(false);

					// A missing Play Services error never produces a dialog; outside ENV_LIVE its
					// stack trace is printed.
					if(e instanceof GooglePlayServicesNotAvailableException){
						if(Debug.env != DebugEnv.ENV_LIVE) e.printStackTrace();
					} else if(e instanceof UnknownHostException){
						// Connectivity failures show the localized no_connection message in every
						// environment, live included.
						buildDismissDialog(getString(R.string.no_connection));
					} else if(Debug.env != DebugEnv.ENV_LIVE){
						buildDismissDialog(e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = null;
		
		try {
			v = onCreateViewE(inflater, container, savedInstanceState);	
		} catch (Exception e){
			showError(e);
		}

		// Covers both a thrown exception and a subclass returning null: an empty LinearLayout
		// stands in so the fragment still has a non-null view.
		if(v == null){
			v = new LinearLayout(getActivity());
		}
		return v;
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities above
	 * it are finished instead of a second home screen being stacked. This does not go through
	 * pushAction, so TempHandler's last-known fragment is left unchanged.
	 */
	protected void goToDashboard(){
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * The fromDashboard flag passed by this and every other goTo method matters only on dual-pane
	 * devices. There it makes pushAction open a new TabletActivity instead of swapping the
	 * fragment in place.
	 */
	protected void goToCard(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_card);
		pushAction(k_tablet_fragment_card,fromDashboard,b);
	}

	/**
	 * On a phone that is already showing SearchResultActivity, the search is reloaded in place
	 * rather than another copy being stacked. In that branch the bundle is unused and TempHandler
	 * is not updated.
	 */
	public void goToSearch(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_search_result);
		
		if(isDualPane()){
			pushAction(k_tablet_fragment_search_result,fromDashboard,b);	
		} else {
			if(getActivity() instanceof SearchResultActivity){
				SearchResultActivity act = (SearchResultActivity)getActivity();
				act.reloadSearch();
			} else {
				pushAction(k_tablet_fragment_search_result,fromDashboard,b);
			}		
		}
	}
	
	protected void goToSearchDetail(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_search_pager);// Bei beiden
		pushAction(k_tablet_fragment_search_pager,fromDashboard,b);
	}
	
	/**
	 * The chosen category's id travels under "catID". category must not be null, because its id is
	 * read before any branch is taken. The single-pane reload branch mirrors goToSearch and leaves
	 * the bundle unused.
	 */
	protected void goToSearchThird(boolean fromDashboard, TLDCategory category) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_search_result_third);
		b.putInt("catID", category.id);
		
		if(isDualPane()){
			pushAction(k_tablet_fragment_search_result_third,fromDashboard,b);	
		} else {
			if(getActivity() instanceof SearchThirdResultActivity){
				SearchThirdResultActivity act = (SearchThirdResultActivity)getActivity();
				act.reloadSearch();
			} else {
				pushAction(k_tablet_fragment_search_result_third,fromDashboard,b);
			}		
		}
	}

	/**
	 * directOrder is stored under "k_direct_typ" for the review screen. goToCardThank uses the
	 * same key for the thank-you screen.
	 */
	protected void goToCardReview(boolean fromDashboard, boolean directOrder) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_card_review);	
		b.putBoolean("k_direct_typ", directOrder);
		pushAction(k_tablet_fragment_card_review,fromDashboard,b);
	}
	
	protected void goToCardThank(boolean fromDashboard, boolean directOrder) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_card_thank);
		b.putBoolean("k_direct_typ", directOrder);
		pushAction(k_tablet_fragment_card_thank,fromDashboard,b);
	}

	/**
	 * Public, unlike most goTo methods, so code outside the fragment hierarchy can start the login
	 * flow. backToDashboard travels under k_backToDashboard.
	 */
	public void goToLogin(boolean fromDashboard, boolean backToDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_login);
		b.putBoolean(k_backToDashboard,backToDashboard);
		pushAction(k_tablet_fragment_login,fromDashboard,b);
	}

	protected void goToPWForget(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_pw_forget);
		pushAction(k_tablet_fragment_pw_forget,fromDashboard,b);
	}

	protected void goToRegister(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_register);
		pushAction(k_tablet_fragment_register,fromDashboard,b);
	}
	
	protected void goToPortfolio(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_portfolio);
		pushAction(k_tablet_fragment_portfolio,fromDashboard,b);
	}
	
	protected void goToMyData(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_mydata);
		pushAction(k_tablet_fragment_mydata,fromDashboard,b);
	}
	
	protected void goToContactData(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_mydata_contact);
		pushAction(k_tablet_fragment_mydata_contact,fromDashboard,b);
	}
	
	protected void goToEMailData(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_mydata_email);
		pushAction(k_tablet_fragment_mydata_email,fromDashboard,b);
	}
	
	protected void goToAddonData(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_mydata_addon);
		pushAction(k_tablet_fragment_mydata_addon,fromDashboard,b);
	}
	
	protected void goToChangePassword(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_changepassword);
		pushAction(k_tablet_fragment_changepassword,fromDashboard,b);
	}
	
	/**
	 * edit is stored under the key PaymentFragment defines, so the payment screen reads it from
	 * its own constant.
	 */
	protected void goToPaymentData(boolean fromDashboard, boolean edit) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_mydata_payment);
		b.putBoolean(PaymentFragment.k_tablet_fragment_edit, edit);
		pushAction(k_tablet_fragment_mydata_payment,fromDashboard,b);
	}
	
	/**
	 * ntld is passed under "k_ntld" for the domain list screen.
	 */
	protected void goToDomains(boolean fromDashboard, boolean ntld) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_portfolio_domains);
		b.putBoolean("k_ntld", ntld);
		pushAction(k_tablet_fragment_portfolio_domains,fromDashboard,b);
	}
	
	/**
	 * The domain is looked up and stored as TempHandler's selected domain before navigating, and
	 * its id also goes into the bundle under "k_domainid". If the lookup throws, the error is
	 * shown but navigation still proceeds.
	 */
	protected void goToDomainOverview(boolean fromDashboard, String domainid) {
		try {
			TempHandler.setSelectedDomain(UserDomain.getUserDomainByDomainId(domainid));	
		} catch (Exception e) {
			showError(e);
		}
		
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_portfolio_domain_overview);
		b.putString("k_domainid", domainid);
		pushAction(k_tablet_fragment_portfolio_domain_overview,fromDashboard,b);
	}
	/**
	 * Same selection-then-navigate order as goToDomainOverview, targeting the bindview screen. A
	 * failed lookup is reported and does not stop the navigation.
	 */
	protected void goToDomainBindview(boolean fromDashboard, String domainid) {
		try {
			TempHandler.setSelectedDomain(UserDomain.getUserDomainByDomainId(domainid));	
		} catch (Exception e) {
			showError(e);
		}
		
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_portfolio_domain_bindview);
		b.putString("k_domainid", domainid);
		pushAction(k_tablet_fragment_portfolio_domain_bindview,fromDashboard,b);
	}
	
	/**
	 * Unlike the overview and bindview methods, this one does not touch TempHandler's selected
	 * domain; only the id in the bundle is set.
	 */
	protected void goToDomainConfig(boolean fromDashboard, String domainid) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_portfolio_domain_config);
		b.putString("k_domainid", domainid);
		pushAction(k_tablet_fragment_portfolio_domain_config,fromDashboard,b);
	}
	
	protected void goToPricelist(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_pricelist);
		pushAction(k_tablet_fragment_pricelist,fromDashboard,b);
	}
	
	protected void goToAdditionalServices(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_additionalservices);
		pushAction(k_tablet_fragment_additionalservices,fromDashboard,b);
	}
	
	public void goToSettings(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_settings);
		pushAction(k_tablet_fragment_settings,fromDashboard,b);
	}
	
	/**
	 * goToAGB and goToCardReviewInfo share identifier k_tablet_fragment_agb and therefore the same
	 * WEBFragment or WEBActivity. The WEBFragment.k_contentTyp value picks the content: TYPE_AGB
	 * here, TYPE_DISCLAIMER in goToCardReviewInfo.
	 */
	protected void goToAGB(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(WEBFragment.k_contentTyp, WEBFragmentTyp.TYPE_AGB.intValue());
		b.putInt(k_tablet_fragment, k_tablet_fragment_agb);
		pushAction(k_tablet_fragment_agb,fromDashboard,b);
	}
	
	public void goToCardReviewInfo(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(WEBFragment.k_contentTyp, WEBFragmentTyp.TYPE_DISCLAIMER.intValue());
		b.putInt(k_tablet_fragment, k_tablet_fragment_agb);
		pushAction(k_tablet_fragment_agb,fromDashboard,b);
	}
	
	protected void goToDebug(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_debug);
		pushAction(k_tablet_fragment_debug,fromDashboard,b);
	}
	
	protected void goToHelp(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_help);
		pushAction(k_tablet_fragment_help,fromDashboard,b);
	}	
	
	protected void goToNews(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_news);
		pushAction(k_tablet_fragment_news,fromDashboard,b);
	}
	
	/**
	 * The two goToNewsDetail overloads open the same screen but identify the item differently.
	 * This one stores only "k_newsid"; the String overload stores only "k_newstitle".
	 */
	public void goToNewsDetail(boolean fromDashboard, int newsId) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_news_detail);
		b.putInt("k_newsid", newsId);
		pushAction(k_tablet_fragment_news_detail,fromDashboard,b);
	}
	
	public void goToNewsDetail(boolean fromDashboard, String newsTitle) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_news_detail);
		b.putString("k_newstitle", newsTitle);
		pushAction(k_tablet_fragment_news_detail,fromDashboard,b);
	}
	
	protected void goToDomainInfos(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_domaininfos);
		pushAction(k_tablet_fragment_domaininfos,fromDashboard,b);
	}
	
	/**
	 * The identifier enum is flattened to an int under DomainInfoFragment.k_identifier so it can
	 * travel in a Bundle.
	 */
	public void goToDomainInfoSub(boolean fromDashboard, DomainInfoIdentifier identifier) {
		Bundle b = new Bundle();
		b.putInt(DomainInfoFragment.k_identifier, identifier.intValue());
		b.putInt(k_tablet_fragment, k_tablet_fragment_domaininfos_sub);
		pushAction(k_tablet_fragment_domaininfos_sub,fromDashboard,b);
	}
	
	/**
	 * The TLD id is not put in the bundle; it reaches the detail screen only as TempHandler's
	 * selected TLD. A failed lookup is shown and navigation continues.
	 */
	public void goToDomainInfoDetail(boolean fromDashboard, int tldid) {
		try {
			TempHandler.setSelectedTLD(TLD.getTLDById(tldid));
		} catch (Exception e) {
			showError(e);
		}
		
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_domaininfo_details);
		pushAction(k_tablet_fragment_domaininfo_details,fromDashboard,b);
	}
	
	/**
	 * The shorter goToFaq overloads pass null for the missing arguments. Nulls are skipped below,
	 * so those keys are absent from the bundle rather than stored as null.
	 */
	protected void goToFaq(boolean fromDashboard) {
		goToFaq(fromDashboard,null);
	}
	
	protected void goToFaq(boolean fromDashboard, String searchkey) {
		goToFaq(fromDashboard,searchkey,null);
	}
	
	protected void goToFaq(boolean fromDashboard, String searchkey, String parent) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_faq);
		
		if(searchkey!=null){
			b.putString(FAQFragment.k_search, searchkey);	
		}	
		
		if(parent!=null){
			b.putString(FAQFragment.k_parent, parent);
		}
		
		pushAction(k_tablet_fragment_faq,fromDashboard,b);
	}
	
	/**
	 * A null faqid leaves FAQFragment.k_faqid out of the bundle, and the detail screen is still
	 * opened.
	 */
	public void goToFaqDetail(boolean fromDashboard, String faqid) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_faq_detail);

		if(faqid!=null){
			b.putString(FAQFragment.k_faqid, faqid);	
		}	
		
		pushAction(k_tablet_fragment_faq_detail,fromDashboard,b);
	}
	
	protected void goToImpressum(boolean fromDashboard) {
		Bundle b = new Bundle();
		b.putInt(k_tablet_fragment, k_tablet_fragment_impressum);
		pushAction(k_tablet_fragment_impressum,fromDashboard,b);
	}
	
	/**
	 * Single routing point for every goTo method. The bundle and identifier are saved in
	 * TempHandler before the layout branch, so they are recorded whichever of the three paths
	 * runs.
	 */
	private void pushAction(int identifier, boolean fromDashboard, Bundle b){
		//LastKnownFragment
		TempHandler.setLastKnownFragmentBundle(b);
		TempHandler.setLastKnownFragmentId(identifier);
		
		// On dual-pane devices, coming from the dashboard starts a fresh TabletActivity carrying
		// the identifier both as its own extra and inside the copied bundle. Any other call swaps
		// the fragment in the current activity.
		if(isDualPane()){
			if(fromDashboard){
				Intent intent = new Intent();
				intent.setClass(getActivity(), TabletActivity.class);
				intent.putExtra(k_tablet_fragment, identifier);
				intent.putExtras(b);
				startActivity(intent);
			} else { 
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// Only one content fragment is kept under "udag_fragment_tag". The previous one is
				// removed in the same transaction that adds the new one.
				UDAGFragment oldFragment = (UDAGFragment)fragmentManager.findFragmentByTag("udag_fragment_tag");
		    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();				
				Fragment fragment = getFragmentByIdentifier(identifier);
		    	fragment.setArguments(b);			
		    	if(oldFragment != null){
		    		fragmentTransaction.remove(oldFragment);
		    	}
		    	fragmentTransaction.add(R.id.fragment_container, fragment, "udag_fragment_tag");
		    	// Adding to the back stack lets the back button undo the swap and bring back the
		    	// removed fragment.
		    	fragmentTransaction.addToBackStack(null);
		    	fragmentTransaction.commit();
			}
		} else {			
			// Single-pane devices always open a separate activity; fromDashboard has no effect on
			// this path.
			Intent intent = new Intent();
			intent.setClass(getActivity(), getActivityByIdentifier(identifier));
			intent.putExtras(b);
			startActivity(intent);			
		}			
	}
	
	/**
	 * Convenience overload whose button just cancels the dialog.
	 */
	public void buildDismissDialog(String error){
		buildDismissDialog(error,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});	
	}
	
	
	/**
	 * The dialog cannot be cancelled by back or an outside tap, so the negative "okay" button is
	 * the only way to close it. It is built and shown on the calling thread; showError reaches it
	 * through runOnUiThread.
	 */
	public void buildDismissDialog(String error, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(error).setCancelable(false).setNegativeButton(R.string.okay, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Undoes showEmptyMessage: it makes the content child with the given id visible again and
	 * removes the tv_empty placeholder. view must be a ViewGroup that contains that id, and the
	 * fragment must be attached when this is called.
	 */
	public void removeEmptyMessage(final View view, final int identifier){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				((ViewGroup)view.findViewById(identifier)).setVisibility(View.VISIBLE);
				
				// findViewById returns the first match, so each call removes one placeholder. If
				// showEmptyMessage ran twice, a second call is needed to clear the other one.
				TextView tv_content = (TextView)view.findViewById(R.id.tv_empty);
				if(tv_content != null){
					tv_content.setVisibility(View.GONE);
					((ViewGroup)view).removeView(tv_content);
				}
			}
		});
	}
	
	/**
	 * Hides the content child with the given id and appends a centered TextView with id tv_empty
	 * that fills the parent, so removeEmptyMessage can find it later. Each call adds a new
	 * placeholder.
	 */
	public void showEmptyMessage(final View view, final int identifier, final String text){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				((ViewGroup)view.findViewById(identifier)).setVisibility(View.GONE);
				TextView tv = new TextView(getActivity());
				tv.setId(R.id.tv_empty);
				
				if(view instanceof RelativeLayout){
					tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));	
				}else {
					tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				}
				
				tv.setText(text);
				tv.setGravity(Gravity.CENTER);						
				((ViewGroup)view).addView(tv);
			}
		});
	}
	
	/**
	 * Result codes 1, 410 and 411 count as success. Any other code, or a missing "result" object
	 * or "code" field, returns false.
	 */
	public boolean isSuccessful(JSONObject data){
		try { 
			JSONObject result = data.getJSONObject("result");	
			if(result.getInt("code") != 1 && result.getInt("code") != 410 && result.getInt("code") != 411){				
				if(getActivity()!=null){
					String ext = "";
					// With the SEPA feature active, code 300 looks up "error_300_sepa" instead of
					// "error_300". Other codes map directly, for example 404 to "error_404".
					if(result.getInt("code") == 300 && AppFeature.isAppFeatureActive(AppFeatureName.AppFeatureSEPA)) {
						ext = "_sepa";	
					}
					
					// The message is resolved by name at runtime. If no such string exists,
					// getIdentifier returns 0 and getString throws; the catch below then routes
					// that to showError and the method returns false.
					int nameResourceID = getResources().getIdentifier("error_" + result.getInt("code") + ext, "string", getActivity().getApplicationInfo().packageName);
					String error = getString(nameResourceID);
					buildDismissDialog(error);
				}
				// Failure is returned even when the fragment is detached and no dialog can be
				// shown.
				return false;
			} else {			
				return true;
			}
		}catch (Exception e) {
			showError(e);
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		
		if(getActivity() instanceof SherlockFragmentActivity){
			SherlockFragmentActivity fa = (SherlockFragmentActivity)getActivity();
			if(getFragmentTitle() != null){
				// PortfolioHeadFragment is excluded so it does not overwrite the title set by the
				// fragment it appears with.
				if(fa.getSupportActionBar()!=null && !(this instanceof PortfolioHeadFragment)){
					fa.getSupportActionBar().setTitle(getFragmentTitle());
				}
			}
		}
		
		// invalidateOptionsMenu appeared with Honeycomb (API 11); the strictly-greater check
		// limits the call to API 12 and above. That is the reason for the NewApi suppression.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActivity()!=null) getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Used by pushAction for in-place dual-pane swaps. Identifiers without a case, such as
	 * k_tablet_fragment_dashboard or k_tablet_fragment_search, return null.
	 */
	public static UDAGFragment getFragmentByIdentifier(int identifier){
		UDAGFragment fragment = null;
		switch (identifier) {
			case UDAGFragment.k_tablet_fragment_card:
				fragment = new CardFragment();
				break;
			case UDAGFragment.k_tablet_fragment_login:
				fragment = new LoginFragment();
				break;
			case UDAGFragment.k_tablet_fragment_mydata:
				fragment = new MyDataFragment();
				break;
			case UDAGFragment.k_tablet_fragment_portfolio:
				fragment = new PortfolioFragment();
				break;
			case UDAGFragment.k_tablet_fragment_pw_forget:
				fragment = new PasswordForgetFragment();
				break;
			case UDAGFragment.k_tablet_fragment_register:
				fragment = new RegisterFragment();
				break;
			case UDAGFragment.k_tablet_fragment_search_result:
				fragment = new SearchResultFragment();
				break;
			case UDAGFragment.k_tablet_fragment_search_result_third:
				fragment = new SearchThirdResultFragment();
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domains:
				fragment = new PortfolioDomainListFragment();
				break;
			case UDAGFragment.k_tablet_fragment_card_review:
				fragment = new CardReviewFragment();
				break;
			case UDAGFragment.k_tablet_fragment_card_thank:
				fragment = new CardThankFragment();
				break;
			case UDAGFragment.k_tablet_fragment_mydata_payment:
				fragment = new PaymentFragment();
				break;
			case UDAGFragment.k_tablet_fragment_changepassword:
				fragment = new ChangePasswordFragment();
				break;
			case UDAGFragment.k_tablet_fragment_mydata_addon:
				fragment = new AddonFragment();
				break;
			case UDAGFragment.k_tablet_fragment_mydata_contact:
				fragment = new ContactFragment();
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_overview:
				fragment = new PortfolioDomainOverviewFragment();
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_config:
				fragment = new PortfolioDomainConfigFragment();
				break;
			case UDAGFragment.k_tablet_fragment_settings:
				fragment = new SettingsFragment();
				break;
			case UDAGFragment.k_tablet_fragment_agb:	
				fragment = new WEBFragment();
				break;
			case UDAGFragment.k_tablet_fragment_pricelist:	
				fragment = new DomainInfoPricelistFragment();
				break;
			case UDAGFragment.k_tablet_fragment_help:	
				fragment = new HelpFragment();
				break;
			case UDAGFragment.k_tablet_fragment_news_detail:	
				fragment = new NewsDetailFragment();
				break;
			case UDAGFragment.k_tablet_fragment_news:	
				fragment = new NewsFragment();
				break;
			case UDAGFragment.k_tablet_fragment_domaininfos:	
				fragment = new DomainInfoFragment();
				break;
			case UDAGFragment.k_tablet_fragment_faq:	
				fragment = new FAQFragment();
				break;
			case UDAGFragment.k_tablet_fragment_impressum:	
				fragment = new ImpressumFragment();
				break;
			case UDAGFragment.k_tablet_fragment_domaininfo_details:	
				fragment = new DomainInfoDetailFragment();
				break;
			case UDAGFragment.k_tablet_fragment_faq_detail:	
				fragment = new FAQDetailFragment();
				break;
			// The legacy search-detail identifier and the pager identifier open the same pager
			// screen.
			case UDAGFragment.k_tablet_fragment_search_detail:
			case UDAGFragment.k_tablet_fragment_search_pager:
				fragment = new SearchPagerFragment();
				break;
			case UDAGFragment.k_tablet_fragment_domaininfos_sub:
				fragment = new DomainInfoContentFragment();
				break;
			case UDAGFragment.k_tablet_fragment_additionalservices:
				fragment = new AdditionalServicesFragment();
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_bindview:
				fragment = new PortfolioDomainBindviewFragment();
				break;
			case UDAGFragment.k_tablet_fragment_mydata_email:
				fragment = new EMailFragment();
				break;
			case UDAGFragment.k_tablet_fragment_debug:
				fragment = new DebugFragment();
				break;
			default:
				break;
		}
		
		return fragment;
	}
	
	/**
	 * Single-pane counterpart of getFragmentByIdentifier, covering the same identifiers. Any other
	 * identifier returns null, which pushAction would then set as the Intent's class.
	 */
	private static Class<? extends UDAGActivity> getActivityByIdentifier(int identifier){
		Class<? extends UDAGActivity> ac = null;
		switch (identifier) {
			case UDAGFragment.k_tablet_fragment_card:
				ac = CardActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_login:
				ac = LoginActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_mydata:
				ac = MyDataActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_portfolio:
				ac = PortfolioActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_pw_forget:
				ac = PasswordForgetActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_register:
				ac = RegisterActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_search_result:
				ac = SearchResultActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_search_result_third:
				ac = SearchThirdResultActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domains:
				ac = PortfolioDomainListActivity.class;
				break;	
			case UDAGFragment.k_tablet_fragment_card_review:
				ac = CardReviewActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_card_thank:
				ac = CardThankActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_mydata_payment:
				ac = PaymentActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_changepassword:
				ac = ChangePasswordActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_mydata_addon:
				ac = AddonActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_mydata_contact:
				ac = ContactActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_overview:
				ac = PortfolioDomainOverviewActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_config:
				ac = PortfolioDomainConfigActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_settings:
				ac = SettingsActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_agb:	
				ac = WEBActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_pricelist:	
				ac = DomainInfoPricelistActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_help:	
				ac = HelpActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_news_detail:	
				ac = NewsDetailActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_news:	
				ac = NewsActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_domaininfos:	
				ac = DomainInfoActivity.class;
				break;		
			case UDAGFragment.k_tablet_fragment_faq:	
				ac = FAQActivity.class;
				break;		
			case UDAGFragment.k_tablet_fragment_impressum:	
				ac = ImpressumActivity.class;
				break;		
			case UDAGFragment.k_tablet_fragment_domaininfo_details:	
				ac = DomainInfoDetailActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_faq_detail:	
				ac = FAQDetailActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_search_detail:
			case UDAGFragment.k_tablet_fragment_search_pager:
				ac = SearchPagerActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_domaininfos_sub:
				ac= DomainInfoContentActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_additionalservices:
				ac= AdditionalServicesActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_portfolio_domain_bindview:
				ac= PortfolioDomainBindviewActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_mydata_email:
				ac = EMailActivity.class;
				break;
			case UDAGFragment.k_tablet_fragment_debug:
				ac = DebugActivity.class;
				break;
			default:
				break;
		}
		
		return ac;
	}
	
}
