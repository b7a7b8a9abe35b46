/*
 * Connects a GroupliveDataMgr to a GroupLiveApplyView that it adds to the given container, and
 * forwards taps on that view to the registered GroupLiveControllerCallBack. When neither isHost
 * nor dataMgr.isHost is set, the constructor queries the apply list once and shows a summary on
 * the view. Incoming apply or cancel content copies its amount into dataMgr.state and rebinds the
 * view. The applying flag lives in dataMgr.flag and dataMgr.text, which the apply list dialog also
 * writes. start shows the view and sends a list request, stop clears applying and hides the view,
 * and release detaches the views and drops the view and callback.
 */
package com.torrovex.cmvideo.chat.grouplive;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.http.HttpManager;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyOrCancelMessage;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgr;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgrApplySendCallback;
import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyView;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GroupLiveController  {
    protected Context context;
    protected Handler handler;
    protected ViewGroup container = null;
    protected GroupliveDataMgr dataMgr;
    protected GroupLiveApplyView applyView = null;
    protected String groupId;
    protected GroupLiveControllerCallBack callBack;

    public interface GroupLiveControllerCallBack {
        void onStateChanged(GroupliveDataMgr dataMgr, boolean flag);
    }

    public final GroupliveDataMgr getDataMgr() {
        return dataMgr;
    }

    public final void setCallBack(GroupLiveControllerCallBack callBack) {
        this.callBack = callBack;
    }

    public GroupLiveController(Context context, Handler handler, String roomId, ViewGroup container, boolean isHost, String mGroupId) {
        this.context = context;
        this.handler = handler;
        this.container = container;
        this.groupId = mGroupId;
        // The room id and host flag go to the data manager, while the group id stays on the
        // controller; requestApplyList reads dataMgr.groupId instead.
        dataMgr = new GroupliveDataMgr(handler, isHost, roomId);
        applyView = new GroupLiveApplyView(this.context);
        applyView.setIsSevenVcall(false);
        if(container != null)
            container.addView(applyView);
        applyView.setClickCallBack(new GroupLiveApplyView.OnClickCallBack() {
            @Override
            public void onApplyClick() {
                // The flag is true unless the data manager is the host and state is 0. For
                // example, a host with state 0 gets false, a host with state 3 gets true, and any
                // non-host gets true. handleApplyCancel sets state from the message amount.
                if(!dataMgr.isHost || dataMgr.state != 0){
                    notifyCallBack(true);
                }else{
                    notifyCallBack(false);
                }

            }
        });
        // The view's host mode follows the data manager's field, not the constructor argument.
        applyView.setIsBoZhu(dataMgr.isHost);
        if(!isHost && !dataMgr.isHost){
            dataMgr.queryApplyList(true, new GroupliveDataMgr.QueryDataListener() {
                @Override
                public void onDataLoaded(final ApplyListData data) {
                    if (data != null && data.applyList != null && data.applyList.size()>0) {
                        // Binding runs in a Runnable posted to the controller's handler, so the
                        // view is touched on that handler's thread rather than inside the
                        // listener.
                        GroupLiveController.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // applyView can be null here if release ran before the posted
                                // Runnable.
                                if(applyView != null){
                                    GroupLiveApplyCancelMsgContent msgContent = new GroupLiveApplyCancelMsgContent();
                                    GroupLiveApplyOrCancelData applyCancelData = new GroupLiveApplyOrCancelData();
                                    // Builds a type 1 summary: amount is the full list size, and
                                    // topTwo holds at most the first two entries. With 5
                                    // applicants, amount is 5 and topTwo holds entries 0 and 1.
                                    // With 1 applicant, topTwo holds only entry 0.
                                    applyCancelData.type = 1;
                                    applyCancelData.amount = data.applyList.size();
                                    applyCancelData.topTwo = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
                                    for (int i = 0; i < data.applyList.size() && i < 2; i++) {
                                        applyCancelData.topTwo.add(data.applyList.get(i));
                                    }
                                    msgContent.setGroupLiveApplyOrCancelData(applyCancelData);
                                    applyView.bindGroupContent(msgContent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    public final void clearViews() {
        if(container != null){
            container.removeAllViews();
        }
    }

    public final void queryData(String groupId, boolean appy) {
        // An empty or null group id ends the call here, but reloadApplyList calls cancelApply with
        // a null id directly and skips this check.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if(dataMgr != null)
            dataMgr.cancelApply(groupId, appy);
    }

    public final void notifyCallBack(boolean flag) {
        if(callBack != null){
            callBack.onStateChanged(dataMgr, flag);
        }
    }

    public final void handleApplyCancel(GroupLiveApplyCancelMsgContent content) {
        if (content == null) {
            return;
        }
        // The amount is taken only when the content carries its data object.
        if (content.getGroupLiveApplyOrCancelData() != null) {
            // state keeps the latest amount; onApplyClick reads it to choose the callback flag.
            dataMgr.state = content.getGroupLiveApplyOrCancelData().amount;
        }
        if (applyView != null) {
            applyView.bindGroupContent(content);
        }
        GroupLiveApplyOrCancelData data = content.getGroupLiveApplyOrCancelData();
        // TextUtils.equals treats two nulls as equal, so a type 0 message with no uid also clears
        // applying when no text is stored.
        if(data != null && data.type == 0 && TextUtils.equals(data.uid, dataMgr.text)){
            setApplying(false);
        }
    }

    public final void requestApplyList(AtomicBoolean flag){
        GroupliveDataMgr dataMgr = this.dataMgr;
        // The request result is handled by GroupliveDataMgrApplySendCallback, which receives the shared
        // dataMgr and the caller's flag.
        ApplyOrCancelMessage message = new ApplyOrCancelMessage("4", dataMgr.groupId, "", "1", new GroupliveDataMgrApplySendCallback(dataMgr, flag));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void reloadApplyList(){
        dataMgr.cancelApply(null, true);
    }

    /**
     * Clearing also nulls dataMgr.text, so no uid match in handleApplyCancel can clear applying
     * again until text is set anew.
     */
    public final void setApplying(boolean applying) {
        GroupliveDataMgr dataMgr = this.dataMgr;
        dataMgr.flag = applying;
        if(!applying){
            dataMgr.text = null;
        }
    }

    public final boolean isApplying(){
        // With no data manager, the viewer is reported as not applying.
        if(dataMgr == null)
            return false;
        return dataMgr.flag;
    }

    public final void refreshData(String groupId) {
        queryData(groupId, true);
    }

    /**
     * Group live on: the apply view shows and the apply list is loaded under the caller's action
     * lock.
     */
    public final void start(AtomicBoolean flag) {
        if (applyView != null) {
            applyView.setVisibility(View.VISIBLE);
        }
        requestApplyList(flag);
    }

    /**
     * Group live off: the apply state is dropped and the apply view hidden.
     */
    public final void stop() {
        // Applying is cleared before the view is reset and hidden, so the view's next bind starts
        // from the non-applying state.
        setApplying(false);
        if (applyView != null) {
            applyView.reset();
            applyView.setVisibility(View.GONE);
        }
    }

    /**
     * The apply view labels itself by whether the viewer is in a call.
     */
    public final void updateCallState(boolean vcalling) {
        if (applyView != null) {
            applyView.setVcalling(vcalling);
            // The view is reset after its call state changes, so it redraws with the new label.
            applyView.reset();
        }
    }

    public final void release() {
        // clearViews removes every child of the container, not only applyView. Once the fields are
        // null, start, stop, updateCallState, handleApplyCancel's bind and any pending summary
        // post skip the view.
        clearViews();
        applyView = null;
        callBack = null;
    }

}
