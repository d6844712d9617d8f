/*
 * Shows one news entry in full, chosen by id or title from the hosting activity's intent or,
 * failing that, the fragment arguments. An id is looked up locally. A title is also looked up
 * locally, and if the entry is absent the news is requested from the server, with dataAvailable
 * repeating the lookup when the reply comes. Until an entry with a title is found a progress bar
 * replaces the content; loadNews then marks it read, saves it and fills date, headline and HTML
 * body.
 */
package com.gardelor.view.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.News;
import com.gardelor.view.fragment.DashboardFragment;
import com.gardelor.view.fragment.UDAGFragment;

import java.text.DateFormat;

import org.json.JSONObject;

public class NewsDetailFragment extends UDAGFragment implements IDataAvailable {
	
	private Integer 		newsId;
	private String			newsTitle;
	private News 			news;
	private View			view;
	private TextView		tv_date;
	private TextView		tv_headline;
	private WebView			wv_content;
	private ProgressBar		pb_progress;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		this.view = inflater.inflate(R.layout.fragment_news_detail, container, false);
		this.tv_date = (TextView)this.view.findViewById(R.id.tv_news_date);
		this.tv_headline = (TextView)this.view.findViewById(R.id.tv_news_title);
		this.wv_content = (WebView)this.view.findViewById(R.id.wv_news_content);
		this.pb_progress = (ProgressBar)this.view.findViewById(R.id.pb_progess);
		
		try {
			// Nachrichten Id holen
			if (this.getActivity().getIntent().hasExtra("k_newsid") || this.getActivity().getIntent().hasExtra("k_newstitle")) {
				this.newsId = this.getActivity().getIntent().getIntExtra("k_newsid", 0);
				this.newsTitle = this.getActivity().getIntent().getStringExtra("k_newstitle");
			} else if (getArguments() != null) {
				this.newsId = getArguments().getInt("k_newsid",0);
				this.newsTitle = getArguments().getString("k_newstitle");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(e);
		}
		
		// With neither id nor title nothing is loaded and the layout stays as inflated.
		if (newsId != null || newsTitle != null) {
			if (newsId != null && newsId != 0)
				this.news = News.getNewsById(newsId);
			else if (newsTitle != null) {
				this.news = News.getNewsByTitle(newsTitle);
				
				// A server fetch is only started on the title path, and an entry without a title
				// counts as missing.
				if (this.news == null || this.news.title == null)
					CommunicationHandler.fetchGetNews(this);
			}
			
			if (this.news == null || this.news.title == null)
				loadProgress();
			else
				loadNews();
		}
		return this.view;
	}
	
	private void loadProgress() {
		this.tv_date.setVisibility(View.GONE);
		this.tv_headline.setVisibility(View.GONE);
		this.wv_content.setVisibility(View.GONE);
		this.pb_progress.setVisibility(View.VISIBLE);
	}
	
	private void loadNews() {
		this.tv_date.setVisibility(View.VISIBLE);
		this.tv_headline.setVisibility(View.VISIBLE);
		this.wv_content.setVisibility(View.VISIBLE);
		this.pb_progress.setVisibility(View.GONE);
		
		// The read flag is set and saved each time the entry is displayed.
		news.read = true;
		news.save();
		
		// In the two-pane layout the dashboard fragment is looked up so its news badge reflects
		// the new read flag.
		if (isDualPane()) {
			DashboardFragment dashboard = (DashboardFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
			if (dashboard != null)
				dashboard.setNewsBadge();
		}
		
		this.tv_date.setText(DateFormat.getDateInstance().format(news.createTime));
		this.tv_headline.setText(news.title);
		// The stored body is wrapped between the html_start and html_end string resources and
		// rendered as UTF-8 HTML against the given base URL.
		this.wv_content.loadDataWithBaseURL("http://www.registrar.example", this.getString(R.string.html_start) + news.detaildata + this.getString(R.string.html_end), "text/html", "UTF-8", "");
	}

	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.news);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_news_detail;
	}
	
	/**
	 * Holds whatever the last lookup returned, which may be null.
	 */
	public News getNews() {
		return this.news;
	}

	@Override
	public void disableActions() {
	}

	@Override
	public void enableActions() {
	}

	@Override
	public void dataAvailable(Communication identifier,JSONObject data) {
		// Only a news fetch for an entry requested by title is handled; exceptions are discarded,
		// and the progress bar then stays visible.
		if (identifier == Communication.FETCH_NEWS && this.newsTitle != null) {
			try {
				this.news = News.getNewsByTitle(this.newsTitle);
				if (this.news.title != null) {
					loadNews();
				}
			} catch (Exception e) {}
		}
	}

	@Override
	public void dataError(Exception exception) {
	}
}
