/*
 * Wires each dashboard button to a goTo navigation call in onActivityCreated, and keeps the news
 * badge, the card badge and the register button in step with AppState. Portfolio and my-data need
 * a user login: without one, a pending-jump flag is set and login opens, and onResume later acts
 * on that flag and clears it. The two flags survive activity recreation because
 * onSaveInstanceState writes them and onActivityCreated reads them back. onResume also refreshes
 * the badges and labels the debug button with the current Debug environment.
 */
package com.gardelor.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gardelor.R;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.view.activity.TabletActivity;

import java.util.List;

/**
 * Start screen whose buttons each open one section; on TabletActivity the host is finished first
 * so the target opens in its place, except for a login that a pending jump waits on.
 */
public class DashboardFragment extends UDAGFragment {

    /**
     * These keys are used on both sides of the round trip: onSaveInstanceState writes the jump
     * flags under them and onActivityCreated reads them back.
     */
    private static final String k_jumpToMyData = "mydata";
    private static final String k_jumpToPortfolio = "portfolio";
    private Button btn_register;
    private Button btn_card;
    private Button btn_portfolio;
    private Button btn_mydata;
    private Button btn_search;
    private Button btn_trademarks;
    private Button btn_news;
    private Button btn_domainInfos;
    private Button btn_social;
    private Button btn_debug;
    private Button btn_help;
    /**
     * Set only when my-data was tapped without a user login. onResume consumes it on the next
     * resume and clears it.
     */
    private boolean jumpToMyData;
    /**
     * Set only when portfolio was tapped without a user login. onResume consumes it on the next
     * resume and clears it.
     */
    private boolean jumpToPortfolio;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reloadLoginState();

        // With no saved state, both flags keep their default of false.
        if (savedInstanceState != null) {
            jumpToPortfolio = savedInstanceState.getBoolean(k_jumpToPortfolio);
            jumpToMyData = savedInstanceState.getBoolean(k_jumpToMyData);
        }

        //debug open
        btn_debug = (Button) getView().findViewById(R.id.btn_debug);

        // When Debug.isDebug is false the button is only hidden, not removed, so onResume can
        // still set its text.
        if (!Debug.isDebug) {
            btn_debug.setVisibility(Button.GONE);
        }

        if (btn_debug != null) {
            btn_debug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToDebug(true);
                }
            });
        }

        //help open
        btn_help = (Button) getView().findViewById(R.id.btn_help);

        if (btn_help != null) {
            btn_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToHelp(true);
                }
            });
        }

        //news open
        btn_news = (Button) getView().findViewById(R.id.btn_news);

        if (btn_news != null) {
            btn_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToNews(true);
                }
            });
        }


        //DomainInfos open
        btn_domainInfos = (Button) getView().findViewById(R.id.btn_domaininfo);
        if (btn_domainInfos != null) {
            btn_domainInfos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToDomainInfos(true);
                }
            });
        }


        //Card open
        btn_card = (Button) getView().findViewById(R.id.btn_card);
        if (btn_card != null) {
            btn_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToCard(true);
                }
            });
        }

        //Register open
        btn_register = (Button) getView().findViewById(R.id.btn_register);
        if (btn_register != null) {
            btn_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToRegister(true);
                }
            });
        }

        //Portfolio open
        btn_portfolio = (Button) getView().findViewById(R.id.btn_portfolio);
        if (btn_portfolio != null) {
            btn_portfolio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Without a user login the request is remembered and login is opened over
                        // this host, whose onResume then continues to the portfolio.
                        if (AppState.getAppState().loginAsUser) {
                            if (getActivity() instanceof TabletActivity) {
                                getActivity().finish();
                            }
                            goToPortfolio(true);
                        } else {
                            // The host is not finished on this path, because the pending flag
                            // lives in this fragment and is acted on only in its onResume.
                            jumpToPortfolio = true;
                            goToLogin(true, false);
                        }
                    } catch (Exception e) {
                        // A failure in AppState.getAppState ends the click here: the error goes to
                        // showError and no navigation happens.
                        showError(e);
                    }
                }
            });
        }
        //My Data open
        btn_mydata = (Button) getView().findViewById(R.id.btn_meinedaten);
        if (btn_mydata != null) {
            btn_mydata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppState.getAppState().loginAsUser) {
                            if (getActivity() instanceof TabletActivity) {
                                getActivity().finish();
                            }
                            goToMyData(true);
                        } else {
                            // Same deferred pattern as the portfolio button, using jumpToMyData.
                            jumpToMyData = true;
                            goToLogin(true, false);
                        }
                    } catch (Exception e) {
                        showError(e);
                    }

                }
            });
        }


        //Search open
        btn_search = (Button) getView().findViewById(R.id.btn_domainsearch);
        if (btn_search != null) {
            btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    goToSearch(true);
                }
            });
        }
        //Trademarks open
        btn_trademarks = (Button) getView().findViewById(R.id.btn_marken_search);
        if (btn_trademarks != null) {
            btn_trademarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    try {
                        // The trademark and social buttons open the same third search screen. They
                        // differ only in the TLDCategory that getTLDCategoryById looks up.
                        goToSearchThird(true, TLDCategory.getTLDCategoryById(TLDCategoryID.TRADEMARKS));
                    } catch (Exception e) {
                        showError(e);
                    }
                }
            });
        }

        //Social Media open
        btn_social = (Button) getView().findViewById(R.id.btn_social_search);
        if (btn_social != null) {
            btn_social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabletActivity) {
                        getActivity().finish();
                    }
                    try {
                        goToSearchThird(true, TLDCategory.getTLDCategoryById(TLDCategoryID.SOCIAL));
                    } catch (Exception e) {
                        showError(e);
                    }
                }
            });
        }

        // The badges are set once here and again in every onResume, so the counts refresh whenever
        // the dashboard comes back to the foreground.
        setNewsBadge();
        setCardBadge();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving both flags keeps a pending jump alive if the activity is recreated while login is
        // showing.
        outState.putBoolean(k_jumpToMyData, jumpToMyData);
        outState.putBoolean(k_jumpToPortfolio, jumpToPortfolio);

    }

    @Override
    public void onResume() {
        super.onResume();

        setNewsBadge();
        setCardBadge();


        reloadLoginState();

        // Runs on the resume after login. It opens my data only if loginAsUser is now true, and it
        // clears the flag either way, so a cancelled login never jumps on a later resume.
        // Exceptions are only printed, so a failed state read drops the jump.
        if (jumpToMyData) {
            try {
                if (AppState.getAppState().loginAsUser) {
                    goToMyData(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jumpToMyData = false;
        }

        // Handles the portfolio request the same way, after the my-data check.
        if (jumpToPortfolio) {
            try {
                if (AppState.getAppState().loginAsUser) {
                    goToPortfolio(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jumpToPortfolio = false;
        }

        //display current env
        String env = "LIVE";

        if (Debug.env == DebugEnv.ENV_ALPHA) {
            env = "ALPHA";
        }
        if (Debug.env == DebugEnv.ENV_DEV) {
            env = "DEV";
        }
        if (Debug.env == DebugEnv.ENV_FAKE) {
            env = "FAKE";
        }
        if (Debug.env == DebugEnv.ENV_STAGE) {
            env = "STAGE";
        }
        // Example: with Debug.env set to ENV_STAGE, the button text ends in "Umgebung: STAGE".
        // btn_debug is set in onActivityCreated, which runs before onResume.
        btn_debug.setText("Version: 1.1.3 / Umgebung: " + env);

    }

    @Override
    public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) throws Exception {

        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);

    }

    /**
     * Shows the number of unread news items as a badge image. The badge is hidden for 0, shows
     * new_1 to new_9 for counts 1 to 9, and shows new_0 for any larger count; for example, 12
     * unread items show new_0. Nothing happens while the fragment has no view.
     */
    public void setNewsBadge() {
        try {
            if (getView() != null) {
                ImageView newsBadge = (ImageView) getView().findViewById(R.id.iv_news_badge);

                List<News> unreadNews = News.getUnreadNews();

                // Made visible first, so every case except 0 ends visible, even if an earlier call
                // hid the badge.
                newsBadge.setVisibility(ImageView.VISIBLE);
                switch (unreadNews.size()) {
                    case 0:
                        newsBadge.setVisibility(ImageView.INVISIBLE);
                        break;
                    case 1:
                        newsBadge.setImageResource(R.drawable.new_1);
                        break;
                    case 2:
                        newsBadge.setImageResource(R.drawable.new_2);
                        break;
                    case 3:
                        newsBadge.setImageResource(R.drawable.new_3);
                        break;
                    case 4:
                        newsBadge.setImageResource(R.drawable.new_4);
                        break;
                    case 5:
                        newsBadge.setImageResource(R.drawable.new_5);
                        break;
                    case 6:
                        newsBadge.setImageResource(R.drawable.new_6);
                        break;
                    case 7:
                        newsBadge.setImageResource(R.drawable.new_7);
                        break;
                    case 8:
                        newsBadge.setImageResource(R.drawable.new_8);
                        break;
                    case 9:
                        newsBadge.setImageResource(R.drawable.new_9);
                        break;
                    default:
                        newsBadge.setImageResource(R.drawable.new_0);
                        break;
                }
            }
        } catch (Exception e) {
            super.showError(e);
        }


    }


    /**
     * Uses the same count-to-drawable mapping as setNewsBadge, applied to the list from
     * Card.getAllItems(false). getView() is used without a check here, so if there is no view, the
     * resulting exception goes to showError.
     */
    public void setCardBadge() {
        try {
            ImageView cardBadge = (ImageView) getView().findViewById(R.id.iv_card_badge);

            List<Card> cardItems = Card.getAllItems(false);

            //TODO: Max visible Value

            cardBadge.setVisibility(ImageView.VISIBLE);
            switch (cardItems.size()) {
                case 0:
                    cardBadge.setVisibility(ImageView.INVISIBLE);
                    break;
                case 1:
                    cardBadge.setImageResource(R.drawable.new_1);
                    break;
                case 2:
                    cardBadge.setImageResource(R.drawable.new_2);
                    break;
                case 3:
                    cardBadge.setImageResource(R.drawable.new_3);
                    break;
                case 4:
                    cardBadge.setImageResource(R.drawable.new_4);
                    break;
                case 5:
                    cardBadge.setImageResource(R.drawable.new_5);
                    break;
                case 6:
                    cardBadge.setImageResource(R.drawable.new_6);
                    break;
                case 7:
                    cardBadge.setImageResource(R.drawable.new_7);
                    break;
                case 8:
                    cardBadge.setImageResource(R.drawable.new_8);
                    break;
                case 9:
                    cardBadge.setImageResource(R.drawable.new_9);
                    break;
                default:
                    cardBadge.setImageResource(R.drawable.new_0);
                    break;
            }
        } catch (Exception e) {
            super.showError(e);
        }


    }


    /**
     * Shows the login state: the register button only while no user is logged in. Looked up from
     * the view, since onActivityCreated calls this before btn_register is assigned.
     */
    public void reloadLoginState() {
        try {
            // Any exception, whether from a missing view or from AppState, is passed to showError
            // and leaves the visibility unchanged.
            getView().findViewById(R.id.btn_register).setVisibility(AppState.getAppState().loginAsUser ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            showError(e);
        }
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public int getFragmentIdentifier() {
        // Reports the dashboard's tablet fragment identifier constant.
        return k_tablet_fragment_dashboard;
    }
}
