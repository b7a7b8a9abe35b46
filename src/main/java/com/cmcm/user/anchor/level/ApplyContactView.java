/*
 * Vertical compound layout that inflates layout_apply_contact with email, phone and address
 * fields. Callers read trimmed values through the getters, or take the EditText fields directly
 * for their own checks. The address field shows a maximum-length toast once its text reaches 200
 * characters.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

/**
 * Verified Apply Contact infomation View
 * 
 */
public class ApplyContactView extends LinearLayout {
	
	private Context context;
	private View rootView;
	private EditText emailEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	
	public ApplyContactView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public ApplyContactView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflating with this view as root attaches the layout, so the returned rootView is this
		// view itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_apply_contact, this);
		emailEdit = (EditText) rootView.findViewById(R.id.email_apply_contact);
		phoneEdit = (EditText) rootView.findViewById(R.id.phone_apply_contact);
		addressEdit = (EditText) rootView.findViewById(R.id.address_apply_contact);
		addressEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String address = addressEdit.getText().toString();
				// The toast fires on every change while the length is 200 or more, for example on
				// the 200th character and on each one after. Nothing here truncates the text.
				if(address.length() >= 200)
				{
					final int maxlength = 200;
					ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.bulletin_input_max_len, maxlength), Toast.LENGTH_SHORT);
				}
				
			}
		});
	}
	
	/**
	 * All three getters trim, so a field holding only spaces returns an empty string.
	 */
	public String getEmail(){
		return emailEdit.getText().toString().trim();
	}
	
	public String getPhone(){
		return phoneEdit.getText().toString().trim();
	}
	
	public String getAddress(){
		return addressEdit.getText().toString().trim();
	}
	public EditText getEmailEdit() {
		return emailEdit;
	}

	public EditText getPhoneEdit() {
		return phoneEdit;
	}

	public EditText getAddressEdit() {
		return addressEdit;
	}
	
	
}
