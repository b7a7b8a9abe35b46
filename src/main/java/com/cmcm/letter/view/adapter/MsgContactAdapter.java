/*
 * Feeds a RecyclerView one flat list that mixes letter headers (LetterItemData) and contacts
 * (AnchorFriend), and each item's class picks its row layout. addLetters seeds headers A to Z and
 * "#", addContacts puts each contact just before the header after its first letter, and
 * removeEmptyLetters then drops headers left with nothing under them; setContacts instead builds a
 * plain list with no headers. The public keyword field drives highlighting of nickname text during
 * binding, and inviteMode shows the invite button and changes what a row click reports and passes
 * to the chat screen.
 */
package com.cmcm.letter.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.letter.util.HanziToPinyin;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.fragment.InviteMemberFragment;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MsgContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Static description of the row listener's onClick, built once in the static block and handed
	 * to the analytics aspect on each click.
	 */
	private static final JoinPoint.StaticPart itemClickJoinPoint;

	static {
		Factory factory = new Factory("MsgContactAdapter.java", MsgContactAdapter.class);
		itemClickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.MsgContactAdapter$1",
						"android.view.View", "v", "", "void"), 177);
	}

	public List<Object> items;
	private LayoutInflater inflater;
	private Context context;
	public String keyword;
	private boolean inviteMode;

	/**
	 * Turns invite mode on; the byte argument only selects this overload and its value is never
	 * read.
	 */
	public MsgContactAdapter(Context context, byte inviteMode) {
		this(context);
		this.inviteMode = true;
	}

	public MsgContactAdapter(Context context) {
		items = new ArrayList<>();
		keyword = "";
		inviteMode = false;

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	final class LetterViewHolder extends RecyclerView.ViewHolder {
		TextView letterView;
		View rootView;

		public LetterViewHolder(View rootView) {
			super(rootView);
			this.letterView = (TextView) rootView.findViewById(R.id.msg_contact_txt);
			this.rootView = rootView;
		}
	}

	public class UserViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		RoundImageView avatarView;
		View dividerView;
		View itemView;

		public UserViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.msg_contact_username);
			avatarView = (RoundImageView) itemView.findViewById(R.id.msg_contact_img);
			dividerView = itemView.findViewById(R.id.msg_contact_line);
			this.itemView = itemView;
		}
	}

	/**
	 * Appends 27 headers, A through Z then "#", in that order, without notifying the adapter;
	 * addContacts depends on this order to place each contact before the next letter's header.
	 */
	public final void addLetters() {
		for (char i = 'A'; i <= 'Z'; ++i) {
			items.add(new LetterItemData(String.valueOf(i)));
		}
		items.add(new LetterItemData("#"));
	}

	/**
	 * Clears the highlight keyword and inserts contacts without notifying the adapter; a contact
	 * that contains() already finds is skipped. Only when the nickname's first character yields a
	 * pinyin token whose type is not 3 and is not an ASCII digit is the contact placed inside a
	 * letter group; otherwise, and for empty nicknames or no tokens, it is appended at the end,
	 * after the "#" header.
	 */
	public final void addContacts(List<AnchorFriend> newContacts) {
		keyword = "";

		for (int i = 0; i < newContacts.size(); ++i) {
			if (items.contains(newContacts.get(i))) {
				continue;
			}

			if (newContacts.get(i).accountInfo.nickname.length() > 0) {
				String item = newContacts.get(i).accountInfo.nickname.substring(0, 1).toUpperCase();
				if (HanziToPinyin.getInstance().toTokens(item).size() > 0) {
					HanziToPinyin.Token first = (HanziToPinyin.Token) HanziToPinyin.getInstance().toTokens(item).get(0);
					if (first.type != 3 && !isDigit(item.charAt(0))) {
						char letter;
						String pinyin = first.pinyin;
						// A pinyin starting with Z goes before "#", the header after Z. Otherwise,
						// e.g. pinyin "LI" gives 'L' + 1 = 'M', so the contact lands just above
						// the M header, at the end of the L group; if no such header exists it is
						// appended.
						if(pinyin.substring(0, 1).equals("Z")) {
							letter = '#';
						} else {
							letter = (char) (pinyin.charAt(0) + 1);
						}
						// insert before the header of the following letter
						int pos = items.indexOf(new LetterItemData(String.valueOf(letter)));
						if (pos != -1) {
							items.add(pos, newContacts.get(i));
						} else {
							items.add(newContacts.get(i));
						}
					} else {
						items.add(newContacts.get(i));
					}
				} else {
					items.add(newContacts.get(i));
				}
			} else {
				items.add(newContacts.get(i));
			}
		}
	}

	private static boolean isDigit(char c) {
		return ('0' <= c && c <= '9');
	}

	public final void clear() {
		items.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces all items with the contacts in input order, dropping later duplicates found by
	 * contains(); no headers are added, so every row binds as a contact.
	 */
	public final void setContacts(List<AnchorFriend> contacts) {
		items.clear();
		for (int i = 0; i < contacts.size(); ++i) {
			if (!items.contains(contacts.get(i))) {
				items.add(contacts.get(i));
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		// Type 1 is a header and 2 a contact, matching getItemViewType; the invite button's
		// visibility is set only here, when the row is created, and bind never changes it.
		if(viewType == 1) {
			View itemView = inflater.inflate(R.layout.item_msg_contact_txt, null);
			holder = new LetterViewHolder(itemView);
		} else if (viewType == 2) {
			View itemView = inflater.inflate(R.layout.item_msg_contact_user, null);
			itemView.findViewById(R.id.btn_invite).setVisibility(inviteMode ?
					View.VISIBLE : View.GONE);
			holder = new UserViewHolder(itemView);
		}

		return holder;
	}

	public interface SearchCallBack {
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof LetterViewHolder) {
			LetterViewHolder letterHolder = (LetterViewHolder) holder;

			LetterItemData item = (LetterItemData) items.get(position);
			letterHolder.letterView.setText(item.text);

			ViewGroup.LayoutParams rootParams = letterHolder.rootView.getLayoutParams();
			// Rows are stretched to the screen width; a header whose visible flag is false gets
			// height 0, so it stays in the list but takes no space.
			if(rootParams == null) {
				rootParams = new ViewGroup.LayoutParams(DimenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				rootParams.width = DimenUtils.getScreenWidth();
			}
			rootParams.height = item.visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
			letterHolder.rootView.setLayoutParams(rootParams);
		} else if (holder instanceof UserViewHolder) {
			UserViewHolder userHolder = (UserViewHolder) holder;

			final AnchorFriend friend = (AnchorFriend) items.get(position);
			if (!TextUtils.isEmpty(keyword)) {
				// 查找关键字，高亮显示
				SpannableString spannableString = new SpannableString(friend.accountInfo.nickname);
				// Every case-insensitive occurrence of keyword is colored, overlaps included. For
				// nickname "Abcab" and keyword "ab", i runs 0..3 and spans cover 0–2 and 3–5; a
				// keyword longer than the nickname gives no iterations.
				for (int i = 0; i < friend.accountInfo.nickname.toLowerCase().length() - keyword.length() + 1; i++) {
					String sub = friend.accountInfo.nickname.toLowerCase().substring(i, i + keyword.length());
					if (sub.equals(keyword.toLowerCase())) {
						spannableString.setSpan(new ForegroundColorSpan(context
										.getResources().getColor(R.color.ff42ff)),
								i, i + keyword.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				userHolder.nameView.setText(spannableString);
			} else {
				userHolder.nameView.setText(friend.accountInfo.nickname);
			}

			userHolder.avatarView.loadImage(friend.accountInfo.face, R.drawable.default_icon);
			userHolder.avatarView.setVirefiedImg(friend.accountInfo.wornBadge);
			userHolder.avatarView.setLabelSize(DimenUtils.dp2px(16.0F), DimenUtils.dp2px(16.0F));

			ViewGroup.LayoutParams itemParams = userHolder.itemView.getLayoutParams();
			if (itemParams == null) {
				itemParams = new ViewGroup.LayoutParams
						(DimenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			itemParams.width = DimenUtils.getScreenWidth();
			userHolder.itemView.setLayoutParams(itemParams);

			// The divider is hidden under the last row and under a contact followed by a header,
			// so it only separates two adjacent contacts.
			if(position + 1 == items.size() || !(items.get(position + 1) instanceof AnchorFriend)) {
				userHolder.dividerView.setVisibility(View.GONE);
			} else {
				userHolder.dividerView.setVisibility(View.VISIBLE);
			}

			userHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The click body runs in the inner try so the analytics aspect is still
						// called in finally when the body throws.
						JoinPoint joinPoint = Factory.makeJP(itemClickJoinPoint, this, this, view);
						try {
							if (inviteMode) {
								GameMatchReporter.report((byte) 7, 1, "0");
							}

							// context must be an Activity for this cast; invite mode also changes
							// the last argument from 0 to 6.
							LetterChatAct.start((Activity) context, 0,
									InviteMemberFragment.toUserInfo(friend),
									inviteMode ? 6 : 0);
						} finally {
							ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
						}
					} catch (Throwable throwable) {
						throw rethrow(throwable);
					}
				}

				@SuppressWarnings("unchecked")
				private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
					throw (T) thrown;
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		if(items.get(position) instanceof LetterItemData) {
			return 1;
		} else if (items.get(position) instanceof AnchorFriend) {
			return 2;
		} else {
			return 3;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static final class LetterItemData {
		public String text;
		public boolean visible;

		public LetterItemData(String text) {
			this.text = text;
			visible = true;
		}

		@Override
		public final boolean equals(Object o) {
			// Headers are equal by text, to another header or to a plain String, which lets
			// indexOf(new LetterItemData("M")) find the existing M header.
			if (o instanceof LetterItemData) {
				return ((LetterItemData) o).text.equals(text);
			} else if (o instanceof String) {
				return ((String) o).equals(text);
			} else {
				return false;
			}
		}
	}

	/***
	 *  去除没有联系人的字母
	 */
	public final void removeEmptyLetters() {
		// A header directly followed by another header has no contacts and is removed; i steps
		// back so the item shifted into i is checked again. E.g. [A, B, friend, C] becomes [B,
		// friend, C] here and the trailing C is removed below, leaving [B, friend].
		for(int i = 0; i < items.size() - 1; ++i) {
			if (items.get(i) instanceof LetterItemData && items.get(i + 1) instanceof LetterItemData) {
				items.remove(i);
				--i;
			}
		}
		if(items.get(items.size() - 1) instanceof LetterItemData) {
			items.remove(items.size() - 1);
		}

		this.notifyDataSetChanged();
	}
}
