/*
 * Holds the three text views of a news row and fills them from one News entry, shortening the
 * detail text and marking unread entries with an icon.
 */
package com.gardelor.view.fragment.news;

import android.content.Context;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.News;

import java.text.DateFormat;

public class NewsListItemHolder {
	public TextView tv_title;
	public TextView tv_detail;
	public TextView tv_date;

	public void fill(Context ctx, final News news) {
		this.tv_title.setText(news.title);
		
		if (news.detail != null) {
			// Longer texts are cut: a 100-character detail shows its first 75 characters plus
			// "...", 78 in all.
			if (news.detail.length() > 75)
				this.tv_detail.setText(news.detail.substring(0,75) + "...");
			else
				this.tv_detail.setText(news.detail);
		}
		
		if (news.createTime != null)
			this.tv_date.setText(DateFormat.getDateInstance().format(news.createTime)); 
		// The icon is cleared only when read is true; null or false shows it with 10 pixels of
		// padding.
		if (news.read != null && (news.read == null || news.read == true)) {
			this.tv_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			this.tv_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_new, 0, 0, 0);
			this.tv_date.setCompoundDrawablePadding(10);
		}
	}
}
