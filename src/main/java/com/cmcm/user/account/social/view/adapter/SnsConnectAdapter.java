/*
 * Backs the social-account list: the constructor drops one YouTube entry from the caller's list,
 * then getView fills each recycled row from a SnsAccountBO and picks a bound or unbound layout
 * from bindStatus. Bound rows show the account id, a private marker and a settings icon that opens
 * SnsSettingDialog. Unbound rows show a connect label and start a bind when tapped. Both tap paths
 * pick an IBindPresenter by comparing snsName with SocialConst display names and store it in the
 * shared presenter field, built with whatever callback holds at tap time.
 */
package com.cmcm.user.account.social.view.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.presenter.email.EmailBindPresenter;
import com.cmcm.user.account.social.presenter.facebook.FacebookBindPresenter;
import com.cmcm.user.account.social.presenter.instagram.InstagramBindPresenter;
import com.cmcm.user.account.social.presenter.phone.PhoneBindPresenter;
import com.cmcm.user.account.social.presenter.twitter.TwitterBindPresenter;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.presenter.youtube.YoutubeBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.ui.SnsSettingDialog;
import com.live.royal.R;

import java.util.List;

/**
 * List adapter for the social-account connect screen. Each row shows either a bound account
 * (bindStatus "1"), with its id and a settings entry, or an unbound one that starts a bind on tap.
 */
public class SnsConnectAdapter extends BaseAdapter {

    /**
     * Serves as the inflation context and is cast to BaseActivity for ensureNetwork and the
     * YouTube presenter, so a tap throws ClassCastException unless it is a BaseActivity.
     */
    private Activity activity = null;

    /**
     * Shared by every row: each settings or connect tap overwrites it, except that a YouTube tap
     * keeps an existing YoutubeBindPresenter.
     */
    public IBindPresenter presenter;
    /**
     * Read when a presenter or SnsSettingDialog is created, so a later assignment reaches only
     * presenters built after it.
     */
    public AsyncActionCallback callback = null;

    /**
     * The caller's list itself, not a copy: the constructor removes from it and getView reads
     * positions from it.
     */
    private List<SnsAccountBO> accounts = null;
    private int listMode;

    /** Last time when clicked connect btn */
    private long lastClickTime;

    /**
     * Removes at most one entry, the first whose snsName equals the YouTube constant's name(). The
     * break right after remove means the index shift caused by removal never affects the loop.
     * Null entries are passed over.
     */
    public SnsConnectAdapter(@NonNull Activity activity, @NonNull List<SnsAccountBO> accounts,
            int listMode) {
        this.activity = activity;
        this.accounts = accounts;
        this.listMode = listMode;

        if (this.accounts != null) {
            for (int i = 0; i < this.accounts.size(); i++) {
                final SnsAccountBO snsAccountBO = this.accounts.get(i);

                if (snsAccountBO != null
                        && TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.YouTube.name())) {
                    // Mutates the caller's list, so whoever passed it in sees the entry gone too.
                    this.accounts.remove(i);
                    break;

                }
            }
        }
    }


    /**
     * Returns zero for a null list, so the ListView shows nothing instead of failing.
     */
    @Override
    public int getCount() {
        if (accounts != null) {
            return accounts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (accounts != null) {
            return accounts.get(position);
        }
        return null;
    }

    /**
     * The position doubles as the id, so an entry's id changes when earlier entries are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Reuses convertView through its ViewHolder tag when one is supplied. Because rows are
     * recycled, each branch resets the visibility it depends on and replaces the row click
     * listener. The bound branch hides connectView and freeGoldView, and the unbound branch hides
     * settingView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SnsAccountBO accountBO = accounts.get(position);
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own params are dropped; the
            // AbsListView params set next give each row full width and a fixed 56dp height.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_list_sns_connect, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DimenUtils.dpToPx(56.0F)));
            viewHolder = new ViewHolder();

            viewHolder.accountInfoLayout = (ViewGroup) convertView
                    .findViewById(R.id.layout_account_info);
            viewHolder.privateLayout = (ViewGroup) convertView.findViewById(R.id.layout_private);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_sns_logo);
            viewHolder.settingView = (ImageView) convertView.findViewById(R.id.img_setting);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_sns);
            viewHolder.accountIdView = (TextView) convertView.findViewById(R.id.txt_account_id);
            viewHolder.freeGoldView = (TextView) convertView.findViewById(R.id.free_gold_dis);
            viewHolder.connectView = (TextView) convertView.findViewById(R.id.txt_connect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 绑定
        if (accountBO.bindStatus.equals("1")) {

            // Chooses the connected drawable variant for this service.
            viewHolder.logoView.setImageResource(getLogoResource(accountBO, true));

            String snsName = accountBO.snsName;
            //替換電話
            if(!TextUtils.isEmpty(snsName) && SocialConst.SnsName.Phone.displayName.equalsIgnoreCase(snsName)){

                // A name equal to Phone's displayName, ignoring case, is shown as the localized
                // sns_connect_phone string instead of the raw name.
                snsName = BloodEyeApplication.getInstance().getString(R.string.sns_connect_phone);
            }
            viewHolder.nameView.setText(snsName);
            viewHolder.accountInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.accountIdView.setText(accountBO.userName);
            // Bound rows carry no connect label; the unbound branch turns it back on when a view
            // is recycled.
            viewHolder.connectView.setVisibility(View.GONE);
            // An isPublic of "2" shows the private-mode marker.
            if (accountBO.isPublic.equals("2")) {
                viewHolder.privateLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.privateLayout.setVisibility(View.GONE);
            }
            // 状态码为104时电话账号不显示设置入口
            if(AccountManager.getInstance().getCurrentAccount().loginType.type == 104
                    && accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName)){

                // Hiding the icon is enough to block settings here, because the settings listener
                // is attached only in the else branch.
                viewHolder.settingView.setVisibility(View.GONE);

            }else{
                viewHolder.settingView.setVisibility(View.VISIBLE);
                // Builds a presenter only when ensureNetwork passes. The dialog is constructed
                // after the check either way, so on a failed check it gets whatever presenter the
                // field already holds, which may be null.
                viewHolder.settingView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (((BaseActivity) activity).ensureNetwork()) {
                            if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Instagram.displayName)) {
                                presenter = new InstagramBindPresenter(activity,callback);
                            } else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Twitter.displayName)) {
                                presenter = new TwitterBindPresenter(activity,callback);
                            }  else if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.YouTube.displayName)){
                                // Reuses an existing YoutubeBindPresenter instead of building a
                                // new one, so its state survives repeated taps. A presenter of any
                                // other type is replaced.
                                if (presenter == null || !(presenter instanceof  YoutubeBindPresenter)) {
                                    presenter = new YoutubeBindPresenter((BaseActivity) activity,callback);
                                }
                            }else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Facebook.displayName)) {
                                // Facebook presenters take the static
                                // FacebookBindPresenter.bindMode as their mode argument.
                                presenter = new FacebookBindPresenter(activity, FacebookBindPresenter.bindMode, callback);
                            }else if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName)){
                                presenter = new PhoneBindPresenter(activity, callback);
                            }else if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Email.displayName)){
                                // The email presenter is built without the callback, unlike the
                                // other types.
                                presenter= new EmailBindPresenter(activity);
                            }
                        }
                        // Re-reads the entry by position at click time, shadowing the accountBO
                        // captured when the row was bound.
                        SnsAccountBO accountBO = accounts.get(position);
                        SnsSettingDialog dialog = new SnsSettingDialog(activity, accountBO, presenter, callback,false);
                    }
                });
            }
            // Bound rows launch ActivityAct with snsLink and the snsName as title; a null or empty
            // link makes the tap do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String url = accounts.get(position).snsLink;
                    if (!TextUtils.isEmpty(url)) {
                        ActivityAct.launchWithTitle(activity, url, accounts.get(position).snsName);
                    }

                }
            });

            // Bound rows never show the hint view, which a recycled unbound Phone row may have
            // left visible.
            viewHolder.freeGoldView.setVisibility(View.GONE);

        } else {
            // 绑定的界面显示，未绑定的时候的显示
            if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Facebook.displayName)
                    || accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName) || accountBO.snsName.equalsIgnoreCase(SocialConst
                    .SnsName.Email.displayName)){

                // Facebook, Phone and Email rows keep the account-info area with the unbound text,
                // while other unbound services hide that area entirely.
                viewHolder.accountInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.privateLayout.setVisibility(View.GONE);
                viewHolder.accountIdView.setText(BloodEyeApplication.getInstance().getResources().getString(R.string.account_private_UnBind));
            } else {
                viewHolder.accountInfoLayout.setVisibility(View.GONE);
            }

            // Chooses the unconnected drawable variant for this service.
            viewHolder.logoView.setImageResource(getLogoResource(accountBO, false));
            viewHolder.nameView.setText(accountBO.snsName);
            viewHolder.freeGoldView.setVisibility(View.GONE);
            // A Phone row with bindStatus "3" shows the reconnect hint. Only this case sets the
            // hint to VISIBLE.
            if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName)){
                if(accountBO.bindStatus.equals("3")){
                    viewHolder.freeGoldView.setVisibility(View.VISIBLE);
                }
                // The reconnect text is set on every Phone row, but it stays hidden unless
                // bindStatus is "3", since freeGoldView was set GONE just above.
                viewHolder.freeGoldView.setText(BloodEyeApplication.getInstance().getResources().getString(R.string.reconnect_hint));
            }

            if(!accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Email.displayName) && !accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName)){
                viewHolder.freeGoldView.setVisibility(View.GONE);
            }
            // Shows the connect label and hides settings, undoing a bound layout left on a
            // recycled view.
            viewHolder.connectView.setVisibility(View.VISIBLE);
            viewHolder.settingView.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Debounce shared by all rows. lastClickTime is updated even on ignored taps,
                    // so only a gap of 500 ms or more since the previous tap lets one through.
                    // Example: taps at 1000, 1300 and 1900 ms run the first (gap from 0), skip the
                    // second (gap 300) and run the third (gap 600).
                    long time = System.currentTimeMillis();
                    long lastTime = lastClickTime;
                    lastClickTime = time;
                    if (time - lastTime >= 500L) {

                        if(((BaseActivity)activity).ensureNetwork()) {
                            if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Instagram.displayName)) {
                                presenter = new InstagramBindPresenter(activity, callback);
                            } else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Twitter.displayName)) {
                                presenter = new TwitterBindPresenter(activity, callback);
                            } else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.YouTube.displayName)) {
                                    if (presenter == null || !(presenter instanceof YoutubeBindPresenter)) {
                                        presenter = new YoutubeBindPresenter((BaseActivity) activity, callback);
                                    }

                            } else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Facebook.displayName)) {
                               
                                presenter = new FacebookBindPresenter(activity, FacebookBindPresenter.bindMode, callback);
                            } else if (accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Phone.displayName)) {
                                presenter = new PhoneBindPresenter(activity, callback);

                            }else if(accountBO.snsName.equalsIgnoreCase(SocialConst.SnsName.Email.displayName)){
                                presenter = new EmailBindPresenter(activity);
                                
                            }
                        } else {
                            // No network: nothing is built or started for this tap.
                            return;
                        }
                        // presenter is a field, so it may hold a presenter from an earlier tap or
                        // from the settings listener. Each tap that passes the network check starts
                        // a bind on whatever it holds.
                        if(presenter != null) {
                            // Starts the bind, then sends a report whose first argument depends on
                            // the presenter type and whose second is always 3. Email presenters
                            // start a bind but send no report, since no branch matches them.
                            presenter.startBind();
                            if(presenter instanceof TwitterBindPresenter) {//Twitter
                                IBindPresenter.reportConnected(1,3);
                            } else if(presenter instanceof YoutubeBindPresenter) {//Youtube
                                IBindPresenter.reportConnected(2,3);
                            } else if(presenter instanceof InstagramBindPresenter) {//Instagram
                                IBindPresenter.reportConnected(3,3);
                            } else if(presenter instanceof FacebookBindPresenter) {//Facebook
                                IBindPresenter.reportConnected(4,3);
                            } else if(presenter instanceof PhoneBindPresenter) {//Phone
                                IBindPresenter.reportConnected(5,3);
                            }
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Compares snsName exactly (case-sensitive, null-safe) with each known display name and
     * returns that service's connected or unconnected drawable.
     */
    private static int getLogoResource(SnsAccountBO snsAccountBO, boolean isConnected) {
        if (TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.Instagram.displayName)) {

            if (isConnected) {
                return (R.drawable.ic_sns_instagram_connected);
            } else {
                return (R.drawable.ic_sns_instagram_disconnected);
            }
        } else if (TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.Twitter.displayName)) {

            if (isConnected) {
                return (R.drawable.share_twitter_press);
            } else {
                return (R.drawable.ic_sns_twitter_disconnected);
            }
        }else if(TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.YouTube.displayName)){

            if (isConnected) {
                return (R.drawable.ic_sns_youtube);
            } else {
                return (R.drawable.ic_sns_youtube_disconnected);
            }
        } else if (TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.Facebook.displayName)) {

            if (isConnected) {
                return (R.drawable.ic_sns_fb_connected);
            } else {
                return (R.drawable.ic_sns_fb_disconnected);
            }
        }else if (TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.Email.displayName)) {

            if(isConnected){
                return  (R.drawable.ic_email_connected);
            } else {
                return (R.drawable.ic_email_unconnected);
            }

        }else if(TextUtils.equals(snsAccountBO.snsName, SocialConst.SnsName.Phone.displayName)){
            if(isConnected){
                return (R.drawable.ic_phone_connected);
            } else {
                return (R.drawable.ic_phone_disconnected);
            }
        }

        // Any other name, including null, falls back to the connected Instagram icon whether or
        // not the account is connected.
        return (R.drawable.ic_sns_instagram_connected);
    }

    /**
     * Holds the row's child views after a single findViewById pass and is stored as the row's tag,
     * so recycled rows skip the lookups.
     */
    final class ViewHolder {
        ViewGroup accountInfoLayout;
        ViewGroup privateLayout;
        ImageView logoView;
        ImageView settingView;
        TextView nameView;
        TextView accountIdView;
        /**
         * In this adapter it only ever shows the Phone reconnect hint.
         */
        TextView freeGoldView;
        TextView connectView;

    }
}
