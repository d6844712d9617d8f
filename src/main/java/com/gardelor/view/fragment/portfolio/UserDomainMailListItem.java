/*
 * Builds one list row for a mail forwarding entry: the local part of the address on the left, the
 * forwarding target on the right, and a selection checkbox shown only in edit mode. Every change
 * to the checkbox is reported through ICheckListener.toogle, and callers read the choice back with
 * isChecked and getMail. setEditMode can be called again later to switch a row in or out of edit
 * mode.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.UserDomainMail;

public class UserDomainMailListItem extends RelativeLayout {

	private View view;
	private TextView tv_leftCol;
	private TextView tv_rightCol;
	private CheckBox cb_sel;
	private UserDomainMail mail;

	/**
	 * This and the next constructor leave cb_sel null, so setEditMode and isChecked work only on
	 * rows built by the four-argument constructor.
	 */
	public UserDomainMailListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserDomainMailListItem(Context context) {
		super(context);
	}

	public UserDomainMailListItem(Context context, UserDomainMail mail,
			boolean editMode, final ICheckListener listener) {
		super(context);

		// Kept so the owner can find out which entry a checked row stands for.
		this.mail = mail;
		
		float ht_px = this.getResources().getDimensionPixelSize(
				R.dimen.list_cell_height);

		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) ht_px));

		this.view = LayoutInflater.from(context).inflate(
				R.layout.li_userdomainmail, null, false);

		this.tv_leftCol = (TextView) this.view
				.findViewById(R.id.tv_leftCol);
		this.tv_rightCol = (TextView) this.view
				.findViewById(R.id.tv_rightCol);
		this.cb_sel = (CheckBox) this.view
				.findViewById(R.id.cb_delete);
		
		// The listener fires on every real state change, checking and unchecking alike, including
		// the uncheck done by setEditMode(false).
		this.cb_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.toogle();
			}
		});

		// Must run after cb_sel is looked up; called earlier it would dereference null.
		this.setEditMode(editMode);
		
		this.tv_leftCol.setText(mail.address.replace("@" + mail.domain.domainname, ""));
		this.tv_rightCol.setText(mail.target);

		this.addView(this.view);
	}
	
	public void setEditMode(boolean editMode) {
		if(editMode) {
			this.cb_sel.setVisibility(View.VISIBLE);
		} else {
			// Unchecking before hiding means isChecked is false outside edit mode; if the box was
			// checked this also triggers the listener.
			this.cb_sel.setChecked(false);
			this.cb_sel.setVisibility(View.GONE);
		}
	}
	
	public boolean isChecked() {
		return this.cb_sel.isChecked();
	}
	
	public UserDomainMail getMail() {
		return this.mail;
	}
}
