/*
 * A pager with a single page, a mail configuration fragment titled with the mail redirect string.
 * getItem builds a new fragment on each call and keeps the latest one, so back presses and
 * refreshes reach it. Returning POSITION_NONE makes the pager rebuild the page whenever it is
 * notified of a change.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;

public class PortfolioDomainConfigTelPageAdapter extends APortfolioConfigPageAdapter {

  private PortfolioDomainConfigMailFragment mailFragement;

  private Context context;

  public PortfolioDomainConfigTelPageAdapter(final FragmentManager supportFragmentManager, final UDAGActivity activity) {
    super(supportFragmentManager);
    context = activity.getApplicationContext();
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public Fragment getItem(final int position) {
    mailFragement = new PortfolioDomainConfigMailFragment();
    return mailFragement;
  }

  @Override
  public int getItemPosition(final Object object) {
    return POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return context.getText(R.string.mail_redirect_conf);
  }

  @Override
  public boolean handleBackPressed(final int item) {
    // Only page 0 is handled. If its fragment was never created, the case falls through to default
    // and false is returned.
    switch (item) {
      case 0:
        if (mailFragement != null) {
          return mailFragement.handleBackPressed();
        }
      default:
        break;
    }
    return false;
  }

  @Override
  public void refresh(final int item) {
    switch (item) {
      case 0:
        if (mailFragement != null) {
          mailFragement.refresh();
        }
      default:
        break;
    }
  }

}
