/*
 * Shows a bottom-anchored dialog where the user edits an invitation text of at most 80 characters
 * and sends it to a preselected list of users for a session. The text is prefilled from the stored
 * config key "text_vcall_invite", or from a string resource when that is empty, and is trimmed to
 * 80 characters. When the dialog is dismissed the current text, or the default text if the box is
 * empty, is written back to that key. Tapping finish hides the keyboard, checks the remaining
 * invite count and the word filter, then sends an invite message. Its asynchronous result is
 * posted to the main thread, where a success records each user as invited, reports the text
 * through the callback and dismisses the dialog. Callers must use newInstance, because users,
 * context, callback, session id and count are set as fields rather than Bundle arguments.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteMessage;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import java.util.List;

public class VcallInviteEditDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Bound to the main looper so network results, which may arrive on another thread, update
	 * views only on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by all instances; incremented in every onCreate and never decremented here.
	 */
	public static int dialogCount = 0;
	/**
	 * Remaining number of invites allowed; zero blocks sending in onClick.
	 */
	public int inviteCount;
	private View rootView;
	private View backButton;
	private View finishButton;
	private TextView inviteCountText;
	private Context context;
	private List<VcallInviteAdapter.User> users;
	private OnDialogCallBack callback;
	private View loadingView;
	private EditText contentEdit;
	TextView counterText;
	/**
	 * Index just after the last inserted text. onTextChanged sets it and afterTextChanged uses it,
	 * so overflow is trimmed where the user typed rather than at the end.
	 */
	int cursorPos = 0;
	private String sessionId;
	/**
	 * Set only after a successful send; onDismiss reads it to decide whether to call onCancel.
	 */
	private boolean invited = false;
	private String inviteText;

	/**
	 * Fields are assigned directly instead of through arguments, so a fragment the system
	 * recreates on its own has them null.
	 */
	public static VcallInviteEditDialog newInstance(String sessionId, Context context, List<VcallInviteAdapter.User> users,
			int inviteCount, OnDialogCallBack callback) {
		VcallInviteEditDialog inviteEditDialog = new VcallInviteEditDialog();
		inviteEditDialog.users = users;
		inviteEditDialog.context = context;
		inviteEditDialog.callback = callback;
		inviteEditDialog.sessionId = sessionId;
		inviteEditDialog.inviteCount = inviteCount;
		return inviteEditDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Overriding onBackPressed makes the back key act like the back button, dismissing and
		// calling onClose, instead of the default cancel.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public final void onBackPressed() {
				dismiss();
				callback.onClose();
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_vcall_invite_edit, container, false);
		Window window = getDialog().getWindow();
		// A transparent background and zero decor padding let the layout span the full width at
		// the bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Fixed height of 384 dp, converted to pixels for this device.
		lp.height = DimenUtils.dp2px(384.0F);
		window.setAttributes(lp);
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		inviteCountText = (TextView) rootView.findViewById(R.id.txt_invite_count);
		inviteCountText.setText(ApplicationDelegate.getContext().getString(R.string.hint_vcall_invite_count, "" + inviteCount));
		loadingView = rootView.findViewById(R.id.layout_loading);

		backButton = rootView.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		finishButton = rootView.findViewById(R.id.txt_finish);
		finishButton.setOnClickListener(this);

		contentEdit = (EditText) rootView.findViewById(R.id.edit_content);
		counterText = (TextView) rootView.findViewById(R.id.txt_num);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, pasting 5 characters at index 78 sets cursorPos to 83.
				cursorPos = start + count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drop characters just before the cursor until the text fits in 80 characters
				while (s.length() > 80 && cursorPos > 0) {
					// Example: 78 characters with 5 pasted at the end gives length 83 and
					// cursorPos 83. Indices 82, 81 and 80 are removed, which keeps the first two
					// pasted characters. The cursorPos > 0 test stops the loop at the start of the
					// text.
					cursorPos--;
					s.delete(cursorPos, cursorPos + 1);
				}
				// Runs on every edit, including the initial setText, so the counter is correct
				// from the first frame.
				counterText.setText(s.length() + "/80");
			}
		});
		// Holds the text saved when the dialog was last dismissed; an empty value falls back to
		// the default resource below.
		inviteText = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("text_vcall_invite", "");
		if (TextUtils.isEmpty(inviteText)) {
			inviteText = ApplicationDelegate.getContext().getString(R.string.text_default_content);
		}
		// Trimmed before setText so the prefilled text never needs cutting by the watcher.
		if (inviteText.length() > 80) {
			inviteText = inviteText.substring(0, 80);
		}
		contentEdit.setText(inviteText);
		contentEdit.setSelection(inviteText.length());
		return rootView;
	}

	public final void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			dismiss();
			callback.onClose();
		} else if (id == R.id.txt_finish) {
			// Uses the context passed to newInstance, not the fragment's own.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			// Checked before the text is read, so nothing is sent while the quota is zero.
			if (inviteCount == 0) {
				ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.toast_vcall_invite_failed, Toast.LENGTH_SHORT);
				return;
			}
			final String chatMessage = contentEdit.getText().toString();
			// An empty box sends the default text resource instead of an empty message.
			if(TextUtils.isEmpty(chatMessage)) {
				sendInvite(ApplicationDelegate.getContext().getString(R.string.text_default_content));
				return;
			}

			// A true result is shown as a bad-words message, and the dialog stays open for
			// editing.
			if (WordChecker.getInstance().checkText(chatMessage, "")) {
				ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
				return;
			}
			sendInvite(chatMessage);
		}
	}

	private void sendInvite(final String text) {
		// The loading overlay stays visible until the posted result runnable runs.
		setLoading(true);
		VcallInviteMessage message = new VcallInviteMessage(sessionId, text,
				users, new AsyncActionCallback() {
			@Override
			public void onResult(final int resultCode, final Object obj) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						setLoading(false);
						// Code 1 is success, code 5 shows the bad-words message, and any other
						// code shows the network message. On codes other than 1 the dialog stays
						// open, so the user can retry.
						if (resultCode == 1) {
							ToastUtils.showResId(context, R.string.invite_success, Toast.LENGTH_SHORT);
							for (int i = 0; i < users.size(); i++) {
								VcallInviteManager.addInvited(users.get(i).uid);
							}
							// Set before dismiss so that onDismiss skips onCancel.
							invited = true;
							callback.onInvited(text);
							dismiss();
						} else if (resultCode == 5) {
							ToastUtils.showResId(context, R.string.contain_bad_words, 0);
						} else {
							ToastUtils.showResId(context, R.string.network_unstable, 0);
						}
					}
				});
			}
		});
		HttpManager.getInstance().send(message);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VcallInviteEditDialog.dialogCount++;
		// No title bar, using the recordShareDialog style.
		setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal without a successful invite reports onCancel. For back-key or back-button
		// closes this happens in addition to onClose.
		if (!invited) {
			callback.onCancel();
			ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("text_vcall_invite", contentEdit.getText().toString());
		}
		super.onDismiss(dialog);
		// Whichever branch ran above, the key ends up holding the current text, or the default
		// text when the box is empty, for the next prefill.
		if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
			ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("text_vcall_invite", contentEdit.getText().toString());
		} else {
			ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("text_vcall_invite", ApplicationDelegate.getContext().getString(R.string.text_default_content));
		}
	}

	/**
	 * onInvited receives the exact text that was sent.
	 */
	public interface OnDialogCallBack {
		void onInvited(String invitedMsg);
		void onClose();
		void onCancel();
	}
}
