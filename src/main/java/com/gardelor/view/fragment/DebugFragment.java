/*
 * Lists five server environments for the debug screen. Tapping one that differs from Debug.env
 * switches Debug.env, logs out in AppState, deletes the stored UserData and finishes the host
 * activity. Tapping the current environment does nothing. Any exception during the switch is shown
 * through showError.
 */
package com.gardelor.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.view.fragment.portfolio.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DebugFragment extends UDAGFragment {

    /**
     * Cached root view. onCreateViewE sets a new adapter and click listener on it each time it
     * returns the view.
     */
    private View view;

    @Override
    public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        // The inflated view is kept and reused, so it is detached from its old parent, if it still
        // has one, before being returned again.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_debug, container, false);
        } else if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        getActivity().setProgressBarIndeterminateVisibility(false);
        // The order of this list must match the position checks in onItemClick: position 0 is
        // LIVE, 1 DEV, 2 STAGE, 3 ALPHA and 4 FAKE.
        List<String> elements = new ArrayList<String>();
        elements.add("LIVE");
        elements.add("DEV");
        elements.add("STAGE");
        elements.add("ALPHA");
        elements.add("FAKE");

        ListView lv_menu = (ListView) view.findViewById(R.id.lv_menu);

        SimpleListAdapter adapter = new SimpleListAdapter(elements, getActivity());
        lv_menu.setAdapter(adapter);

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                DebugEnv newEnv = null;
                // Example: tapping STAGE at position 2 while Debug.env is ENV_DEV sets ENV_STAGE
                // and clears the login.
                if (position == 0) {
                    newEnv = DebugEnv.ENV_LIVE;
                } else if (position == 1) {
                    newEnv = DebugEnv.ENV_DEV;
                } else if (position == 2) {
                    newEnv = DebugEnv.ENV_STAGE;
                } else if (position == 3) {
                    newEnv = DebugEnv.ENV_ALPHA;
                } else if (position == 4) {
                    newEnv = DebugEnv.ENV_FAKE;
                }
                try {
                    // Enum constants are compared by identity, so reselecting the current
                    // environment skips the logout entirely.
                    if (newEnv != Debug.env) {
                        Debug.env = newEnv;

                        // switching environment drops the stored login and user data
                        AppState state = AppState.getAppState();
                        state.loginAsUser = false;
                        state.saveLogin = false;
                        // save() persists both cleared login flags before the stored user data is
                        // deleted.
                        state.save();
                        UserData data = UserData.getUserData();
                        data.delete();

                        // Finishing the host ends this screen once the environment switch and
                        // logout are done.
                        getActivity().finish();
                    }

                } catch (Exception e) {
                    DebugFragment.this.showError(e);
                }
            }
        });
        return view;
    }

    @Override
    public String getFragmentTitle() {
        return "Debug";
    }

    @Override
    public int getFragmentIdentifier() {
        return k_tablet_fragment_debug;
    }
}
