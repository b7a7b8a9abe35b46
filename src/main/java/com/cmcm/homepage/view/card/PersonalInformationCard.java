/*
 * Renders a profile card from a CardDataBO whose data is an Information, which bundles an
 * AccountInfo, a group list and a VideoDataInfo. createViewHolder or createItemView inflate the
 * layout, the holder stores itself as the view's tag, and bindCard reads that tag back to fill
 * each section. Each section is shown or hidden through the has* helpers, and a divider line is
 * shown only when a later section is visible. Badge names and fan-group avatars are requested once
 * per card instance into fields, then drawn both right after binding and again when the posted
 * callbacks fill those fields.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.chat.MyFamAct;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.CommonRequestListener;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.AnchorGroupListAdapter;
import com.cmcm.user.badge.activity.BadgeWallActivity;
import com.cmcm.user.badge.msg.BadgeMsgs;
import com.cmcm.user.fansgroup.FansGroupInfoActivity;
import com.cmcm.user.fansgroup.FansGroupManageActivity;
import com.cmcm.user.fansgroup.FansGroupUtils;
import com.cmcm.user.fansgroup.model.FansGroupInfo;
import com.cmcm.user.fansgroup.model.FansInfo;
import com.cmcm.user.hostTag.modle.TagModel;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.LogUtils;
import com.cmcm.view.FlowTagLayout;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PersonalInformationCard extends BaseCard {
    /**
     * Public and mutable, so any caller may read or change it; this class never reads it.
     */
    public int cardType = 1;

    /**
     * Avatar keys of up to three fans, in display order. It stays null until the first
     * loadFansGroup call, and the request-once guard depends on that null.
     */
    ArrayList<String> fansGroupNames;
    private int lastIndex = 0;
    /**
     * Badge image names from the badge request. It is null until the first loadBadges call and an
     * empty list while that request is pending.
     */
    private ArrayList<String> badgeNames;

    /**
     * Package-private, so instances can only be created from this package.
     */
    PersonalInformationCard() {}

    /**
     * RecyclerView path: inflates the layout without attaching it. The holder constructor sets the
     * plain view tag that bindCard later reads.
     */
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final Context context, String parameters) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_anchor_information, parent, false);
        // Keyed under card_id so this card can be found from the view. It does not disturb the
        // untagged slot the holder uses.
        view.setTag(R.id.card_id,this);
        return new PersonalInformationCardHolder(view);
    }


    /**
     * Silently skips a null holder, a null item view, a null context or a position outside the
     * current HOME_PAGE card list for these parameters.
     */
    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final Context context, String parameters) {
        if (viewHolder == null || viewHolder.itemView == null || context == null)
            return;

        // Last valid index. With 5 cards count is 4, so only positions 0 to 4 go through, and an
        // empty list gives -1, which rejects every position.
        int count = (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, parameters).size() - 1);
        if (position < 0 || position > count)
            return;

        CardDataBO cardDataObject = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, parameters).get(position);
        bindCard(viewHolder.itemView, cardDataObject, context);
    }

    /**
     * ListView-style path: reuses convertView only when its tag is already this card's holder.
     * Otherwise it inflates a fresh view, whose holder constructor also tags it.
     */
    @Override
    public final View createItemView(int position, View convertView, String parameters, final Context context) {
        PersonalInformationCardHolder mViewHolder;
        final View view;
        // A null convertView gives a null tag, which fails the instanceof test and leads to
        // inflation.
        Object tag = convertView==null?null:convertView.getTag();
        if (tag instanceof PersonalInformationCardHolder){
            mViewHolder = (PersonalInformationCardHolder) convertView.getTag();
            view = convertView;
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_anchor_information, null);
            mViewHolder = new PersonalInformationCardHolder(view);
            view.setTag(mViewHolder);
        }

        // Unlike bindViewHolder, there is no bounds check here, so position must index the
        // HOME_PAGE card list for these parameters.
        CardDataBO cardDataObject = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, parameters).get(position);
        bindCard(view, cardDataObject, context);
        // Stored into the cardData field of BaseCard, so the card keeps the data it last produced
        // a view for.
        cardData = cardDataObject;
        return view;
    }

    /**
     * Fills every section of the item view from cardDataObject.data, which must be an Information
     * or null. The click listeners capture information and context, so each click uses the data
     * from the latest bind.
     */
    private void bindCard(View parent, final CardDataBO cardDataObject, final Context context) {

        // Relies on the holder constructor having set the view's plain tag to the holder. A view
        // without that tag is left untouched.
        PersonalInformationCardHolder viewHolder = (PersonalInformationCardHolder) parent.getTag();
        if (viewHolder == null) {
            return;
        }

        // A cast, so any other data type throws ClassCastException. Null data clears the about-me
        // text and hides every section and divider, and returns before the badge and fan-group
        // steps run.
        final Information information = (Information) cardDataObject.data;
        if (information == null) {
            BloodEyeApplication.getInstance().getString(com.cmcm.infoc.R.string.sign_default);
            viewHolder.aboutMeDesc.setText(AccountInfo.passThrough(""));
            viewHolder.verifiedDesc.setVisibility(View.GONE);
            viewHolder.aboutMeLine.setVisibility(View.GONE);
            viewHolder.descLine.setVisibility(View.GONE);
            viewHolder.basicInfoLayout.setVisibility(View.GONE);
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.impLayout.setVisibility(View.GONE);
            viewHolder.interestsLayout.setVisibility(View.GONE);
            return;
        }

        if(information.accountInfo != null) {
            // 简介
            if (information.accountInfo.accessToken != null) {
                BloodEyeApplication.getInstance().getString(com.cmcm.infoc.R.string.sign_default);
                // The about-me text is taken from accountInfo.accessToken through
                // AccountInfo.passThrough. When it is null, the previous text stays on a reused
                // view.
                viewHolder.aboutMeDesc.setText(AccountInfo.passThrough(information.accountInfo.accessToken));
            }
            if (information.accountInfo.verifiedInfo != null && !TextUtils.isEmpty(information.accountInfo.verifiedInfo)) {
                viewHolder.verifiedDesc.setVisibility(View.VISIBLE);
                BloodEyeApplication.getInstance().getString(com.cmcm.infoc.R.string.sign_default);
                viewHolder.verifiedDesc.setText(AccountInfo.passThrough(information.accountInfo.verifiedInfo));
            } else {
                viewHolder.verifiedDesc.setVisibility(View.GONE);
            }

            // The divider under the about-me block appears only when at least one later section
            // will be shown.
            if (hasBasicInfo(information) || hasGroups(information) || hasTags(information) || hasInterests(information)) {
                viewHolder.aboutMeLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.aboutMeLine.setVisibility(View.GONE);
            }
        }else {
            BloodEyeApplication.getInstance().getString(com.cmcm.infoc.R.string.sign_default);
            viewHolder.aboutMeDesc.setText(AccountInfo.passThrough(""));
            viewHolder.verifiedDesc.setVisibility(View.GONE);
            viewHolder.aboutMeLine.setVisibility(View.GONE);
        }

        // 基础信息
        if (!(hasBasicInfo(information))) {
            viewHolder.basicInfoLayout.setVisibility(View.GONE);
        } else {
            // account is non-null here, because hasBasicInfo returns false when accountInfo is
            // null.
            AccountInfo account = information.accountInfo;

            viewHolder.basicInfoLayout.setVisibility(View.VISIBLE);
            // A row is shown when its show flag is false and its value is non-empty. For example,
            // showWork false with work "Teacher" shows the work row, while showWork true hides it
            // whatever the value.
            if (!account.showBirthday && (account.birthday != null &&
                    !TextUtils.isEmpty(account.birthday))) {
                viewHolder.birthdayKey.setVisibility(View.VISIBLE);
                viewHolder.birthdayValue.setVisibility(View.VISIBLE);
                viewHolder.birthdayValue.setText(information.accountInfo.birthday);
            } else {
                viewHolder.birthdayKey.setVisibility(View.GONE);
                viewHolder.birthdayValue.setVisibility(View.GONE);
            }

            if (!account.showWork && (account.work != null &&
                    !TextUtils.isEmpty(account.work))) {
                viewHolder.workKey.setVisibility(View.VISIBLE);
                viewHolder.workValue.setVisibility(View.VISIBLE);
                viewHolder.workValue.setText(account.work);
            } else {
                viewHolder.workKey.setVisibility(View.GONE);
                viewHolder.workValue.setVisibility(View.GONE);
            }

            if (!account.showSchool && (account.school != null &&
                    !TextUtils.isEmpty(account.school))) {
                viewHolder.schoolKey.setVisibility(View.VISIBLE);
                viewHolder.schoolValue.setVisibility(View.VISIBLE);
                viewHolder.schoolValue.setText(account.school);
            } else {
                viewHolder.schoolKey.setVisibility(View.GONE);
                viewHolder.schoolValue.setVisibility(View.GONE);
            }
        }

        // The divider above the groups, tags and interests block follows the same rule as
        // aboutMeLine, minus basic info.
        if (hasGroups(information) || hasTags(information) || hasInterests(information)) {
            viewHolder.descLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descLine.setVisibility(View.GONE);
        }

        //圈子
        if (!hasGroups(information)) {
            viewHolder.groupLayout.setVisibility(View.GONE);
        } else {
            // hasGroups guarantees information.groups is non-null and non-empty here.
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            viewHolder.groupArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is re-set on each bind. It opens the group list only for a
                    // non-empty userId and passes the nickname along.
                    if (information.accountInfo != null) {
                        if (information.accountInfo.userId != null && !TextUtils.isEmpty(information.accountInfo.userId)) {
                            MyFamAct.launchWithUser(context, information.accountInfo.userId, information.accountInfo.nickname);
                        }
                    }
                }
            });

            int groupSize = information.groups.size();

            viewHolder.groupNum.setText(String.valueOf(groupSize));
            // A new adapter and a horizontal layout manager are created on each bind rather than
            // reused.
            AnchorGroupListAdapter groupListAdapter = new AnchorGroupListAdapter(context);
            viewHolder.groupRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.groupRecyclerView.setAdapter(groupListAdapter);

            groupListAdapter.setGroups(information.groups);
            if (hasTags(information)  || hasInterests(information)) {
                // groupLine separates groups from tags or interests, so it is hidden when neither
                // follows.
                viewHolder.groupLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.groupLine.setVisibility(View.GONE);
            }
        }

        // 重要标签
        if (!hasTags(information)) {
            viewHolder.impLayout.setVisibility(View.GONE);
        } else {
            viewHolder.impLayout.setVisibility(View.VISIBLE);
            // Non-null and non-empty, as checked by hasTags.
            List<TagModel> tagModels = information.video.getTagModels();

            // When the child count matches, existing tag views are rebound in place instead of
            // being recreated. addTagView skips invalid tags, though, so after a skip the counts
            // differ and the views are rebuilt on every bind.
            if (viewHolder.impTagLayout.getChildCount() == tagModels.size()) {
                for (int i = 0; i < tagModels.size(); i++) {
                    bindTag(tagModels.get(i), viewHolder.impTagLayout.getChildAt(i));
                }
            } else {
                // Clears stale tags before adding new ones, so tags from an earlier bind never
                // pile up.
                viewHolder.impTagLayout.removeAllViews();
                for (TagModel tag : tagModels) {
                    addTagView(tag, viewHolder.impTagLayout, context);
                }
            }
            if (hasInterests(information)) {
                viewHolder.impLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.impLine.setVisibility(View.GONE);
            }
        }

        //兴趣爱好
        if (!hasInterests(information)) {
            viewHolder.interestsLayout.setVisibility(View.GONE);
        } else {
            viewHolder.interestsLayout.setVisibility(View.VISIBLE);
            // Non-null and non-empty here, so the trim below always has two characters to remove.
            List<String> interests = information.accountInfo.interests;

            // Joins the interests with ", ". For example, [music, travel] builds "music, travel, "
            // and the delete trims it to "music, travel".
            StringBuffer desc = new StringBuffer();
            Iterator<String> iterator = interests.iterator();
            while (iterator.hasNext()) {
                desc.append(iterator.next() + ", ");
            }

            desc.delete(desc.length() - 2, desc.length());
            viewHolder.interestsDesc.setText(desc.toString());
        }

        // Order matters: each load starts its request only on the first bind, and each show then
        // draws whatever is cached. On the first bind the lists are still empty, so the callbacks
        // redraw once data arrives.
        loadBadges(viewHolder,information);
        showBadges(viewHolder);
        loadFansGroup(viewHolder, information);
        showFansGroupIcons(viewHolder);

        // badgewall logo
        viewHolder.badgeWallLayout.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // Opens the badge wall only for a non-empty userId
                                                              // and reports function-active event 4012.
                                                              if (null != information
                                                                      && null != information.accountInfo
                                                                      && null != information.accountInfo.userId
                                                                      && !information.accountInfo.userId.isEmpty()) {
                                                                  BadgeWallActivity.launch(
                                                                          context,
                                                                          information.accountInfo.userId
                                                                  );
                                                                  PostALGDataUtil.postFunctionActive(4012);
                                                              }

                                                          }
                                                      }
        );

        // fans group logo
        viewHolder.fansGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (information != null && information.accountInfo != null) {
                    // Compares with the signed-in account's id. Your own profile opens the
                    // management screen, and any other profile opens its info screen; both report
                    // event 4011.
                    if (TextUtils.equals(information.accountInfo.userId, AccountManager.getInstance().getUserId())) {
                        FansGroupManageActivity.Companion.start(context);
                    } else {
                        FansGroupInfoActivity.Companion.start(context,information.accountInfo.userId);
                    }
                    PostALGDataUtil.postFunctionActive(4011);
                }
            }
        });
    }

    /**
     * Starts the badge-image request only when badgeNames is null, so it runs at most once per
     * card instance. Later binds, even for different information, reuse the names already fetched.
     */
    private void loadBadges(final PersonalInformationCardHolder viewHolder, Information information){
        if (null == information
                || null == information.accountInfo
                || null == information.accountInfo.userId
                || information.accountInfo.userId.isEmpty()){
            return;
        }
        // The list is created before the request is sent, so a second bind while the request is
        // pending does not send another.
        if (null == badgeNames) {
            badgeNames = new ArrayList<String>();
            new BadgeMsgs().requestBadgeImages(information.accountInfo.userId, new AsyncActionCallback() {
                @Override
                public final void onResult(final int code, final Object result) {
                    // The result is handled on handler's thread, where the name list is filled and
                    // the views are redrawn.
                    handler.post(new Runnable() {
                                     @Override
                                     public final void run() {
                                         // Only code 1 is treated as success. The result's string
                                         // form must parse as a JSON array, and parse failures are
                                         // caught and printed.
                                         if (code == 1) {
                                             if (result != null) {
                                                 try {
                                                     JSONArray jsonArray = new JSONArray(result.toString());
                                                     for (int i = 0; i < jsonArray.length(); i++) {
                                                         String imageName = jsonArray.optString(i);
                                                         badgeNames.add(imageName);
                                                     }
                                                     // Redraws into the holder captured when the request
                                                     // was made, which may by then be showing another
                                                     // item.
                                                     showBadges(viewHolder);

                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         }
                                     }
                                 }
                    );
                }
            });
        }
    }
    /**
     * Does nothing while the list is null or empty, so the default badge set in the holder
     * constructor stays. Otherwise it fills slots from index 0 and leaves later slots as they
     * were.
     */
    private void showBadges(PersonalInformationCardHolder viewHolder) {
        if (null == badgeNames || badgeNames.size() <= 0){
            return;
        }
        if (badgeNames.size() == 0) {
            viewHolder.badgeIcons[0].setVisibility(View.VISIBLE);
            viewHolder.badgeIcons[0].setImageResource(R.drawable.badge_default);
        } else {
            // Indexes badgeIcons directly. Names beyond its 4 slots are not shown.
            for (int i = 0; i < badgeNames.size() && i < viewHolder.badgeIcons.length; i++) {
                viewHolder.badgeIcons[i].setVisibility(View.VISIBLE);
                viewHolder.badgeIcons[i].loadImage(badgeNames.get(i), 0);
            }
        }
    }

    /**
     * Like loadBadges, this requests the fan list only when fansGroupNames is null, so it runs at
     * most once per card instance. onError does nothing, so on failure the list stays empty and
     * the empty placeholder remains.
     */
    private void loadFansGroup(final PersonalInformationCardHolder viewHolder, Information information){
        if (null == information
                || null == information.accountInfo
                || null == information.accountInfo.userId
                || information.accountInfo.userId.isEmpty()){
            return;
        }
        if (null == fansGroupNames) {
            fansGroupNames = new ArrayList<>();
            // Asks FansGroupUtils for the group info of this userId with arguments 1 and 3.
            FansGroupUtils.INSTANCE.requestFansGroupInfo(information.accountInfo.userId, 1, 3, new CommonRequestListener() {
                @Override
                public final void onSuccess(Object result) {
                    final FansGroupInfo groupInfo = (FansGroupInfo) result;
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Clears before refilling, so a repeated result replaces the names
                            // rather than appending to them.
                            if (null == fansGroupNames) return;
                            fansGroupNames.clear();
                            if (null == groupInfo || null == groupInfo.getFansInfo()) {
                                return;
                            }
                            // Caps the names at 3, matching the three fansGroupIcons slots. For
                            // example, 5 fans give 3 names and 2 fans give 2.
                            int size = groupInfo.getFansInfo().size();
                            if (size > 3) {
                                size = 3;
                            } else {
                                size = groupInfo.getFansInfo().size();
                            }
                            FansInfo fansInfo;
                            for (int i = 0; i < size; i++) {
                                fansInfo = groupInfo.getFansInfo().get(i);
                                if (null != fansInfo && null != fansInfo.avatar) {
                                    fansGroupNames.add(fansInfo.avatar);
                                } else {
                                    // A null fan or avatar still takes a slot as "", so list
                                    // positions keep matching the fan order.
                                    fansGroupNames.add("");
                                }
                            }

                            showFansGroupIcons(viewHolder);
                        }
                    });
                }

                @Override
                public final void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * With no names, slot 0 shows fans_empty_icon and the other slots are hidden. Otherwise each
     * slot below the list size loads its avatar, with default_icon passed as the second argument,
     * and higher slots keep their previous state.
     */
    private void showFansGroupIcons(PersonalInformationCardHolder viewHolder) {
        LogUtils.log();
        if (null == viewHolder) return;
        if (null == fansGroupNames
                || fansGroupNames.size() <= 0){
            for (int i = 0 ; i < viewHolder.fansGroupIcons.length; i ++) {
                if (viewHolder.fansGroupIcons[i] != null) {
                    if (i == 0) {
                        viewHolder.fansGroupIcons[i].setVisibility(View.VISIBLE);
                        viewHolder.fansGroupIcons[i].setImageResource(R.drawable.fans_empty_icon);
                    } else {
                        viewHolder.fansGroupIcons[i].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            for (int i = 0; i < viewHolder.fansGroupIcons.length; i++) {
                // Skips slots beyond the list and any slot whose view was not found in the layout.
                if (fansGroupNames.size() <= i || viewHolder.fansGroupIcons[i] == null) {
                    continue;
                }
                viewHolder.fansGroupIcons[i].setVisibility(View.VISIBLE);
                viewHolder.fansGroupIcons[i].loadImage(fansGroupNames.get(i), R.drawable.default_icon);
                LogUtils.log();
            }
        }
    }
    /**
     * Returns false when birthday, work and school are all null or empty. Otherwise it returns
     * true if any show flag is false, even when that flag belongs to an empty field; bindCard then
     * hides such a row, leaving the section visible but possibly empty.
     */
    private static boolean hasBasicInfo(Information information) {
        if (information == null || information.accountInfo == null) {
            return false;
        }

        if ((information.accountInfo.birthday == null ||
                TextUtils.isEmpty(information.accountInfo.birthday)) &&
                (information.accountInfo.work == null ||
                        TextUtils.isEmpty(information.accountInfo.work)) &&
                (information.accountInfo.school == null ||
                        TextUtils.isEmpty(information.accountInfo.school))) {
            return false;
        }

        return (!information.accountInfo.showBirthday || !information.accountInfo.showWork || !information.accountInfo.showSchool);
    }

    /**
     * True only for a non-null, non-empty group list.
     */
    private static boolean hasGroups(Information information) {
        if (information == null || information.groups == null) {
            return false;
        }
        return (information.groups.size() > 0);
    }

    /**
     * True when video exists and its tag list is non-empty. bindCard relies on getTagModels
     * returning a non-null list.
     */
    private static boolean hasTags(Information information) {
        if (information == null || information.video == null) {
            return false;
        }
        information.video.getTagModels();
        return information.video.getTagModels().size() > 0;
    }

    /**
     * Interests count only when showInterest is false and the list is non-empty, the same
     * inverted-flag rule used for basic info.
     */
    private static boolean hasInterests(Information information) {
        if (information == null || information.accountInfo == null) {
            return false;
        }
        return !information.accountInfo.showInterest && information.accountInfo.interests != null && information.accountInfo.interests.size() > 0;
    }

    /**
     * Restyles an existing tag view in place. Invalid tags are skipped, leaving the view's old
     * text and background.
     */
    private static void bindTag(TagModel tagModel, View tagView) {
        if (tagModel == null || tagModel.getColorHex().isEmpty() || tagModel.tagName == null) {
            return;
        }

        // Assumes every child of impTagLayout is a TextView, as addTagView creates.
        TextView textView = (TextView) tagView;

        GradientDrawable gradientDrawable = new GradientDrawable();
        // getColorHex must hold a color string that Color.parseColor accepts, such as #RRGGBB.
        // Otherwise parseColor throws IllegalArgumentException.
        gradientDrawable.setColor(Color.parseColor(tagModel.getColorHex()));
        gradientDrawable.setCornerRadius(46.0F);
        textView.setBackground(gradientDrawable);
        textView.setText(tagModel.tagName);
    }

    /**
     * Builds a rounded, white-text, single-line tag view and appends it to the container. Invalid
     * tags are skipped, so the container can end up with fewer children than there are tags.
     */
    private static void addTagView(TagModel tagModel, ViewGroup container, Context context) {
        if (tagModel == null || tagModel.getColorHex().isEmpty() || tagModel.tagName == null) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(tagModel.getColorHex()));
        gradientDrawable.setCornerRadius(46.0F);

        TextView textView = new TextView(context);

        textView.setTextColor(Color.WHITE);
        // Horizontal padding of 10dp and vertical padding of 4dp. The 46px corner radius is a raw
        // value that is not converted from dp.
        textView.setPaddingRelative(DimenUtils.dpToPx(10), DimenUtils.dpToPx(4), DimenUtils.dpToPx(10), DimenUtils.dpToPx(4));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setText(tagModel.tagName);
        textView.setTextSize(14);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DimenUtils.dpToPx(5), DimenUtils.dpToPx(10), DimenUtils.dpToPx(5), 0);
        layoutParams.setMarginStart(DimenUtils.dpToPx(5));
        layoutParams.setMarginEnd(DimenUtils.dpToPx(5));
        textView.setBackground(gradientDrawable);
        textView.setLayoutParams(layoutParams);

        // Appended in the order of the tags, so the child index matches the tag index that bindTag
        // relies on when no tag is skipped.
        container.addView(textView);
    }


    /**
     * Card payload. Any field may be null, and each has* helper checks the fields it reads before
     * use.
     */
    public static class Information {
        public AccountInfo accountInfo;
        public List<GroupDetailBo> groups;
        public VideoDataInfo video;
    }

    /**
     * Looks up every section view once. The constructor sets itself as the view's plain tag, which
     * both bind paths depend on.
     */
    public static class PersonalInformationCardHolder extends RecyclerView.ViewHolder {
        public View rootView;

        //model
        public LinearLayout modelDescLayout;

        //aboutme
        public RelativeLayout aboutMeLayout;
        public TextView verifiedDesc;
        public TextView aboutMeDesc;

        //基础信息
        public RelativeLayout basicInfoLayout;
        public TextView birthdayKey;
        public TextView birthdayValue;
        public TextView workKey;
        public TextView workValue;
        public TextView schoolKey;
        public TextView schoolValue;

        //圈子
        public LinearLayout groupLayout;
        public TextView groupName;
        public TextView groupNum;
        public ImageView groupArrow;
        public RecyclerView groupRecyclerView;

        //重要标签
        public LinearLayout impLayout;
        public FlowTagLayout impTagLayout;

        //兴趣爱好
        public LinearLayout interestsLayout;
        public TextView interestsDesc;

        public View aboutMeLine;
        public View descLine;
        public View groupLine;
        public View impLine;
        public FrameLayout badgeWallLayout;
        /**
         * Four badge slots. showBadges fills them by index, up to the slot count.
         */
        public RoundImageView[] badgeIcons = new RoundImageView[4];
        /**
         * Three avatar slots, matching the cap of 3 in loadFansGroup.
         */
        public RoundImageView[] fansGroupIcons = new RoundImageView[3];
        public View fansGroupLayout;

        public PersonalInformationCardHolder(View view) {
            super(view);

            rootView = view;
            modelDescLayout = (LinearLayout) view.findViewById(R.id.rl_model_desc);
            aboutMeLayout = (RelativeLayout) view.findViewById(R.id.rl_about_me);
            verifiedDesc = (TextView) view.findViewById(R.id.txt_verified_desc);
            aboutMeDesc = (TextView) view.findViewById(R.id.txt_abme_desc);


            basicInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_basic_inf);
            birthdayKey = (TextView) view.findViewById(R.id.txt_birthday_key);
            birthdayValue = (TextView) view.findViewById(R.id.txt_birthday_value);
            workKey = (TextView) view.findViewById(R.id.txt_work_key);
            workValue = (TextView) view.findViewById(R.id.txt_work_value);
            schoolKey = (TextView) view.findViewById(R.id.txt_school_key);
            schoolValue = (TextView) view.findViewById(R.id.txt_school_value);

            groupLayout = (LinearLayout) view.findViewById(R.id.rl_model_group);
            groupName = (TextView) view.findViewById(R.id.txt_group_name);
            groupNum = (TextView) view.findViewById(R.id.txt_group_num);
            groupArrow = (ImageView) view.findViewById(R.id.img_group_arrow);
            groupRecyclerView = (RecyclerView) view.findViewById(R.id.anchor_group_recyclerview);

            impLayout = (LinearLayout) view.findViewById(R.id.rl_model_imp);
            impTagLayout = (FlowTagLayout) view.findViewById(R.id.ftl_imp);

            interestsLayout = (LinearLayout) view.findViewById(R.id.rl_model_interests);
            interestsDesc = (TextView) view.findViewById(R.id.txt_interests_desc);

            aboutMeLine = view.findViewById(R.id.line_abm);
            descLine = view.findViewById(R.id.line_desc);
            groupLine = view.findViewById(R.id.line_group);
            impLine = view.findViewById(R.id.line_imp);
            badgeWallLayout = (FrameLayout) view.findViewById(R.id.layout_badge_wall);
            badgeIcons[0] = (RoundImageView) view.findViewById(R.id.img_badge_01);
            badgeIcons[1] = (RoundImageView) view.findViewById(R.id.img_badge_02);
            badgeIcons[2] = (RoundImageView) view.findViewById(R.id.img_badge_03);
            badgeIcons[3] = (RoundImageView) view.findViewById(R.id.img_badge_04);
            // Shows the default badge in the first slot before any badge names arrive.
            badgeIcons[0].setVisibility(View.VISIBLE);
            badgeIcons[0].setImageResource(R.drawable.badge_default);

            fansGroupIcons[0] = (RoundImageView) view.findViewById(R.id.img_fans_group_01);
            fansGroupIcons[1] = (RoundImageView) view.findViewById(R.id.img_fans_group_02);
            fansGroupIcons[2] = (RoundImageView) view.findViewById(R.id.img_fans_group_03);
            fansGroupLayout = view.findViewById(R.id.layout_fans_group);

            // This tag is what bindCard and createItemView read to recover the holder.
            view.setTag(this);
        }
    }

}
