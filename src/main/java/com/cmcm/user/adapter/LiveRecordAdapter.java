/*
 * Shows a user's recorded live videos as list rows, each holding its VideoDataInfo in a ViewHolder
 * that is also the row layout's tag. Playable rows pass taps to callBack, and rows with no
 * videoSource show an expired toast. On the ME page a delete button confirms in a dialog, calls
 * AccountActionUtil.deleteVideo and, on result code 1, removes the video through handler and
 * notifies deleteListener. Callers fill or replace items, set accountInfo before any row has a
 * blank title, and choose pageType.
 */
package com.cmcm.user.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.fra.LiveRecordFragment;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class LiveRecordAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Public and volatile so callers can swap the whole list; getCount treats null as empty, and
     * the delete callback edits this list in place.
     */
    public volatile List<VideoDataInfo> items = null;
    Activity activity = null;
    public AccountInfo accountInfo = null;
    Handler handler = null;
    public enum PageType {
        ME,
        ANCHOR
    }
    public PageType pageType = PageType.ME;

    public interface OnDeleteItemListener{
        void onItemDeleted();
    }

    /**
     * Called only after a confirmed delete actually removed a row, following notifyDataSetChanged.
     */
    public OnDeleteItemListener deleteListener;

    public static class ViewHolder{
        View layout;
        RoundRectImageView videoCapture;
        LowMemImageView videoIcon;
        ImageView paidIcon;
        TextView videoTime;
        TextView label;
        TextView recordTime;
        TextView title;
        TextView reviewNum;
        TextView divider;
        TextView publishTime;
        ImageView deleteButton;

        VideoDataInfo videoInfo;
    }

    public LiveRecordAdapter(Activity act) {
        activity = act;
        items = new ArrayList<VideoDataInfo>();
        // The delete result is posted through this handler, so list edits and loading-indicator
        // calls happen on its thread, not the callback's.
        handler = Commons.getHandler(activity);
    }

    @Override
    public int getCount() {
        if( null == items ) return 0; 
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so rows cannot be fetched through the adapter; click handling reads the
        // video from the tagged ViewHolder instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View holderView = null;
        
        // A new row gets inflated and its view lookups are cached once in the holder; a recycled
        // row reuses its holder and every field below is rebound.
        if(convertView == null){
            holder = new ViewHolder();
            holderView = LayoutInflater.from(activity).inflate(R.layout.item_live_record, null, false);
            
            holder.layout = holderView.findViewById(R.id.layout_item_live_record);
            holder.videoCapture = (RoundRectImageView)holderView.findViewById(R.id.img_video_capture);
            holder.videoTime = (TextView)holderView.findViewById(R.id.txt_video_time);
            holder.label = (TextView)holderView.findViewById(R.id.record_lable);
            holder.recordTime = (TextView) holderView.findViewById(R.id.record_time);
            holder.title = (TextView)holderView.findViewById(R.id.txt_title);
            holder.reviewNum = (TextView)holderView.findViewById(R.id.txt_review_num);
            holder.divider = (TextView)holderView.findViewById(R.id.divider);
            holder.publishTime = (TextView)holderView.findViewById(R.id.txt_publish_time);
            holder.deleteButton = (ImageView)holderView.findViewById(R.id.img_delete);
            holder.videoIcon = (LowMemImageView) holderView.findViewById(R.id.img_video_icon);
            holder.paidIcon = (ImageView) holderView.findViewById(R.id.iv_live_record_paid);
            holderView.setTag(holder);
        }else{
            holderView = convertView;
            holder = (ViewHolder) holderView.getTag();
        }
        
        VideoDataInfo videoInfo = items.get(position);
        holder.videoInfo = videoInfo;
        holder.videoCapture.setImageUrl(videoInfo.videoCapture, R.drawable.bg_round_rect_img);
        // The holder is the tag so onClick can reach the current video of a recycled row.
        holder.layout.setTag(holder);
        holder.layout.setOnClickListener(this);
        holder.videoTime.setText(VideoDataInfo.formatDuration(videoInfo.videoLength));
        String title = videoInfo.title;
        // A null, empty or whitespace-only title falls back to the nickname plus a suffix string;
        // accountInfo must be non-null by then.
        holder.title.setText( !((TextUtils.isEmpty(title)) || (title.trim().equals(""))) ? title : accountInfo.nickname + activity.getString(R.string.video_title));
        holder.publishTime.setText(UTCTimeHelper.formatTime(videoInfo.vTime));
        holder.reviewNum.setText(String.valueOf(videoInfo.playNumber));

        if (videoInfo.isPvt == 0) {
            holder.paidIcon.setVisibility(View.GONE);
        } else {
            holder.paidIcon.setVisibility(View.VISIBLE);
        }
        // A non-empty videoSource is what makes a row playable; the same test gates onClick.
        if (!TextUtils.isEmpty(videoInfo.videoSource)) {
            holder.label.setText(R.string.replay);
            holder.label.setBackgroundResource(R.drawable.bg_item_replay);
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.recordTime.setVisibility(View.GONE);
            holder.title.setTextColor(0xFF000000);
        } else {
            holder.label.setText(R.string.record_expried);
            holder.label.setBackgroundResource(R.drawable.gift_bag_red_dot_bg);
            holder.videoIcon.setVisibility(View.GONE);
            holder.recordTime.setVisibility(View.GONE);
            holder.title.setTextColor(0xFFC0C0C0);
            // Expired rows hide the paid icon even when isPvt was nonzero, overriding the check
            // above.
            holder.paidIcon.setVisibility(View.GONE);
        }
        
        // Non-last rows get an 8dp start margin on the 1dp divider; the last spans full width.
        // With 5 items, positions 0–3 are indented and 4 is not.
        if(position != items.size() - 1){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0f));
            params.setMarginStart(DimenUtils.dpToPx(8.0f));
            holder.divider.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0f));
            params.setMarginStart(0);
            holder.divider.setLayoutParams(params);
        }
        
        // The delete button only appears on the ME page; a recycled row moved to ANCHOR still
        // needs it hidden, hence the else branch.
        if (pageType == PageType.ME) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    MyAlertDialog.Builder localBuilder = new MyAlertDialog.Builder(activity);
                    localBuilder.setMessage(R.string.confirm_delete_video_text);
                    localBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                            ((BaseActivity) activity).showLoading();
                            // position was captured when the row was bound; if the list has shrunk
                            // since, the loading indicator is hidden and nothing is requested.
                            if (position < items.size()) {
                                final VideoDataInfo deletedInfo = items.get(position);
                                AccountActionUtil.deleteVideo(deletedInfo.vid, new AsyncActionCallback() {
                                    @Override
                                    public final void onResult(int resultCode, Object result) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // Only result code 1 counts as success; any other
                                                // code shows a network-error toast and leaves the
                                                // list as is.
                                                if (resultCode == 1) {
                                                    // Checked again because the list can change during
                                                    // the request. The video is looked up again (equals
                                                    // compares vid), so a reordered or reloaded list
                                                    // loses the deleted video and no other.
                                                    int index = items.indexOf(deletedInfo);
                                                    if (index >= 0) {
                                                        items.remove(index);
                                                        LiveRecordAdapter.this.notifyDataSetChanged();
                                                        if (deleteListener != null) deleteListener.onItemDeleted();
                                                    }
                                                } else {
                                                    ToastUtils.showResId(activity, R.string.tips_network_error, Toast.LENGTH_SHORT);
                                                }
                                                ((BaseActivity) activity).hideLoading();
                                            }
                                        });
                                    }
                                });
                            } else {
                                ((BaseActivity) activity).hideLoading();
                            }
                        }
                    });
                    localBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                        }
                    });
                    // The cancel button does nothing beyond closing the dialog.
                    localBuilder.createAndShow(true);
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        
        return holderView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_item_live_record){
            ViewHolder holder = (ViewHolder)v.getTag();
            if(holder != null){
                if(holder.videoInfo != null){
                    // An expired row shows the expired toast for 1000 ms and never reaches
                    // callBack.
                    if(TextUtils.isEmpty(holder.videoInfo.videoSource)) {
                        CustomToast.showTextRes(activity, R.string.record_expried, 1000);
                    } else if(callBack != null){
                        callBack.onVideoSelected(holder.videoInfo);
                    }
                }
                // The ANCHOR page reports its event on every row tap, playable or not.
                if (pageType == PageType.ANCHOR) {
                    BaseTracerImpl tracer = new BaseTracerImpl("kewl_110008");
                    tracer.report();
                }
            }
        }
    }
    
    /**
     * While null, taps on playable rows do nothing beyond the ANCHOR report.
     */
    public LiveRecordFragment.LiveRecordCallBack callBack = null;
}
