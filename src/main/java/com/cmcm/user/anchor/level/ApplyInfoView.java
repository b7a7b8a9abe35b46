/*
 * Vertical compound layout that inflates layout_apply_info. It shows the logged-in user's id in a
 * text view and collects the applicant's name. The name field shows a maximum-length toast once it
 * reaches 30 characters, and getName returns the trimmed text.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

/**
 * Verified Apply Base infomation View
 * 
 */
public class ApplyInfoView extends LinearLayout {
	
	private Context context;
	private View rootView;
	private TextView idText;
	private EditText nameEdit;
	
	public ApplyInfoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public ApplyInfoView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_apply_info, this);
		idText = (TextView) rootView.findViewById(R.id.id_apply_info);
		// When no one is logged in, the id text keeps whatever the layout defines.
		if (AccountManager.getInstance().isLoggedIn()) {
			idText.setText(AccountManager.getInstance().getUserId());
		}
		nameEdit = (EditText) rootView.findViewById(R.id.name_apply_info);
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String name = nameEdit.getText().toString();
				// Same pattern as the contact address, with a lower limit. The toast fires on each
				// change at 30 or more characters, for example the 30th typed, and the text is not
				// cut.
				if(name.length() >= 30)
				{
					final int maxlength = 30;
					ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.bulletin_input_max_len, maxlength), Toast.LENGTH_SHORT);
				}
				
			}
		});
	}
	
	/**
	 * Trimmed, so leading or trailing spaces never reach the caller.
	 */
	public String getName(){
		return nameEdit.getText().toString().trim();
	}

	public EditText getNameEdit() {
		return nameEdit;
	}
	
}
