/*
 * Supplies the payment-entry pages for the pager: always one card page, preceded by a bank page
 * when the user's country allows direct debit. The bank page is SEPA or ELV depending on the
 * feature flag. Each created page is kept in a field, so whichever page is created second links
 * the two as each other's checkbox listener. save tries the bank page first and then the card
 * page.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.Button;

import com.gardelor.R;
import com.gardelor.model.data.AppFeature;
import com.gardelor.model.data.AppFeatureName;
import com.gardelor.model.data.UserData;

import java.sql.SQLException;

public class PaymentPageAdapter extends FragmentStatePagerAdapter {
    
    private CCPaymentFragment ccFragment;
    private AELVFragment elvFragment;
    private Context context;

    /**
     * Stays false when user data fails to load, which leaves only the card page.
     */
    private boolean elvAllow;

    public PaymentPageAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        this.context = context;

        try {
        UserData ud = UserData.getUserData();
        // direct debit is only offered to users from DE, CH and AT
        
        elvAllow = false;
        if (ud.country.equals("DE") || ud.country.equals("CH") || ud.country.equals("AT")) {
            elvAllow = true;
        }
        
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int getCount() {
        // Two pages (bank, card) when direct debit is allowed, otherwise only the card page.
        return elvAllow?2:1;
    }
    
    @Override
    public int getItemPosition (Object object) {
        // Makes the pager drop and recreate every page on a data change, so getItem runs again and
        // replaces the stored fragments.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment toReturn = null;
        // With elvAllow, position 0 is the bank page and 1 the card page; without it, position 0
        // is the card page. Any other position returns null.
        if ((position == 0) && elvAllow) {
            if (AppFeature.isAppFeatureActive(AppFeatureName.AppFeatureSEPA)){
                elvFragment = new SEPAPaymentFragment();
            }
            else{
                elvFragment = new ELVPaymentFragment();
            }
            if(ccFragment != null) {
                elvFragment.setIPaymentCheckboxListener(ccFragment);
                ccFragment.setIPaymentCheckboxListener(elvFragment);
            }
            toReturn = elvFragment;
        } else if ((position == 1) || ((position == 0) && !elvAllow) ) {
            ccFragment = new CCPaymentFragment();
            if(elvFragment != null) {
                elvFragment.setIPaymentCheckboxListener(ccFragment);
                ccFragment.setIPaymentCheckboxListener(elvFragment);
            }
            toReturn = ccFragment;
        } 
        return toReturn;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Mirrors getItem's position mapping; positions with no page get an empty title.
        return (position == 0 && elvAllow)?(AppFeature.isAppFeatureActive(AppFeatureName.AppFeatureSEPA)?context.getText(R.string.sepa):context.getText(R.string.elv)):(position == 1 || (position == 0 && !elvAllow) )?context.getText(R.string.cc):"";
    }
    
    /**
     * Returns true as soon as one page's save returns true; the card page is tried only when there
     * is no bank page or the bank page returned false.
     */
    public boolean save(Button sender, IPaymentFinishCallback callback) {
        boolean save = false; 
        if(elvFragment != null) {
            save = elvFragment.save(sender, callback);
        }
        if(ccFragment != null && !save) {
            save = ccFragment.save(sender, callback);
        }
        return save;
    }

}
