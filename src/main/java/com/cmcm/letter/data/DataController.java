/*
 * Routes the app's letter, system and group message data between callers and the storage layer.
 * Most query and update methods pack their arguments into an Intent tagged with a request_type and
 * hand it to DataOperJobService. A ResultReceiver turns the returned code and bundle into a
 * DataControllCb call. PureMsg objects go through async consumer tasks: received ones are written
 * to the manager matching their msgType and then reported to DataOperateNotify listeners. Offline
 * batches are forwarded to the job service. Listeners live in notifyRegistry, and every
 * registration and fan-out locks that map.
 */
package com.cmcm.letter.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.base.AsyncConsumerTask;
import com.cm.util.ArrayMap;
import com.cmcm.letter.data.database.AccountDataManager;
import com.cmcm.letter.data.database.ConversationManager;
import com.cmcm.letter.data.database.GroupMsgManager;
import com.cmcm.letter.data.database.GroupNoticeManager;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.letter.data.database.SysMsgManager;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.log.LogUploadUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.util.BugReportUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataController {
	/**
	 * Maps each listener to its topic list of user ids. An empty list means the listener hears
	 * relation changes for every user. It is created in the constructor and read or changed only
	 * inside blocks synchronized on the map itself.
	 */
	final Map<DataOperateNotify, List<String>> notifyRegistry;
	/**
	 * Carries one message plus the conversation user it touches, in Parcelable form so it can
	 * travel as an Intent extra. msgType picks the storage path in the receive consumer: 1 from
	 * LetterMsg or SendLetterMessage, 2 from LetterSysMsgContent, 4 from GroupMsg, and 7 from the
	 * group-id constructor.
	 */
	public static class PureMsg implements Parcelable {
		int msgType;
		public UserInfo userInfo = new UserInfo();
		public BaseMessage baseMessage = new BaseMessage();
		/**
		 * Keeps the source LetterMsg or GroupMsg so it survives parceling; the other constructors
		 * leave it null.
		 */
		public Parcelable rawMsg = null;

		/**
		 * direction 1 takes the peer id from msg.rid and the badge from msg.extraTag, while any
		 * other direction uses msg.sid and msg.wornBadge. operation becomes msgStatus, which the
		 * receive consumer later reads to choose between the added and removed notifications. A
		 * non-numeric msg.time makes Long.parseLong throw NumberFormatException out of the
		 * constructor; only the sex and gift-expiry parses are caught.
		 */
		public PureMsg(LetterMsg msg, int direction, int operation, int status) {
			msgType = 1;
			rawMsg = msg;
			baseMessage.msgText = msg.content;
			baseMessage.friendId = direction == 1 ? msg.rid : msg.sid;
			baseMessage.msgLocalTime = msg.localTime;
			baseMessage.msgOnlineTime = Long.parseLong(msg.time);
			baseMessage.type = msg.type;
			baseMessage.sendOrReceive = direction;
			baseMessage.extra = msg.extra;
			baseMessage.msgStatus = operation;
			baseMessage.version = msg.version;
			baseMessage.miniVersion = msg.miniversion;
			baseMessage.extra1 = msg.extra1;
			baseMessage.sendStatus = status;

			userInfo.userId = direction == 1 ? msg.rid : msg.sid;
			userInfo.userNickName = msg.uname;
			// A null or unparsable sex string becomes DataDef.INVALID_VALUE instead of failing the
			// whole message, since Integer.parseInt throws NumberFormatException for both.
			try {
				userInfo.userSex = Integer.parseInt(msg.sex);
			} catch (NumberFormatException e) {
				userInfo.userSex = DataDef.INVALID_VALUE;
			}
			userInfo.icon = msg.face;
			userInfo.verifyType = msg.verify;
			userInfo.followStatus = msg.relation;
			userInfo.level = msg.level;
			userInfo.lastMsg = msg.content;
			userInfo.lastMsgTime = Long.parseLong(msg.time);
			userInfo.userType = msgType;
			userInfo.lastMsgType = baseMessage.type;
			// Normalizes the flag to 0 or 1: a value of 1 stays 1, and anything else, for example
			// 2, becomes 0.
			userInfo.ridSendToSid = msg.ridSendToSid == 1 ? 1 : 0;
			userInfo.age = msg.age;
			userInfo.redDot = msg.redDot;
			userInfo.offOn = msg.offOn;
			userInfo.wornBadge = direction == 1 ? msg.extraTag : msg.wornBadge;
			userInfo.inbubble = msg.inBubble;
			userInfo.inviteFlag = msg.flags;
			// Only type 24 with direction 2 has its extra parsed as a gift message.
			// parseChatGiftMsg may return null, and a non-numeric expire is printed and leaves
			// lastGiftTime at its default.
			if (msg.type == 24 &&
					direction == 2) {
				MessageTools.ChatGiftMsg chatgiftMsg = MessageTools.parseChatGiftMsg(msg.extra);
				if (chatgiftMsg != null) {
					try {
						userInfo.lastGiftTime = Long.parseLong(chatgiftMsg.expire);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Builds an outgoing letter from SendLetterMessage with direction and msgStatus both fixed
		 * at 1, copying profile fields from oldUser, which must be non-null. lastMsg comes from
		 * oldUser rather than the new content, while lastMsgTime and lastMsgType come from the new
		 * message.
		 */
		@Deprecated
		public PureMsg(SendLetterMessage msg, UserInfo oldUser,
					   int status,
					   long localTime) {
			msgType = 1;
			baseMessage.friendId = msg.roomId;
			baseMessage.sendOrReceive = 1;
			baseMessage.msgStatus = 1;
			baseMessage.type = msg.type;
			baseMessage.msgText = msg.content;
			baseMessage.msgLocalTime = localTime;
			baseMessage.msgOnlineTime = msg.serverTime;
			baseMessage.sendStatus = status;
			baseMessage.version = msg.version;
			baseMessage.miniVersion = msg.miniVersion;
			baseMessage.extra1 = msg.extra1;
			userInfo.followStatus = oldUser.followStatus;
			userInfo.lastMsg = oldUser.lastMsg;
			userInfo.userId = oldUser.userId;
			userInfo.level = oldUser.level;
			userInfo.icon = oldUser.icon;
			userInfo.lastMsgTime = baseMessage.msgOnlineTime;
			userInfo.lastMsgType = baseMessage.type;

			userInfo.userNickName = oldUser.userNickName;
			userInfo.userSex = oldUser.userSex;
			userInfo.verifyType = oldUser.verifyType;
			userInfo.userType = msgType;
			userInfo.wornBadge = oldUser.wornBadge;
			userInfo.inbubble = oldUser.inbubble;
		}

		/**
		 * System messages use direction 2 and local time 0 and take their peer id from msg.sid.
		 * userInfo gets only id, time, type and userType, so its other fields keep their defaults.
		 * A non-numeric time throws from parseLong.
		 */
		public PureMsg(LetterSysMsgContent msg, int operation) {
			msgType = 2;
			baseMessage.friendId = msg.sid;
			baseMessage.type = msg.type;
			baseMessage.extra = msg.extra;
			baseMessage.msgStatus = operation;
			baseMessage.sendOrReceive = 2;
			baseMessage.msgLocalTime = 0;
			baseMessage.extra1 = msg.extra1;
			baseMessage.version = msg.version;
			baseMessage.miniVersion = msg.miniversion;
			baseMessage.msgOnlineTime = Long.parseLong(msg.time);
			baseMessage.msgText = msg.content;
			userInfo.userId = msg.sid;
			userInfo.lastMsgTime = baseMessage.msgOnlineTime;
			userInfo.lastMsgType = baseMessage.type;
			userInfo.userType = msgType;
		}

		/**
		 * userInfo is keyed by the group id, so the conversation entry is the group, while
		 * baseMessage.friendId holds the sender id. msgOnlineTime reuses the already parsed
		 * lastMsgTime, so msg.time is parsed only once.
		 */
		public PureMsg(GroupMsg msg, int operation, int direction, int status) {
			msgType = 4;
			rawMsg = msg;
			userInfo.userId = msg.gid;
			userInfo.lastMsg = msg.content;
			userInfo.lastMsgTime = Long.parseLong(msg.time);
			userInfo.userType = 4;
			userInfo.lastMsgType = msg.type;
			userInfo.wornBadge = msg.wornBadge;
			userInfo.inbubble = msg.inBubble;
			baseMessage.groupId = msg.gid;
			baseMessage.msgText = msg.content;
			baseMessage.friendId = msg.sid;
			baseMessage.msgLocalTime = msg.localTime;
			baseMessage.msgOnlineTime = userInfo.lastMsgTime;
			baseMessage.type = msg.type;
			baseMessage.extra = msg.extra;
			baseMessage.msgStatus = operation;
			baseMessage.version = msg.version;
			baseMessage.miniVersion = msg.miniversion;
			baseMessage.extra1 = msg.extra1;
			baseMessage.sendOrReceive = direction;
			baseMessage.sendStatus = status;
		}

		/**
		 * Builds a group notice (msgType 7) from plain values, which the receive consumer stores
		 * through GroupNoticeManager. userInfo carries only the group id, and rawMsg stays null.
		 */
		public PureMsg(String gid, String userId, int type, String content,
					   int operation, long serverTime) {
			msgType = 7;
			userInfo.userId = gid;
			baseMessage.groupId = gid;
			baseMessage.friendId = userId;
			baseMessage.type = type;
			baseMessage.msgText = content;
			baseMessage.msgStatus = operation;
			baseMessage.msgOnlineTime = serverTime;
		}

		/**
		 * Lets Android rebuild a PureMsg from a Parcel, as happens when it is read back out of an
		 * Intent extra.
		 */
		public static final Creator<PureMsg> CREATOR = new Creator<PureMsg>() {
			@Override
			public PureMsg createFromParcel(Parcel in) {
				return new PureMsg(in);
			}

			@Override
			public PureMsg[] newArray(int size) {
				return new PureMsg[size];
			}
		};

		/**
		 * Reads fields in the exact order writeToParcel writes them; changing one side without the
		 * other misaligns every later field. Any exception is caught and reported through
		 * BugReportUtil with whatever was read so far, and a debug log upload is posted to the
		 * background pool. The object is still returned, and fields not yet read keep their
		 * initializer values.
		 */
		protected PureMsg(Parcel in) {
			try {
				msgType = in.readInt();
				userInfo = (UserInfo) in.readParcelable(UserInfo.class.getClassLoader());
				baseMessage = in.readParcelable(BaseMessage.class.getClassLoader());
				// A rawMsg written as null reads back as null, as readParcelable returns null for
				// a null entry.
				rawMsg = in.readParcelable(BaseMsg.class.getClassLoader());
			} catch (Exception e) {
				e.printStackTrace();
				BugReportUtil.reportBug(2022, 1, "exception=" + e.getMessage() + ", userInfo=" + (userInfo!=null?userInfo.toString():"")
				+ ", baseMessage=" + (baseMessage!=null?baseMessage.toString():""));
				BackgroundThreadPool.post(new Runnable() {
					@Override
					public void run() {
						LogUploadUtils.INSTANCE.uploadDebugInfo();
					}
				});
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order defines the layout that the Parcel constructor reads back.
			dest.writeInt(msgType);
			dest.writeParcelable(userInfo, flags);
			dest.writeParcelable(baseMessage, flags);
			dest.writeParcelable(rawMsg, flags);
		}
	}

	/**
	 * Per-conversation unread summary that the job service returns in result bundles, read by
	 * queryMessageList, queryPage and queryPagedList.
	 */
	public static class UnReadMsgInfo implements Parcelable {
		public String userId;
		public int unreadCount;
		public int msgType;
		public long lastTime;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order userId, unreadCount, msgType, lastTime must match the Parcel
			// constructor below.
			dest.writeString(userId);
			dest.writeInt(unreadCount);
			dest.writeInt(msgType);
			dest.writeLong(lastTime);
		}

		public UnReadMsgInfo() {
		}

		protected UnReadMsgInfo(Parcel in) {
			userId = in.readString();
			unreadCount = in.readInt();
			msgType = in.readInt();
			lastTime = in.readLong();
		}

		public static final Creator<UnReadMsgInfo> CREATOR = new Creator<UnReadMsgInfo>() {
			@Override
			public UnReadMsgInfo createFromParcel(Parcel in) {
				return new UnReadMsgInfo(in);
			}

			@Override
			public UnReadMsgInfo[] newArray(int size) {
				return new UnReadMsgInfo[size];
			}
		};
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * controller to other threads.
	 */
	private volatile static DataController instance = null;
	/**
	 * The first call builds the controller, which also builds the consumer tasks. Concurrent first
	 * calls synchronize on the class, and the second null check keeps the instance single.
	 */
	public static DataController getInstance() {
		if (instance == null) {
			synchronized (DataController.class) {
				if (instance == null) {
					instance = new DataController();
				}
			}
		}
		return instance;
	}

	public Context context = null;

	/**
	 * Field initializers, including both consumer builders, run before this body, so
	 * initAsyncConsumer can use them. notifyRegistry is assigned before any task exists, so no
	 * consumer callback can see it null.
	 */
	private DataController() {
		context = ApplicationDelegate.getContext();
		notifyRegistry = new ArrayMap<>();
		initAsyncConsumer();
	}

	/**
	 * One builder serves both the receive and send tasks; each task's callback is assigned just
	 * before its build call.
	 */
	AsyncConsumerTask.Builder<PureMsg> msgBuilder = new AsyncConsumerTask.Builder<>();
	AsyncConsumerTask.Builder<ArrayList<PureMsg>> offlineMsgBuilder
			= new AsyncConsumerTask.Builder<>();
	AsyncConsumerTask receiveTask = null;
	AsyncConsumerTask sendTask = null;
	AsyncConsumerTask offlineTask = null;

	/**
	 * Builds the receive, send and offline tasks, each with the interval value 60000. Every build
	 * call directly follows the callback assignment for that task.
	 */
	private void initAsyncConsumer() {
		AsyncConsumerTask.Builder<PureMsg> receiveBuilder = msgBuilder.setInterval(
				60000);
		// Writes one PureMsg through the manager chosen by msgType; a msgType outside 1, 2, 4 and
		// 7 leaves flag false, so nothing is stored or announced. Listeners hear only after the
		// manager returns true. msgStatus 2 reports the user as added, msgStatus 1 with a non-null
		// userInfo reports it as removed, and any other status notifies nobody.
		receiveBuilder.callback = new AsyncConsumerTask.ConsumerCallback() {
			@Override
			public void consume(Object data) {
				PureMsg msg = (PureMsg) data;
				if (msg == null) {
					return;
				}
				LogHelper.d(DataUtil.TAG,
						DataUtil.pureMsgKey(msg) + " : onResolveMessageReceive.");
				if (msg != null) {
					boolean flag = false;
					if (msg.msgType == 2) {
						flag = SysMsgManager.getInstance().insertMsg(msg.baseMessage);
					} else if (msg.msgType == 1) {
						flag = MsgContentManager.getInstance().addMessage(msg.userInfo, msg.baseMessage);
					} else if (msg.msgType == 4) {
						flag = GroupMsgManager.getInstance().addGroupMsgAndRefreshUserInfo(msg);
					} else if (msg.msgType == 7) {
						flag = GroupNoticeManager.getInstance().insertNotice(msg.baseMessage);
					}
					if (flag) {
						if (msg.baseMessage.msgStatus == 2) {
							notifyUserAdded(msg.userInfo);
						} else if (msg.baseMessage.msgStatus == 1
								&& msg.userInfo != null) {
							notifyUserRemoved(msg.userInfo);
						}
					}
				}
			}
		};
		receiveTask = receiveBuilder.build();

		AsyncConsumerTask.Builder<PureMsg> sendBuilder = msgBuilder.setInterval(
				60000);
		sendBuilder.callback = new DataControllerMsgSendConsumer(this);
		sendTask = sendBuilder.build();

		AsyncConsumerTask.Builder<ArrayList<PureMsg>> offlineBuilder
				= offlineMsgBuilder.setInterval(60000);
		// Takes a whole batch of offline messages and logs each key. It then forwards the list as
		// one job-service request of type 18 under request_param. A null batch is dropped before
		// any Intent is built.
		offlineBuilder.callback = new AsyncConsumerTask.ConsumerCallback() {
			@Override
			public void consume(Object data) {
				ArrayList<PureMsg> msgs = (ArrayList<PureMsg>) data;
				if (msgs == null) {
					return;
				}
				if (msgs != null) {
					for (PureMsg msg : msgs) {
						LogHelper.d(DataUtil.TAG,
								DataUtil.pureMsgKey(msg) + " : onResolveOfflineMsg.");
					}
				}
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("request_param", msgs);
				intent.putExtra("request_type", 18);
				DataOperJobService.enqueue(context, intent);
			}
		};
		offlineTask = offlineBuilder.build();
	}

	/**
	 * The first registration of a listener wins: a later call for the same listener returns
	 * without replacing its topic list. A null topic list is stored as an empty list, which
	 * notifyRelationChanged treats as a subscription to every user.
	 */
	public final void registerNotify(DataOperateNotify notify, List<String> topns) {
		synchronized (notifyRegistry) {
			if (notifyRegistry.get(notify) != null) {
				return;
			}
			if (topns == null) {
				notifyRegistry.put(notify, new ArrayList<String>());
			} else {
				notifyRegistry.put(notify, topns);
			}
		}
	}

	/**
	 * A null listener is ignored, and removing one that was never registered changes nothing.
	 */
	public final void unregisterNotify(DataOperateNotify notify) {
		if (notify != null) {
			synchronized (notifyRegistry) {
				notifyRegistry.remove(notify);
			}
		}
	}

	/**
	 * Hands the message to the send task. If the task is null, the message is dropped without any
	 * signal to the caller.
	 */
	public final void enqueueSend(PureMsg msg) {
		if (sendTask != null) {
			sendTask.add(msg);
		}
	}

	/**
	 * Queues a message for the receive consumer, which stores it and notifies listeners later,
	 * when the task consumes it, not during this call.
	 */
	public final void enqueueReceive(PureMsg msg) {
		if (receiveTask != null) {
			receiveTask.add(msg);
		}
	}

	/**
	 * Listeners run while the registry lock is held, so a register or unregister call on another
	 * thread waits until every listener has returned. Null keys are skipped.
	 */
	private void notifyUserAdded(UserInfo userInfo) {
		synchronized (notifyRegistry) {
			for (DataOperateNotify notify : notifyRegistry.keySet()) {
				if (notify != null) {
					notify.onUserAdded(userInfo);
				}
			}
		}
	}

	/**
	 * Uses the same locking and null-skipping as notifyUserAdded, but calls onUserRemoved.
	 */
	private void notifyUserRemoved(UserInfo userInfo) {
		synchronized (notifyRegistry) {
			for (DataOperateNotify notify : notifyRegistry.keySet()) {
				if (notify != null) {
					notify.onUserRemoved(userInfo);
				}
			}
		}
	}

	/**
	 * Filters by topic. A listener with an empty topic list gets one call per entry in users. A
	 * listener with topics gets calls only for topics found in users. Example: topics [a, b] with
	 * users [b, c] give one call, for b. Topics [] with users [b, c] give calls for b and c.
	 */
	private void notifyRelationChanged(final List<String> users, final int relation) {
		synchronized (notifyRegistry) {
			for (DataOperateNotify notify : notifyRegistry.keySet()) {
				if (notify != null) {
					List<String> topns = notifyRegistry.get(notify);
					if (topns == null || topns.isEmpty()) {
						for (String user :
								users) {
							notify.onRelationChanged(user, relation);
						}
					}
					for (String topn : topns) {
						if (users.indexOf(topn) != -1) {
							notify.onRelationChanged(topn, relation);
						}
					}
				}
			}
		}
	}

	/**
	 * When CommonConflict.isDebug is set and exactly one user changed, a follow lookup runs whose
	 * result is only logged. The conversation table's follow status is updated before listeners
	 * are notified.
	 */
	public final void onUserRelationChanged(final List<String> users, int relation) {
		if (CommonConflict.isDebug) {
			if (users.size() == 1) {
				AccountActionUtil.queryFollowSdk(users.get(0),
						new AsyncActionCallback() {
							@Override
							public void onResult(int result, Object data) {
								if (result == 1) {
									AccountInfo info = (AccountInfo) data;
									LogHelper.d("DataController",
											String.format("queryAnchorInfo userId[%s] nickname[%s] follow[%d]",
													info.userId, info.nickname, info.relation));
								}
							}
						});
			}
		}
		LogHelper.d("DataController", "onUserRelationChanged");
		ConversationManager.getInstance().updateFollowStatusByUsers(users, relation);
		notifyRelationChanged(users, relation);
	}

	/**
	 * An empty or null userId returns at once, and the callback never fires. The ResultReceiver is
	 * built with a null Handler, so onReceiveResult runs on whichever thread sends the result.
	 * Result code 1 yields the parceled UserInfo, and any other code yields null. fromDb is echoed
	 * as the first callback argument.
	 */
	public final void queryUserInfo(final String userId, final int fromDb,
									final DataControllCb callback) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("request_param", userId);
		intent.putExtra("request_database", fromDb);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					UserInfo userInfo = resultData.getParcelable(
							"result_data");
					if (callback != null) {
						callback.onUserInfo(fromDb, userInfo, userId);
					}
				} else {
					if (callback != null) {
						callback.onUserInfo(fromDb, null, userId);
					}
				}
			}
		});
		intent.putExtra("request_type", 1);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * A null or empty id list answers synchronously on the caller's thread with a null list,
	 * without touching the job service.
	 */
	public final void queryMessageList(final int database, final ArrayList<String> ids,
									   final DataControllCb callback) {
		if (ids == null || ids.isEmpty()) {
			if (callback != null) {
				callback.onUnreadList(database, null);
			}
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("request_database", database);
		intent.putStringArrayListExtra("request_param", ids);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					ArrayList<UnReadMsgInfo> list = resultData.getParcelableArrayList(
							"result_data");
					if (callback != null) {
						callback.onUnreadList(database, list);
					}
				} else {
					if (callback != null) {
						callback.onUnreadList(database, null);
					}
				}
			}
		});
		intent.putExtra("request_type", 3);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Only result code 1 reaches the callback; a failure code produces no callback at all.
	 */
	@Deprecated
	public final void queryPage(int page, int offset, final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_page", page);
		intent.putExtra("request_offset", offset);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					ArrayList<UnReadMsgInfo> infos = resultData.getParcelableArrayList(
							"result_data");
					if (callback != null) {
						callback.onUnreadMsgs(infos);
					}
				}
			}
		});
		intent.putExtra("request_type", 22);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Uses the same paging extras as queryPage but request type 68 and onUnreadCounted. A failure
	 * code again produces no callback.
	 */
	public final void queryPagedList(int page, int offset, final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_page", page);
		intent.putExtra("request_offset", offset);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1) {
					ArrayList<UnReadMsgInfo> infos = resultData.getParcelableArrayList(
							"result_data");
					if (callback != null) {
						callback.onUnreadCounted(infos);
					}
				}
			}
		});
		intent.putExtra("request_type", 68);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Asks for unread counts with request_follow 0 and request_param 7. The direction passed to
	 * onCountsLoaded is whatever the result bundle holds under request_param, and Bundle.getInt
	 * returns 0 when that key is absent. Failure codes produce no callback.
	 */
	public final void queryUnreadCounts(final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_follow", 0);
		intent.putExtra("request_param", 7);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					int unreadCount = resultData.getInt("result_data");
					int direct = resultData.getInt("request_param");
					int follow = resultData.getInt("request_follow");
					if (callback != null) {
						callback.onCountsLoaded(unreadCount, direct);
					}
				}
			}
		});
		intent.putExtra("request_type", 4);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * On success every registered listener receives the postType and userList captured here, not
	 * values from the result bundle. The fan-out holds the registry lock like the other notify
	 * methods.
	 */
	public final void dispatchConversationUpdate(
			final int postType, final ArrayList<String> userList, Integer conversationType) {
		Intent intent = new Intent();
		intent.putExtra("request_userid", userList);
		intent.putExtra("request_param", postType);
		intent.putExtra("request_type", 5);
		intent.putExtra("request_conv_type", conversationType);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					synchronized (notifyRegistry) {
						for (DataOperateNotify notify : notifyRegistry.keySet()) {
							if (notify != null) {
								notify.onConversationChanged(postType, userList);
							}
						}
					}
				}
			}
		});
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Requests one page (request_page_num 1) of conversation users for the given follow value.
	 * follow is echoed as the first callback argument, and a failure code gives a null list.
	 */
	public final void queryUnreadMsgs(final int follow, int page, int offset,
									  final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_follow", follow);
		intent.putExtra("request_page", page);
		intent.putExtra("request_offset", offset);
		intent.putExtra("request_page_num", 1);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					ArrayList<UserInfo> users = resultData.getParcelableArrayList(
							"result_data");
					if (callback != null) {
						callback.onUserListLoaded(follow, users);
					}
				} else {
					if (callback != null) {
						callback.onUserListLoaded(follow, null);
					}
				}
			}
		});
		intent.putExtra("request_type", 6);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * callback is called without a null check on every path, so a null callback throws. A null or
	 * empty uid list answers synchronously with null. On success the bundle carries BaseMessage
	 * objects under result_data.
	 */
	public final void queryUserInfos(int follow, ArrayList<String> uids,
									 final DataControllCb callback) {
		if (uids == null || uids.isEmpty()) {
			callback.onBaseMessages(null);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("request_type", 36);
		intent.putExtra("request_userid", uids);
		intent.putExtra("request_param", follow);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1) {
					ArrayList<BaseMessage> msgs = resultData.getParcelableArrayList(
							"result_data");
					callback.onBaseMessages(msgs);
				} else {
					callback.onBaseMessages(null);
				}
			}
		});
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Result code 1 maps to followed and every other code to not followed, so an error reads the
	 * same as not following. An empty userId returns without any callback.
	 */
	public final void queryFollowState(String userId, final DataControllCb callback) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("request_userid", userId);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					if (callback != null) {
						callback.onFollowState(true);
					}
				} else {
					if (callback != null) {
						callback.onFollowState(false);
					}
				}
			}
		});
		intent.putExtra("request_type", 8);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Shares its extras with clearMsgContent; only the request type (9 here, 38 there) and the
	 * callback method differ.
	 */
	public final void setMsgContent(ArrayList<String> users, boolean conversation,
									final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_msg_content", conversation);
		intent.putExtra("request_param", users);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					if (callback != null) {
						callback.onFlagUpdated(true);
					}
				} else {
					if (callback != null) {
						callback.onFlagUpdated(false);
					}
				}
			}
		});
		intent.putExtra("request_type", 9);
		DataOperJobService.enqueue(context, intent);
	}

	public final void clearMsgContent(ArrayList<String> users, boolean conversation,
									  final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_msg_content", conversation);
		intent.putExtra("request_param", users);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					if (callback != null) {
						callback.onBoolResult(true);
					}
				} else {
					if (callback != null) {
						callback.onBoolResult(false);
					}
				}
			}
		});
		intent.putExtra("request_type", 38);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * No receiver is attached, so the caller learns nothing about the outcome.
	 */
	public final void deleteMessages(ArrayList<String> users) {
		Intent intent = new Intent();
		intent.putExtra("request_param", users);
		intent.putExtra("request_type", 34);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * The parceled MessageRecord is unpacked only when a callback exists. database is echoed as
	 * the first callback argument, and any code other than 1 gives null.
	 */
	public final void queryMessageRecord(final int database, String userId,
										 int page, int offset,
										 final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_database", database);
		intent.putExtra("request_param", userId);
		intent.putExtra("request_page", page);
		intent.putExtra("request_offset", offset);
		intent.putExtra("request_page_num", 1);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);

				if (resultCode == 1) {
					if (callback != null) {
						MessageRecord record = resultData.getParcelable("result_data");
						callback.onMessageRecord(database, record);
					}
				} else {
					if (callback != null) {
						callback.onMessageRecord(database, null);
					}
				}
			}
		});
		intent.putExtra("request_type", 20);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Requests the same record type as queryMessageRecord (request type 20), but with the page
	 * fixed at 30. The callback is held only through a WeakReference, which lets it be collected
	 * while the request is pending. DataControllerMessageRecordReceiver gets the database, userId
	 * and offset along with the reference.
	 */
	public final void queryMessageRecordWeak(final int database, String userId,
											 int offset,
											 final WeakReference<DataControllCb>
													 callback) {
		Intent intent = new Intent();
		intent.putExtra("request_database", database);
		intent.putExtra("request_param", userId);
		intent.putExtra("request_page", 30);
		intent.putExtra("request_offset", offset);
		intent.putExtra("request_page_num", 1);
		intent.putExtra("result_call_back", new DataControllerMessageRecordReceiver(this, callback, database, userId, offset));
		intent.putExtra("request_type", 20);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Sends action, sender, time, content and group id as one request of type 21. The attached
	 * receiver only passes results to the base ResultReceiver.
	 */
	public final void addGroupMessage(
			int action, String groupId, String userId, long msgTime, String content,
			final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_param", action);
		intent.putExtra("request_userid", userId);
		intent.putExtra("request_msg_time", msgTime);
		intent.putExtra("request_msg_content", content);
		intent.putExtra("request_gid", groupId);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
			}
		});
		intent.putExtra("request_type", 21);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * status goes under request_param and content under request_msg_content. The three time values
	 * travel under result_time, time_online and result_local_time, which the receiving side must
	 * read under the same keys.
	 */
	public final void updateMsgState(int database, String userId,
									 long time, long onlineTime,
									 long localTime, String content,
									 int status, final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_database", database);
		intent.putExtra("result_local_time", localTime);
		intent.putExtra("time_online", onlineTime);
		intent.putExtra("request_userid", userId);
		intent.putExtra("result_time", time);
		intent.putExtra("request_param", status);
		intent.putExtra("request_msg_content", content);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					int nums = resultData.getInt("result_data");
				}
			}
		});
		intent.putExtra("request_type", 23);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Runs synchronously against MsgContentManager. The array holds a flag in slot 0 and a time in
	 * slot 1: unless the flag is 1, the time is cached for userId, and slot 1 is returned either
	 * way. Example: {0, 1500} caches and returns 1500, while {1, 1500} returns 1500 without
	 * caching.
	 */
	public static long saveMsgContent(String userId) {
		MsgContentManager manager = MsgContentManager.getInstance();
		long[] result = manager.getLastDisplayTimes(userId);
		if (result[0] != 1L) {
			manager.cacheLastOnlineTime(userId, result[1]);
		}
		return result[1];
	}

	/**
	 * Delegates straight to SysMsgManager, with no caching step unlike the letter and group
	 * variants.
	 */
	public static long saveSysMsg(String userId) {
		SysMsgManager manager = SysMsgManager.getInstance();
		return manager.getLastDisplayTime(userId);
	}

	/**
	 * Applies the same slot rule as saveMsgContent to a group id: slot 1 is stored with
	 * setLastDisplayOnlineTime unless slot 0 is 1, and slot 1 is returned.
	 */
	public static long saveGroupMsg(String gid) {
		GroupMsgManager manager = GroupMsgManager.getInstance();
		long[] result = manager.getLastRecordDisplayOnlineTime(gid);
		if (result[0] != 1L) {
			manager.setLastDisplayOnlineTime(gid, result[1]);
		}
		return result[1];
	}

	/**
	 * msg must be non-null, since its type and sid are read at once. Any non-null result bundle
	 * reaches the callback whatever the result code, and a missing result_data reads as false.
	 */
	public final void queryMsgFlag(LetterMsg msg, final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 32);
		intent.putExtra("result_msg_type", msg.type);
		intent.putExtra("request_userid", msg.sid);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultData != null) {
					boolean flag = resultData.getBoolean("result_data");
					if (callback != null) {
						callback.onMsgFlagged(flag);
					}
				}
			}
		});
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * callback must be non-null, because both branches call it directly.
	 */
	public final void queryBaseMessage(final int database, final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("request_database", database);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1) {
					final BaseMessage message = resultData.getParcelable("result_data");
					callback.onBaseMessage(database, message);
				} else {
					callback.onBaseMessage(database, null);
				}
			}
		});
		intent.putExtra("request_type", 37);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * The request_msg_content key carries a boolean here, while other requests put a String under
	 * the same key.
	 */
	public final void updateUserInfos(ArrayList<UserInfo> infos, boolean isStartup) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 39);
		intent.putParcelableArrayListExtra("request_param", infos);
		intent.putExtra("request_msg_content", isStartup);
		DataOperJobService.enqueue(context, intent);
	}

	public final void updateGroupParam(@NonNull String gid, @NonNull String param) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 40);
		intent.putExtra("request_gid", gid);
		intent.putExtra("request_param", param);
		DataOperJobService.enqueue(context, intent);
	}

	public final void removeGroup(@NonNull String gid) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 41);
		intent.putExtra("request_gid", gid);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * operators goes under request_userid, the op code under request_param, resultUserId under
	 * result_userid, and localTime under time_online.
	 */
	public final void sendGroupSysMsg(String groupId, String operators, int op,
									  String resultUserId, int type,
									  String content, long localTime) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 48);
		intent.putExtra("request_gid", groupId);
		intent.putExtra("request_userid", operators);
		intent.putExtra("request_param", op);
		intent.putExtra("result_msg_type", type);
		intent.putExtra("result_userid", resultUserId);
		intent.putExtra("request_msg_content", content);
		intent.putExtra("time_online", localTime);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Sends the string packed by GroupDetailBo rather than the object itself, so detail must be
	 * non-null.
	 */
	public final void updateGroupDetail(GroupDetailBo detail) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 49);
		intent.putExtra("request_param", detail.packExtraInfo());
		DataOperJobService.enqueue(context, intent);
	}

	public final void syncUserFlag(String userId) {
		Intent intent = new Intent();
		intent.putExtra("request_param", userId);
		intent.putExtra("request_type", 53);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * A null callback still sends the request, and the result is then dropped. Non-1 codes give a
	 * null list.
	 */
	public final void queryConversations(final DataControllCb callback) {
		Intent intent = new Intent();
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (callback != null) {
					if (resultCode == 1) {
						ArrayList<UserInfo> infos = resultData.getParcelableArrayList(
								"result_data");
						callback.onConversationList(infos);
					} else {
						callback.onConversationList(null);
					}
				}
			}
		});
		intent.putExtra("request_type", 55);
		DataOperJobService.enqueue(context, intent);
	}

	public final void updateUserInfo(UserInfo userInfo) {
		Intent intent = new Intent();
		intent.putExtra("request_type", 56);
		intent.putExtra("request_param", userInfo);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Unlike most methods here, this runs synchronously on the caller's thread by calling
	 * AccountDataManager directly.
	 */
	public static void removeAccounts(List<String> ids) {
		AccountDataManager.getInstance().resetFollowStatus(ids);
	}

	/**
	 * A null id list returns with no callback, but an empty list is still sent to the job service.
	 */
	public final void queryUserAccounts(ArrayList<String> ids, final DataControllCb callback) {
		if (ids == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("request_param", ids);
		intent.putExtra("request_type", 67);
		intent.putExtra("result_call_back", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (callback != null) {
					if (resultCode == 1) {
						ArrayList<UserInfo> infos = resultData.getParcelableArrayList(
								"result_data");
						callback.onUserAccounts(infos);
					} else {
						callback.onUserAccounts(null);
					}
				}
			}
		});
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Generic entry point: the caller supplies both the request type and the Parcelable payload,
	 * and no receiver is attached.
	 */
	public final void sendRequest(Parcelable data, int type) {
		Intent intent = new Intent();
		intent.putExtra("request_param", data);
		intent.putExtra("request_type", type);
		DataOperJobService.enqueue(context, intent);
	}

	/**
	 * Fixes request_database to 1 and puts the value 2 under result_data, a key that other methods
	 * only read from result bundles. rid, localTime and extra come from msg.
	 */
	public final void sendBaseMsg(BaseMsg msg) {
		Intent intent = new Intent();
		intent.putExtra("request_database", 1);
		intent.putExtra("request_userid", msg.rid);
		intent.putExtra("result_time", msg.localTime);
		intent.putExtra("request_param", msg.extra);
		intent.putExtra("result_data", 2);
		intent.putExtra("request_type", 70);
		DataOperJobService.enqueue(context, intent);
	}

	// Logs a message queued for sending and hands it to the job service.
	static void enqueueMessageSend(DataController controller, PureMsg msg) {
		// The whole PureMsg is the request_param payload for request type 16, so
		// PureMsg.writeToParcel defines what the job service receives.
		LogHelper.d(DataUtil.TAG, DataUtil.pureMsgKey(msg) + " : onResolveMessageSend.");
		Intent intent = new Intent();
		intent.putExtra("request_param", msg);
		intent.putExtra("request_type", 16);
		DataOperJobService.enqueue(controller.context, intent);
	}

	// Tells every registered listener that a user was updated.
	static void notifyUserUpdated(DataController controller, UserInfo userInfo) {
		// Holds the same registry lock as the other fan-out methods, so listeners are called one
		// notification at a time.
		synchronized (controller.notifyRegistry) {
			for (DataOperateNotify notify : controller.notifyRegistry.keySet()) {
				if (notify != null) {
					notify.onUserUpdated(userInfo);
				}
			}
		}
	}

	/**
	 * Every method is called while the registry lock is held, on whichever thread runs the
	 * consumer task or result receiver. A slow implementation therefore delays registration and
	 * other notifications.
	 */
	public interface DataOperateNotify {
		void onRelationChanged(String userId, int relation);

		void onConversationChanged(int postType, ArrayList<String> userList);

		void onUserAdded(UserInfo userInfo);

		void onUserRemoved(UserInfo userInfo);

		void onUserUpdated(UserInfo userInfo);
	}

	/**
	 * Empty defaults let callers override only the methods for the queries they make. In
	 * onBaseMessage, onMessageRecord, onUserInfo and onUnreadList, the first int receives the
	 * database value the query was made with. In onUserListLoaded, count receives the follow
	 * value.
	 */
	public static abstract class DataControllCb {
		public void onCountsLoaded(int unread, int direction) {
		}

		public void onUsersLoaded(int count, int direction, ArrayList<UserInfo> list) {
		}

		public void onBaseMessage(int error, BaseMessage msg) {
		}

		public void onMessageRecord(int error, MessageRecord orig) {
		}

		public void onUserInfo(int error, UserInfo info, String userId) {
		}

		public void onUnreadList(int error, List<UnReadMsgInfo> unreads) {
		}

		public void onUsersByKey(String key, ArrayList<UserInfo> list) {
		}

		public void onUnreadMsgs(List<UnReadMsgInfo> infos) {
		}

		public void onBoolResult(boolean flag) {
		}

		public void onUserAccounts(ArrayList<UserInfo> infos) {
		}

		public void onUserListLoaded(int count, List<UserInfo> userInfos) {
		}

		public void onUsersByName(String name, ArrayList<UserInfo> infos) {
		}

		public void onUnreadCounted(List<UnReadMsgInfo> infos) {
		}

		public void onFlagUpdated(boolean flag) {
		}

		public void onConversationList(ArrayList<UserInfo> list) {
		}

		public void onBaseMessages(List<BaseMessage> msgs) {
		}

		public void onFollowState(boolean followed) {
		}

		public void onMessagesLoaded(List<BaseMessage> msgs) {
		}

		public void onMsgFlagged(boolean result) {
		}
	}
}
