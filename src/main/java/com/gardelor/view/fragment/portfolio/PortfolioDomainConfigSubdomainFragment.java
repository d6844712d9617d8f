/*
 * Shows one of four subdomain screens at a time inside a ScrollView for the domain that
 * TempHandler reports as selected. Each switch clears the scroll view, builds a fresh child view,
 * and sets the addShown and configRedirect flags that handleBackPressed reads to decide where Back
 * goes. The fragment passes itself as the ISubdomainViewCallback, and child views call configItem,
 * setItem and dismissAddView to move between screens. onResume and refresh both reload the
 * selected domain and return to the overview.
 */
package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.view.fragment.UDAGFragment;

public class PortfolioDomainConfigSubdomainFragment extends UDAGFragment implements ISubdomainViewCallback {

  private View view;
  private ScrollView sv_content;
  private UserDomainSubdomain subdomain;
  /**
   * True only while the redirect editing view is shown; Back then reopens the info view for the
   * stored subdomain.
   */
  private boolean configRedirect;
  /**
   * Set for both the add form and the redirect info view, so Back from either one returns to the
   * overview.
   */
  private boolean addShown;
  private UserDomain domain;
  private PortfolioDomainConfigSubdomainOverview overview;
  private PortfolioDomainConfigSubdomainAddview addview;
  private PortfolioDomainConfigSubdomainRedirectInfoView redirectinfoview;
  private PortfolioDomainConfigSubdomainRedirectView redirectview;


  @Override
  public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
    view = inflater.inflate(R.layout.fragment_portfolio_domain_config_subdomain, container, false);
    sv_content = (ScrollView) view.findViewById(R.id.subdomain_config_content);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The domain is re-read on every resume, so the screen always restarts at the overview for the
    // current selection.
    domain = TempHandler.getSelectedDomain();
    addOverviewScreen();
  }

  /**
   * Handle back button click
   * @return true if backpressed is handled false otherwise
   */
  public boolean handleBackPressed(){
    boolean result = true;
    if(addShown) {
      addOverviewScreen();
    } else if(configRedirect) {
      setItem(subdomain);
    } else {
      // Returning false on the overview lets the caller apply its default Back handling.
      result = false;
    }
    return result;
  }

  private void addOverviewScreen() {
    sv_content.removeAllViews();
    configRedirect = false;
    addShown = false;
    overview = new PortfolioDomainConfigSubdomainOverview(this, domain, this);
    // The fragment sets the overview's add button listener so that a click switches to the add
    // screen.
    Button btn_add = (Button) overview.findViewById(R.id.btn_add);
    btn_add.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        addAddScreen();
      }
    });
    sv_content.removeView(overview);
    sv_content.addView(overview);
  }

  private void addAddScreen() {
    sv_content.removeAllViews();
    addShown = true;
    configRedirect = false;
    addview = new PortfolioDomainConfigSubdomainAddview(this, domain, this);
    // Cancel returns to a freshly built overview.
    Button btn_cancel = (Button) addview.findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        addOverviewScreen();
      }
    });
    sv_content.removeView(addview);
    sv_content.addView(addview);
  }

  @Override
  public void configItem(UserDomainSubdomain subdomain) {
    // Stored so that Back from the redirect view can reopen this subdomain's info view through
    // setItem.
    this.subdomain = subdomain;
    sv_content.removeAllViews();
    configRedirect = true;
    addShown = false;
    redirectview = new PortfolioDomainConfigSubdomainRedirectView(this, subdomain, this);
    sv_content.removeView(redirectview);
    sv_content.addView(redirectview);
  }

  @Override
  public void setItem(UserDomainSubdomain subdomain) {
    sv_content.removeAllViews();
    // addShown rather than configRedirect is set, so Back from the info view goes to the overview.
    addShown = true;
    configRedirect = false;
    redirectinfoview = new PortfolioDomainConfigSubdomainRedirectInfoView(this, subdomain, this);
    sv_content.removeView(redirectinfoview);
    sv_content.addView(redirectinfoview);
  }

  @Override
  public void dismissAddView(UserDomainSubdomain subdomain) {
    // The overview is rebuilt and then at once replaced by the info view for the new subdomain;
    // the overview call resets both flags before setItem sets addShown.
    addOverviewScreen();
    setItem(subdomain);
  }

  @Override
  public String getFragmentTitle() {
    return getString(R.string.portfolio);
  }

  @Override
  public int getFragmentIdentifier() {
    return k_tablet_fragment_portfolio_domain_config_subdomain;
  }

  public void refresh() {
    // Same steps as onResume, for callers that need to reload the selected domain without a
    // lifecycle change.
    domain = TempHandler.getSelectedDomain();
    addOverviewScreen();
  }
}
