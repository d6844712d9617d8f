/*
 * Shows one subdomain's full host name and its redirect type as a label/value row, with a button
 * that hands the subdomain to the callback for configuration and one that opens the host in a
 * browser. The three-argument constructor inflates the layout, fills it through refreshContent and
 * then wires both buttons; the other constructors only call super and leave every field null.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.view.fragment.UDAGFragment;

public class PortfolioDomainConfigSubdomainRedirectInfoView extends RelativeLayout{

	private UDAGFragment parentFragment;
	private Context mContext;
	private View view;
	private Button btn_conf;
	private Button btn_test;
	private LinearLayout ll_content;
	private ISubdomainViewCallback viewCallback;
	
	//private content
	private UserDomainSubdomain subdomain;
	private TextView tv_subdomain;

	public PortfolioDomainConfigSubdomainRedirectInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PortfolioDomainConfigSubdomainRedirectInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PortfolioDomainConfigSubdomainRedirectInfoView(Context context)
	{
		super(context);
	}

	public PortfolioDomainConfigSubdomainRedirectInfoView(UDAGFragment parent,UserDomainSubdomain subdomain,ISubdomainViewCallback viewCallback) {
		super(parent.getActivity());
		this.parentFragment = parent;
		this.subdomain=subdomain;
		this.mContext = parentFragment.getActivity();
		this.viewCallback=viewCallback;
		// Height is 70 pixels as a list-item layout parameter; the inflated content is added at
		// the end with addView.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 70));
		view = LayoutInflater.from(mContext).inflate(R.layout.view_domain_subdomain_redirect_info, this, false);
		btn_conf=(Button) view.findViewById(R.id.btn_conf);
		btn_test=(Button) view.findViewById(R.id.btn_test);
		ll_content=(LinearLayout) view.findViewById(R.id.ll_content);
		tv_subdomain=(TextView) view.findViewById(R.id.tv_subdomainname);
		
		//fullFill
		refreshContent();
		//OnClickListener
		btn_test.setOnClickListener(new TestOnClickListener());
		btn_conf.setOnClickListener(new ConfigOnClickListener());
		
		addView(view);
	}
	
	/**
	 * Clears ll_content first so a second call does not stack rows; the title joins subdomainurl
	 * and domainname with a dot, so "shop" under "example.com" shows "shop.example.com".
	 */
	private void refreshContent()
	{
		ll_content.removeAllViews();
		tv_subdomain.setText(subdomain.subdomainurl+"."+subdomain.domain.domainname);
		addDomainContent();
	}
	
	/**
	 * Maps redirecttyp to a string resource for the value column; a type not listed in the switch
	 * shows an empty value, and the colour is always black here.
	 */
	private void addDomainContent()
	{
		//add redirect type
		String leftText= getResources().getString(R.string.redirect);
		String rightText; 
		int color=Color.BLACK;
		switch(subdomain.redirecttyp){
			case RedirectTypHeader:
				rightText=getResources().getString(R.string.header_redirect);
				break;
			case RedirectTypFrame:
				rightText=getResources().getString(R.string.frame_redirect);
				break;
			case RedirectTypVorlage:
				rightText=getResources().getString(R.string.vorlage);
				break;
			case RedirectTypNameserver:
				rightText=getResources().getString(R.string.ownnameserver);
				break;
			case RedirectTypHiding:
				rightText=getResources().getString(R.string.url_hiding);
				break;
			case RedirectTypWebspace:
				rightText=getResources().getString(R.string.webspace);
				break;
			case RedirectTypDefault:
				rightText=getResources().getString(R.string.standard_vorlage);
				break;
			default:
				rightText="";
				break;
		}
		
		addContentRow(leftText,rightText,color);
	}
	
	
	/**
	 * Builds one row with the name pinned left and the status pinned right in bold and the given
	 * colour; the row and both texts get padding_top as top and bottom margin.
	 */
	private void addContentRow(String name, String status,int color)
	{
		RelativeLayout rl=new RelativeLayout(parentFragment.getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, getResources().getDimensionPixelSize(R.dimen.padding_top));
		rl.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_left.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, getResources().getDimensionPixelSize(R.dimen.padding_top));
		lp_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		TextView tv_left=new TextView(parentFragment.getActivity());
		tv_left.setText(name);
		tv_left.setLayoutParams(lp_left);
		
		rl.addView(tv_left);
		
		RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_right.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, getResources().getDimensionPixelSize(R.dimen.padding_top));
		lp_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv_right= new TextView(parentFragment.getActivity());
		
		tv_right.setText(status);
		tv_right.setLayoutParams(lp_right);
		tv_right.setTextColor(color);
		tv_right.setTypeface(null, Typeface.BOLD);
		
		rl.addView(tv_right);
		ll_content.addView(rl);
	}

	
	/**
	 * Delegates to the callback, which decides how the subdomain is configured.
	 */
	private class ConfigOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
				viewCallback.configItem(subdomain);
		}
	}
	
	private class TestOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The test address always uses http and the same host as the title; ACTION_VIEW lets
			// the system choose an app that can open it.
			String url="http://"+subdomain.subdomainurl+"."+subdomain.domain.domainname;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			parentFragment.getActivity().startActivity(i);
		}
	}

}
