package com.cmcm.letter.view.chat;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LetterChatAdapter extends RecyclerView.Adapter implements
		LetterChatMessageHandler.IHandlerMsg {

	Context context;
	Handler handler;

	RecyclerView recyclerView;

	private LetterChatMessageHandler messageHandler;
	LinkedList<LetterChatInfo> chatInfos = new LinkedList<LetterChatInfo>();
	int messageCount = 0;
	boolean loading = false;

	public List<LetterChatInfo> displayInfos = new ArrayList<>();

	HashSet<String> seenIds = new HashSet<>();
	public boolean hasMore2 = false;
	LetterChatInfo lastInfo = null;

	private int clickedIndex = -1;

	List<LetterChatInfo> cachedInfos = new ArrayList<>();

	AccountInfo accountInfo;
	AccountInfo selfAccount;
	String letterId;
	public ILetterChatAdapterCallBack callBack;
	public int callbackType;

	UserInfo userInfo;
	Map<String, UserInfo> userInfoMap;
	String chatId;
	int chatType;
	ChatBlockadeInterface blockadeInterface;

	GiftV2 giftInfo;
	BonusReceiveTaskDialog bonusDialog;

	boolean canSendGift = false;

	String chatTitle;
	String chatAvatar;

	@Override
	public final void onLetterSent(int status, SendLetterMessage sendLetterMessage) {
		// Status 262 bumps the count and notifies right away, before the posted UI work below
		// runs.
		if (status == 262) {
			messageCount++;
			notifyLoaded();
		}
		// View updates are posted to the handler, so they run on its looper and not on the thread
		// that reported the send.
		handler.post(new Runnable() {
			public void run() {
				if (sendLetterMessage != null) {
					// A probe entry for the lookup. indexOf matches through LetterChatInfo.equals,
					// and these copied fields are all it has to go on.
					LetterChatInfo mockInfo = new LetterChatInfo();
					mockInfo.rid = sendLetterMessage.roomId;
					mockInfo.sid = chatTitle;
					mockInfo.severTime = sendLetterMessage.localTime;
					mockInfo.localTime = sendLetterMessage.localTime;
					mockInfo.extra = null;
					mockInfo.content = sendLetterMessage.content;
					int index = chatInfos.indexOf(mockInfo);
					// A negative index means the message is no longer in chatInfos, and then
					// nothing is touched.
					if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
						chatInfos.get(index).sendMsgStatus = status;
						chatInfos.get(index).severTime = sendLetterMessage.serverTime;
						// The probe gets the server time too, so the tag comparison below sees the
						// same time as the stored entry.
						mockInfo.severTime = sendLetterMessage.serverTime;
						chatInfos.get(index).needDisplayTime = LetterUtil.checkRecordGap(chatType,
								chatAvatar, sendLetterMessage.serverTime);
						String errString = "";

						if (status == 259) {
							errString = context.getString(R.string.letter_chat_send_fail_block_others);
						} else if (status == 258) {
							errString = context.getString(R.string.letter_chat_send_fail_block_self);
						} else if (status == 273) {
							errString = context.getString(R.string.letter_chat_send_fail_block_others);
						} else if (status == 257) {
							errString = context.getString(R.string.letter_chat_send_fail_network);
						} else if (status == 264) {
							errString = context.getString(R.string.more_than_100);
						} else if (status == 278) {
							errString = context.getString(R.string.more_strange_2);
						}

						// Layout positions run from the opposite end of chatInfos. With 10 items,
						// index 0 is position 9 and index 9 is position 0.
						int pos = getItemCount() - 1 - index;
						LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
								.findViewHolderForLayoutPosition(pos);
						// The holder may be null when the row is off screen. It may also be
						// recycled for another message, so it is only updated when its tag equals
						// this message.
						if (holder != null && holder.rootView != null) {
							Object tag = holder.rootView.getTag();
							if (tag != null && tag instanceof LetterChatInfo
									&& ((LetterChatInfo) tag).equals(mockInfo)) {
								updateStatusView(holder, chatInfos.get(index));
								bindSubtitle(holder.dateText, chatInfos.get(index));
							}
						}
						// Statuses with no case above leave errString empty, so no toast is shown.
						if (!TextUtils.isEmpty(errString)) {
							ToastUtils.show(context, errString, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});

		// The gift message is added 500 ms later, and only for status 262.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (status == 262) {
					addGiftMessage(sendLetterMessage.roomId, sendLetterMessage.senderId, sendLetterMessage.content, sendLetterMessage.serverTime + "");
				}
			}
		}, 500);


		// ridSendToSid only ever moves from 0 to 1 here and is never reset.
		if (262 == status) {
			if (null != userInfo) {
				if (userInfo.ridSendToSid == 0) {
					userInfo.ridSendToSid = 1;
				}
			}
		}
	}

	@Override
	public final void onMessageStatus(final int status, final BaseMsg baseMsg, final int progress) {

		if (status == 262) {
			messageCount++;
			notifyLoaded();
		}

		handler.post(new Runnable() {
			public void run() {
				// A disbanded group only shows the dialog. The cast fails when context is not an
				// Activity, and the catch swallows that.
				if (LetterChatMessageHandler.STATUS_GROUP_DISBANDED == status) {
					try {
						DialogUtils.showFamilyFrozenDialog((Activity) context, context.getResources().getString(R.string.group_disbanded)).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A progress of -1 carries a status change; any other value is a transfer
					// progress update for the same message.
					if (progress == -1) {
						if (baseMsg != null) {
							LetterChatInfo mockInfo = new LetterChatInfo();
							mockInfo.rid = baseMsg.rid;
							mockInfo.sid = chatTitle;
							mockInfo.localTime = baseMsg.localTime;
							mockInfo.severTime = baseMsg.localTime;
							mockInfo.content = baseMsg.content;
							mockInfo.wornBadge = baseMsg.wornBadge;
							mockInfo.inbubble = baseMsg.inBubble;
							int index = chatInfos.indexOf(mockInfo);
							if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
								LetterChatInfo info = chatInfos.get(index);
								info.sendMsgStatus = status;
								info.needDisplayTime = LetterUtil.checkRecordGap(chatType, chatAvatar, baseMsg.localTime);

								String errString = "";

								if (status == 259) {
									errString = context.getString(R.string.letter_chat_send_fail_block_others);
								} else if (status == 258) {
									errString = context.getString(R.string.letter_chat_send_fail_block_self);
								} else if (status == 273) {
									errString = context.getString(R.string.letter_chat_send_fail_block_others);
								} else if (status == 257) {
									errString = context.getString(R.string.letter_chat_send_fail_network);
								} else if (status == 264) {
									errString = context.getString(R.string.more_than_100);
								} else if (status == 278) {
									errString = context.getString(R.string.more_strange_2);
								}

								int pos = getItemCount() - 1 - index;
								LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
										.findViewHolderForLayoutPosition(pos);


								if (holder != null && holder.rootView != null) {
									Object tag = holder.rootView.getTag();
									if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag)
											.equals(mockInfo)) {
										// Types 14 and 1048590 use the action views (cancel and
										// resume). Types 1048616 and 1048617 get no status view,
										// only the subtitle.
										if (info.type == 14 || info.type == 1048590) {
											updateActionViews(holder, info);
										} else if (info.type != 1048616 && info.type != 1048617) {
											updateStatusView(holder, info);
										}
										bindSubtitle(holder.dateText, info);
									}
								}

								if (!TextUtils.isEmpty(errString)) {
									ToastUtils.show(context, errString, Toast.LENGTH_SHORT);
								}
							}
						}
					} else {

						if (baseMsg != null) {
							LetterChatInfo mockInfo = new LetterChatInfo();
							mockInfo.rid = baseMsg.rid;
							mockInfo.sid = chatTitle;
							mockInfo.localTime = baseMsg.localTime;
							mockInfo.severTime = baseMsg.localTime;
							mockInfo.content = baseMsg.content;
							int index = chatInfos.indexOf(mockInfo);
							if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
								recyclerView.getLayoutManager().getItemCount();
								// This position is derived from chatInfos.size(), whereas the
								// other branches use getItemCount().
								int pos = chatInfos.size() - 1 - index;
								LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
										.findViewHolderForLayoutPosition(pos);
								if (holder != null && holder.rootView != null) {
									Object tag = holder.rootView.getTag();
									if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag)
											.equals(mockInfo)) {
										if (holder.progressLayout != null) {
											holder.progressLayout.setVisibility(View.GONE);
											// Only 0 to 99 counts as in progress. At 100 or above,
											// the progress views are hidden and the resume layout
											// is shown.
											if (progress >= 0 && progress < 100) {
												// The percentage layout is shown only when
												// fitImageView accepts the holder, but the text is
												// always updated.
												if (fitImageView(holder)) {
													holder.progressLayout.setVisibility(View.VISIBLE);
												}
												holder.progressNumText.setText(progress + "%");
											} else {
												holder.progressLayout.setVisibility(View.GONE);
											}
										}
										if (holder.circleProgressBar != null) {
											if (progress >= 0 && progress < 100) {
												holder.videoResumeLayout.setVisibility(View.GONE);
												holder.circleProgressBar.setVisibility(View.VISIBLE);
												holder.circleProgressBar.setProgress(progress);
											} else {
												holder.circleProgressBar.setVisibility(View.GONE);
												holder.videoResumeLayout.setVisibility(View.VISIBLE);
												holder.cancelImage.setVisibility(View.GONE);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Messages of type 24 never produce a gift message.
				if (status == 262 && baseMsg != null && baseMsg.type != 24) {
					addGiftMessage(baseMsg.rid, baseMsg.sid, baseMsg.content, baseMsg.time);
				}
			}
		}, 500);

	}

	/**
	 * Needs selfAccount to be set whenever userInfo is. The contains check keeps repeated calls
	 * from adding a second header at index 0.
	 */
	public final void insertHeaderInfo() {
		if (userInfo != null) {
			LetterChatInfo info = fromUserInfo(userInfo);
			info.postionType = 2;
			info.sid = selfAccount.userId;
			if (!chatInfos.contains(info)) {
				chatInfos.add(0, info);
			}
		}
	}

	@Override
	public final String getOwnerId() {
		// Returns "" rather than null when there is no userInfo.
		if (userInfo != null) {
			return userInfo.userId;
		}
		return "";
	}

	@Override
	public final int getChatType() {
		return chatType;
	}

	@Override
	public final void updateInfoState(LetterChatInfo info) {
		// Only extra1 is copied onto the stored entry, and then the text is rebound if the row is
		// visible and still shows this message.
		int index = chatInfos.indexOf(info);
		if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
			chatInfos.get(index).extra1 = info.extra1;
			int pos = getItemCount() - 1 - index;
			LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
					.findViewHolderForLayoutPosition(pos);

			if (holder != null && holder.rootView != null) {
				Object tag = holder.rootView.getTag();
				if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag).equals
						(info)) {
					bindMessageText(holder, info);
				}
			}
		}
	}

	/**
	 * Sets the progress, fail and error views from sendMsgStatus, then wires the fail icon so
	 * tapping it resends.
	 */
	final void updateStatusView(final LetterChatViewHolder holder, final LetterChatInfo info) {
		if (holder == null || info == null) {
			return;
		}
		if (info.sendMsgStatus == 263) {
			holder.failImage.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.GONE);
			final LetterChatInfo letterChatInfo = info;
			// The spinner appears only if the status is still 263 after 600 ms, so a send that
			// finishes quickly never shows it.
			handler.postDelayed(new Runnable() {
				public void run() {
					holder.progressBar.setVisibility((letterChatInfo.sendMsgStatus == 263) ? View.VISIBLE : View.GONE);
				}
			}, 600);
		} else if (info.sendMsgStatus == 262) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		} else if (info.sendMsgStatus == 277) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.VISIBLE);
			holder.errorText.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {

			// An empty tip shows only the fail icon. A non-empty tip also shows the text. A null
			// tip leaves the views as they were.
			String errString = LetterUtil.getSendFailTip(info.sendMsgStatus);
			if (TextUtils.equals(errString, "")) {
				holder.progressBar.setVisibility(View.GONE);
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.GONE);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.progressBar != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
			} else if (errString != null) {
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText(errString);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.progressBar != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
			}

		}
		// Tapping the failure icon resends the message unless the group is frozen
		holder.failImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is set to 263 before resending, so the row reads as in progress while
				// the resend is pending.
				info.sendMsgStatus = 263;
				holder.failImage.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				GroupDetailBo groupDetailBo = new GroupDetailBo();
				groupDetailBo.userInfo = userInfo;
				groupDetailBo.parseExtraInfo();
				// In a frozen group, only a toast is shown and resendMessage is not called.
				if (groupDetailBo.frozen == 1) {
					ToastUtils.show(context, context.getResources().getString(R.string
							.group_frozen), Toast.LENGTH_LONG);
				} else {
					messageHandler.resendMessage(info);
				}

			}
		});
	}

	/**
	 * Variant of updateStatusView for rows that also have cancel, circular progress and resume
	 * views. Most of those views may be null, hence the checks.
	 */
	final void updateActionViews(final LetterChatViewHolder holder, final LetterChatInfo info) {
		if (holder == null || info == null) {
			return;
		}
		if (info.sendMsgStatus == 263) {
			holder.errorText.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.cancelImage != null) {
				holder.cancelImage.setVisibility(View.VISIBLE);
			}
			if (holder.videoResumeLayout != null) {
				holder.videoResumeLayout.setVisibility(View.GONE);
			}
		} else if (info.sendMsgStatus == 262) {
			holder.errorText.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.cancelImage != null) {
				holder.cancelImage.setVisibility(View.GONE);
			}
			if (holder.circleProgressBar != null) {
				holder.circleProgressBar.setVisibility(View.GONE);
			}
			if (holder.videoResumeLayout != null) {
				holder.videoResumeLayout.setVisibility(View.VISIBLE);
			}
		} else {
			String errString = LetterUtil.getSendFailTip(info.sendMsgStatus);
			if (TextUtils.equals(errString, "")) {
				holder.failImage.setVisibility(View.VISIBLE);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.cancelImage != null) {
					holder.cancelImage.setVisibility(View.GONE);
				}
			} else if (errString != null) {
				if (holder.progressLayout != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
				if (holder.circleProgressBar != null) {
					holder.circleProgressBar.setVisibility(View.GONE);
				}
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText(errString);
			}
		}
		if (holder.cancelImage != null) {
			holder.cancelImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (letterSender != null) {
						// Cancelling stops the transfer keyed by localTime and content, drops the
						// row, and records the message with DataController.
						LetterChatMessageHandler.cancel("" + info.localTime, info.content);
						removeInfo(info);
						// For userType 1 when the sender is the current user, the rid is passed;
						// otherwise the sid is passed.
						DataController.getInstance().addGroupMessage(userInfo.userType, userInfo
								.userId, userInfo.userType == 1 &&
								TextUtils.equals(info.sid, AccountManager.getInstance().getUserId()) ? info
								.rid : info.sid, info.severTime, info.content, new DataController.DataControllCb() {
						});

					}
				}
			});
		}
		// Type 26 returns here, so its fail icon keeps whatever listener it had and gets no resend
		// handler from this method.
		if (info.type == 26) {
			return;
		}
		holder.failImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.sendMsgStatus = 263;
				holder.failImage.setVisibility(View.GONE);
				if (holder.progressLayout != null) {
					if (fitImageView(holder)) {
						holder.progressLayout.setVisibility(View.VISIBLE);
					}
				}
				if (holder.cancelImage != null) {
					holder.cancelImage.setVisibility(View.VISIBLE);
				}
				GroupDetailBo groupDetailBo = new GroupDetailBo();
				groupDetailBo.userInfo = userInfo;
				groupDetailBo.parseExtraInfo();
				if (groupDetailBo.frozen == 1) {
					ToastUtils.show(context, context.getResources().getString(R.string
							.group_frozen), Toast.LENGTH_LONG);
				} else {
					messageHandler.resendMessage(info);
				}
			}
		});
	}

	public OnLetterContentClickListener contentClickListener;


}
