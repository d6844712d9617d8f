/*
 * Supplies a pager with three domain configuration pages: web redirect, mail redirect and
 * subdomain settings. getItem creates a new fragment on each call and keeps the latest one per
 * page in a field, so back presses and refresh requests for a page index can be forwarded to it.
 * Page titles come from string resources looked up through the application context.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.UDAGFragment;

/**
 * Summary: Adapter for the domain configuration pages.
 * <p/>
 * The adapter for the three main contents:
 * <ul>
 * <li>Redirection</li>
 * <li>Mail</li>
 * <li>Subdomain</li>
 * </ul>
 */
public class PortfolioDomainConfigPageAdapter extends APortfolioConfigPageAdapter {

    private PortfolioDomainConfigRedirectFragment redirectFragment;
    private PortfolioDomainConfigMailFragment mailFragement;
    private PortfolioDomainConfigSubdomainFragment subdomainFragment;
    private Context context;

    /**
     * Constructor. Init context.
     */
    public PortfolioDomainConfigPageAdapter(FragmentManager fm, UDAGActivity activity) {
        super(fm);
        // The application context is kept rather than the activity and is used only to look up
        // page titles.
        this.context = activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        // The count matches the three cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 returns null.
        UDAGFragment f = null;

        switch (position) {
            case 0:
                redirectFragment = new PortfolioDomainConfigRedirectFragment();
                f = redirectFragment;
                break;
            case 1:
                mailFragement = new PortfolioDomainConfigMailFragment();
                f = mailFragement;
                break;
            case 2:
                subdomainFragment = new PortfolioDomainConfigSubdomainFragment();
                f = subdomainFragment;
                break;
        }

        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so on a data-set change the pager drops its pages and
        // recreates them through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // An unknown position gets an empty title.
        CharSequence title = "";

        switch (position) {
            case 0:
                title = context.getText(R.string.web_redirect_conf);
                break;
            case 1:
                title = context.getText(R.string.mail_redirect_conf);
                break;
            case 2:
                title = context.getText(R.string.subdomain_conf);
                break;
        }

        return title;
    }

    @Override
    public boolean handleBackPressed(int item) {

        // Forwards the back press to the fragment for the given page; it returns false when that
        // fragment has not been created yet or the index is not 0 to 2.
        if (item == 0 && redirectFragment != null) {
            return redirectFragment.handleBackPressed();
        } else {
            if (item == 1 && mailFragement != null) {
                return mailFragement.handleBackPressed();
            } else {
                if (item == 2 && subdomainFragment != null) {
                    return subdomainFragment.handleBackPressed();
                }
            }
        }

        return false;
    }

    @Override
    public void refresh(int item) {

        // Refresh reaches a page only if its fragment has been created; other indexes do nothing.
        if (item == 0 && redirectFragment != null) {
            redirectFragment.refresh();
        }
        if (item == 1 && mailFragement != null) {
            mailFragement.refresh();
        }
        if (item == 2 && subdomainFragment != null) {
            subdomainFragment.refresh();
        }
    }
}
