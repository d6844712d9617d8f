/*
 * Shows one FAQ answer: it resolves the entry id, fills the title, and renders the answer text as
 * HTML in a WebView whose link taps go through FAQWebViewClient. The search box on the same screen
 * starts a new FAQ search through goToFaq once a non-empty key is typed. On 7-inch tablets it
 * first hides the search fragment so only this screen is visible.
 */
package com.gardelor.view.fragment.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.FAQ;
import com.gardelor.model.enums.Device;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.search.SearchFragment;

public class FAQDetailFragment extends UDAGFragment
{
	private EditText et_search;
	/**
	 * Kept on the fragment, so once set it wins over the intent and arguments when the view is
	 * created again.
	 */
	private String faqid;

	
	/**
	 * Die fragment_faq_detail.xml wird angezeigt und soweit möglich mit Daten befüllt.
	 */
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception
	{
		if(Util.getDevice(getActivity()) == Device.Tablet_7)
		{
			SearchFragment sf = (SearchFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
			if(sf != null) sf.hideFully();
		}
		
		View view = inflater.inflate(R.layout.fragment_faq_detail, container, false);
		et_search = (EditText) view.findViewById(R.id.et_searchkey);
		
		// The id comes from the field first, then the hosting activity's intent extra, then the
		// fragment arguments, each under FAQFragment.k_faqid.
		if(faqid==null) faqid = getActivity().getIntent().getStringExtra(FAQFragment.k_faqid);
		if(faqid==null) faqid = getArguments().getString(FAQFragment.k_faqid);
		FAQ faq = FAQ.getFAQById(faqid);
		TextView faq_title = (TextView) view.findViewById(R.id.faq_title);
		faq_title.setText(faq.title);
		WebView web_view = (WebView) view.findViewById(R.id.faq_detail);		
		web_view.setWebViewClient(new FAQWebViewClient(this));
		// The answer body is wrapped between the html_start and html_end string resources so it
		// loads as one HTML document, and the base URL lets relative links in it resolve.
		web_view.loadDataWithBaseURL("http://faq-host.example", getString(R.string.html_start)+faq.faqText+ getString(R.string.html_end), "text/html", "UTF-8", null);

		Button search_btn = (Button) view.findViewById(R.id.btn_search);
		search_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// An empty key opens a non-cancelable dialog with only an okay button instead of
				// searching.
				if(et_search.getText().length() == 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.no_search_key)).setCancelable(false).setNegativeButton(R.string.okay, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The keyboard is closed before navigating so it does not stay open over the
					// next screen.
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					
					goToFaq(false, et_search.getText().toString());
				}
			}
		});
	
		return view;
	}
	
	// zu diesem View gehörige Informationen zurückgeben

	@Override
	public String getFragmentTitle() {
		return getString(R.string.faq);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_faq_detail;
	}
}
