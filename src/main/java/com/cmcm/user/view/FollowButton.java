/*
 * A follow toggle button: one inflated layout holding an icon and a label, restyled for the page
 * it sits on. The layout's tag holds the current status, and the click handler reads that tag. For
 * some page types a click flips the status locally through setFollowStatus before the listener
 * hears of it. Call setPageType before setFollowStatus, because setFollowStatus picks its
 * drawables by the page type.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

public class FollowButton extends LinearLayout{

	public static enum FollowStatus{
		FOLLOWING,
		NOT_FOLLOW
	}

	public static enum PageType{
		ANCHOR_PAGE,
		ANCHOR_CARD,
		AUDIENCE_HOST_CARD,
		LETTER_CHAT,
		RECOMMEND_CARD
	}

	public static interface OnFollowButtonListener{
		//点击事件
		public void onFollowClick();
		//状态
		public void onStatusChanged();
	}

	/**
	 * Its tag always mirrors the last status set, and the click handler reads that tag rather than
	 * the followStatus field.
	 */
	private View followLayout = null;

	private ImageView followIcon = null;

	private TextView followText = null;

	private FollowStatus followStatus = FollowStatus.NOT_FOLLOW;

	private PageType pageType = PageType.ANCHOR_PAGE;

	private OnFollowButtonListener listener = null;

	private Context context = null;

	/**
	 * Called from every constructor, after context is stored, because LayoutInflater needs it.
	 */
	private void initView(){
		// layout
		followLayout = LayoutInflater.from(context).inflate(R.layout.layout_follow, null);
		// The layout is inflated without a parent, so its root layout attributes are dropped and
		// addView applies default params until setPageType sets explicit ones.
		followLayout.setTag(FollowStatus.NOT_FOLLOW);
		followIcon = (ImageView) followLayout.findViewById(R.id.img_follow);
		followIcon.setTag(FollowStatus.NOT_FOLLOW);
		followIcon.setImageResource(R.drawable.follow_new);
		followText = (TextView) followLayout.findViewById(R.id.txt_follow_status);
		followText.setTag(FollowStatus.NOT_FOLLOW);
		followText.setText(R.string.anchor_follow);
		followText.setTextColor(Color.parseColor("#99FFFFFF"));

		addView(followLayout);

		// 按钮
		followLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// On card pages the button does not toggle itself, so the owner must call
				// setFollowStatus once the follow really succeeds. On other pages the status flips
				// at once, and setFollowStatus fires onStatusChanged before onFollowClick runs
				// below.
				if(pageType != PageType.ANCHOR_CARD && pageType != PageType.AUDIENCE_HOST_CARD){
					if(followLayout != null && followLayout.getTag() instanceof FollowStatus && followLayout.getTag() == FollowStatus.NOT_FOLLOW) {
						setFollowStatus(FollowStatus.FOLLOWING);
					} else {
						setFollowStatus(FollowStatus.NOT_FOLLOW);
					}
				}
				// onFollowClick is skipped only on AUDIENCE_HOST_CARD while the tag reads
				// FOLLOWING, when the button shows the fans group entry instead of follow.
				if(listener != null){
					//AUDIENCE_HOST_CARD 关注中的状态，不再回调点击事件
					if(pageType != PageType.AUDIENCE_HOST_CARD || followLayout == null
							|| !(followLayout.getTag() instanceof FollowStatus) || followLayout.getTag() != FollowStatus.FOLLOWING){
						listener.onFollowClick();
					}
				}
			}
		});
	}

	public FollowButton(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	// 设置样式
	public void setPageType(PageType pageType){
		// It sets the not-followed background without checking the current status, so calling it
		// after setFollowStatus(FOLLOWING) loses the following background.
		this.pageType = pageType;

		// Page and chat-style types get a 36dp-high button with a 104dp minimum width and 14sp
		// text; the two card types get 40dp, 125dp and 16sp.
		if(pageType == PageType.ANCHOR_PAGE  || pageType == PageType.LETTER_CHAT || pageType == PageType.RECOMMEND_CARD){
			followLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(36.0F)));
			followLayout.setMinimumWidth(DimenUtils.dpToPx(104.0F));
			followLayout.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_page);
			followText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if(pageType == PageType.ANCHOR_CARD || pageType == PageType.AUDIENCE_HOST_CARD){
			followLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(40.0F)));
			followLayout.setMinimumWidth(DimenUtils.dpToPx(125.0F));
			followLayout.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_dialog);
			followText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

	/**
	 * It updates the tags, the icon, the text and the colours together, so the next click reads a
	 * consistent state. A null status matches neither branch and changes no views, but
	 * onStatusChanged still fires.
	 */
	public void setFollowStatus(FollowStatus followStatus){
		this.followStatus = followStatus;

		if(followStatus == FollowStatus.NOT_FOLLOW){
			followLayout.setTag(FollowStatus.NOT_FOLLOW);

			if(pageType == PageType.ANCHOR_PAGE){ // 主播详情页
				followLayout.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_page);

			} else if(pageType == PageType.ANCHOR_CARD || pageType == PageType.AUDIENCE_HOST_CARD || pageType == PageType.LETTER_CHAT || pageType == PageType.RECOMMEND_CARD){ // 主播卡片
				followLayout.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_dialog);
			}

			followIcon.setTag(FollowStatus.NOT_FOLLOW);
			followIcon.setImageResource(R.drawable.follow_new);
			followIcon.setAlpha(1F);
			followText.setTag(FollowStatus.NOT_FOLLOW);
			followText.setText(R.string.anchor_follow);
			followText.setTextColor(Color.parseColor("#FFFFFFFF"));

		} else if(followStatus == FollowStatus.FOLLOWING){
			followLayout.setTag(FollowStatus.FOLLOWING);

			// On AUDIENCE_HOST_CARD a followed host turns the button into a fans group entry,
			// keeping the not-followed background and full alpha.
			if(pageType == PageType.AUDIENCE_HOST_CARD){
				followIcon.setAlpha(1F);
				followText.setTextColor(Color.parseColor("#FFFFFFFF"));
				followLayout.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_dialog);

				//关注后显示fansgroup入口
				followIcon.setTag(FollowStatus.FOLLOWING); //也置为关注状态
				followIcon.setImageResource(R.drawable.fansgroup_entry_white);
				followText.setTag(FollowStatus.FOLLOWING);//也置为关注状态
				followText.setText(R.string.fansgroup_entry);
			} else { //正常
				if(pageType == PageType.ANCHOR_PAGE){ // 主播详情页
					followIcon.setAlpha(0.6F);
					followText.setTextColor(Color.parseColor("#99FFFFFF"));
					followLayout.setBackgroundResource(R.drawable.bg_btn_following_anchor_page);

				} else if(pageType == PageType.ANCHOR_CARD || pageType == PageType.LETTER_CHAT || pageType == PageType.RECOMMEND_CARD){ // 主播卡片
					followIcon.setAlpha(1F);
					followText.setTextColor(Color.parseColor("#FFFFFFFF"));
					followLayout.setBackgroundResource(R.drawable.bg_btn_following_anchor_dialog);
				}
				followIcon.setTag(FollowStatus.FOLLOWING);
				followIcon.setImageResource(R.drawable.icon_following);
				followText.setTag(FollowStatus.FOLLOWING);
				followText.setText(R.string.following);
			}
		}

		// This fires for every call, including the one the click handler makes, and even when the
		// status is unchanged.
		if(listener != null){
			listener.onStatusChanged();
		}
	}

	public void setOnFollowButtonListener(OnFollowButtonListener listener){
		this.listener = listener;
	}

}
