/*
 * Caches a list row's title view and records the view type it was filled for, which FAQFragment's
 * adapter checks before reusing the row.
 */
package com.gardelor.view.fragment.help;

import android.widget.TextView;

import com.gardelor.model.data.FAQ;

public class FAQListItemHolder
{
	public TextView tv_title;
	private int itemViewType;

	public void fill(FAQ faq, int itemViewType)
	{
		this.itemViewType = itemViewType;
		tv_title.setText(faq.title);
	}
	
	public int getItemViewType()
	{
		return itemViewType;
	}
}
