/*
 * Shows a single news item and works out which one from the Intent that launched it. onCreate
 * tries a lookup by id, then one by title, and if neither gives an item with a title it starts
 * CommunicationHandler.fetchGetNews with this activity as the IDataAvailable callback. When a
 * FETCH_NEWS response arrives, dataAvailable repeats the title lookup. The loaded item is read by
 * the options menu, which drops the weblink entry when the item has no link, and by the weblink
 * and share actions, which use its title and weblink.
 */
package com.gardelor.view.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.News;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

import java.sql.SQLException;

import org.json.JSONObject;

public class NewsDetailActivity extends UDAGActivity implements IDataAvailable {
    
    /**
     * These are the Intent extra keys: callers put the news id and the title under these names,
     * and onCreate and dataAvailable read them back.
     */
    public static final String k_newsid = "k_newsid";
    public static final String k_newstitle = "k_newstitle";
    
    /**
     * Holds the resolved News item; it stays null until a lookup assigns it and is read by the
     * menu code.
     */
    private News news;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.closeNoAni();
        
        // news has no initializer, so on a new instance it is null here and the lookup always
        // runs.
        if (news == null) {
            // Try to find news via ID
            try {
                Intent intent = getIntent();
                
                if (intent != null) {
                    // If the id extra is missing, getIntExtra falls back to 0, and that value is
                    // passed to the lookup.
                    news = News.getNewsById(intent.getIntExtra(k_newsid, 0));
                    
                    // If news is not available fetch all news from server
                    if (news.title == null) {
                        
                        // Try to fetch it via title
                        try {
                            // The title lookup is the second attempt. Any exception it throws is
                            // swallowed, which leaves news as the id lookup set it.
                            news = News.getNewsByTitle(intent.getStringExtra(k_newstitle));
                            if (news == null || news.title == null) {
                                // The server fetch starts only when neither lookup produced an
                                // item with a title; its result comes back through dataAvailable.
                                CommunicationHandler.fetchGetNews(this);
                            }
                        } catch (Exception e1) {
                            // Ignore
                        }
                    }
                }
                
            } catch (SQLException e) {
                // A SQLException from the lookups is passed to the base activity's showError
                // instead of being thrown on.
                super.showError(e);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.news_detail, menu);
        
        // Disable weblink if there is no weblink available
        if (news != null && news.weblink == null) {
            // The weblink item is removed only for a loaded item whose weblink is null; while news
            // is still null the item stays in the menu.
            menu.removeItem(R.id.menu_weblink);
        }
        
        // Returning true makes the inflated menu appear.
        return true;
    }

    /* (non-Javadoc)
     * @see com.gardelor.view.activity.UDAGActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            
            case R.id.menu_weblink:
                // The link is opened through a chooser titled with the menu item's title, so the
                // user can pick which app handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.weblink) );
                startActivity( Intent.createChooser(browserIntent, item.getTitle()));
                return true;
                
            case R.id.menu_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // The item is shared as plain text, with the title as subject and the weblink as
                // body.
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, news.title);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, news.weblink);
                startActivity(Intent.createChooser(sharingIntent, item.getTitle()));
                return true;
                
            case android.R.id.home:
                Intent finnishIntent = new Intent(this, HomeActivity.class);
                // An existing Home Activity should be reused if found, otherwise a new one will be created
                finnishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(finnishIntent);
                // Returning true stops the base class from handling the home press a second time.
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    
    /* (non-Javadoc)
     * @see com.gardelor.model.api.IDataAvailable#enableActions()
     */
    @Override
    public void enableActions() {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see com.gardelor.model.api.IDataAvailable#disableActions()
     */
    @Override
    public void disableActions() {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see com.gardelor.model.api.IDataAvailable#dataAvailable(com.gardelor.model.api.Communication, org.json.JSONObject)
     */
    @Override
    public void dataAvailable(Communication communication, JSONObject response) {
        // Responses for any other Communication value are ignored.
        if (communication == Communication.FETCH_NEWS) {
            try {
                // After the fetch, the item is looked up again using only the title extra. If this
                // throws, news keeps its previous value.
                news = News.getNewsByTitle(getIntent().getStringExtra(k_newstitle));
            } catch (Exception e1) {
                // Ignore
            }
        }
    }

    /* (non-Javadoc)
     * @see com.gardelor.model.api.IDataAvailable#dataError(java.lang.Exception)
     */
    @Override
    public void dataError(Exception exception) {
        // Not needed here
    }
    
}
