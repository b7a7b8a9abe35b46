/*
 * Builds a full-width dialog pinned to the bottom of the screen that asks the user to confirm
 * deleting one feed item. Tapping delete sends a delete-feed HTTP message for the current user.
 * The message carries a presenter callback that wraps the caller's callback. Tapping cancel
 * dismisses the dialog. The feed and callback are captured by the click listeners, so each dialog
 * acts on the feed it was created with.
 */
package com.cmcm.dynamic.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.FeedPresenterDeleteFeedCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class DeleteDialog extends MemoryDialog {

	// Replay id of the feed last passed to createDialog
	private static String replayVid;

	/**
	 * Private, so instances come only from createDialog.
	 */
	private DeleteDialog(Context context) {
		super(context, R.style.TransparentBgDialog);
	}

	/**
	 * Returns null when context is null; feed must be non-null because its type is read before any
	 * click.
	 */
	public static Dialog createDialog(Context context, final FeedBO feed,
			final AsyncActionCallback callback){

		if (context != null){
			final DeleteDialog deleteDialog = new DeleteDialog(context);
			// Android requires window features to be requested before setContentView, so this must
			// stay ahead of the layout call.
			deleteDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
			deleteDialog.setCanceledOnTouchOutside(true);
			deleteDialog.setContentView(R.layout.dialog_delete_dynamic);
			Window window = deleteDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Bottom gravity with zero offsets and MATCH_PARENT width makes the dialog span the
			// screen's bottom edge.
			window.setGravity(Gravity.BOTTOM);
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = layoutParams.MATCH_PARENT;
			layoutParams.height = layoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);

			final TextView deleteBtn = (TextView) deleteDialog.findViewById(R.id.delete_btn);
			TextView cancelTv = (TextView)deleteDialog.findViewById(R.id.cancel_tv);
			// REPLAY feeds contribute their replayVid; every other type stores an empty string.
			replayVid = feed.type == FeedBO.FeedType.REPLAY?feed.replayVid:"";
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FeedPresenter presenter = FeedPresenter.getInstance();
					String feedId = feed.feedId;
					// The replay id is taken from this dialog's own feed at click time.
					String vid = feed.type == FeedBO.FeedType.REPLAY?feed.replayVid:"";
					// Forwards result and resultObj unchanged to the caller's callback.
					AsyncActionCallback resultCallback = new AsyncActionCallback(){
						@Override
						public void onResult(int result, Object resultObj) {
							callback.onResult(result,resultObj);
						}
					};
					// Sends the current user's id, the feed id and the replay id; the presenter
					// callback receives the wrapper above.
					FeedMessage.DeleteFeedMsg msg = new FeedMessage.DeleteFeedMsg(
							AccountManager.getInstance().getUserId(), feedId, vid,
							new FeedPresenterDeleteFeedCallback(presenter, resultCallback));
					HttpManager.getInstance();
					HttpManager.send(msg);
				}
			});
			cancelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only cancel dismisses here; the delete listener leaves the dialog open.
					deleteDialog.dismiss();

				}
			});

			return deleteDialog;
		}else{
			return null;
		}


	}
}
