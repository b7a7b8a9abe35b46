/*
 * Switches the host's co-host call mode among common, union and nine-grid modes by discarding the
 * current control object and building a new one. setVcallType saves the old type and, only on a
 * real change, calls rebuildVcallControl. That method releases the existing control, creates the
 * subclass for the new type, gives it the shared hint manager, live callback and record client,
 * attaches it to the root view, notifies the switch callback and finally starts it. COMMON_VCALL
 * has no control object, so switching to it only releases and notifies. hintCallback is read while
 * building, so assign it before switching.
 */
package com.torrovex.cmvideo.chat.vcall.vcallcontrol;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livesdk.R;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallHostControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionHostControl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播间主播端连麦切换功能控制类
 * 包括但不限于: 普通连麦, 联合连麦，九宫格连麦的随意切换
 */
public class HostVcallSwitchControl {
    /**
     * 提示回调
     */
    public HostVCallHintManage.HostVcallCallback hintCallback;
    /**
     * 当前的连麦控制
     */
    public BaseVcallControl vcallControl;
    /**
     * 当前连麦类型，默认是普通连麦
     */
    public VcallType vcallType = VcallType.COMMON_VCALL;
    /**
     * 上一次的类型
     */
    private VcallType previousVcallType = VcallType.COMMON_VCALL;
    private AtomicBoolean busy = new AtomicBoolean(false);
    private Context context;
    private String hostId;
    private View rootView;
    /**
     * 直播间的回调
     */
    private BaseVcallControl.IVcallUpLiveCallBack liveCallBack;
    private Handler handler;
    private VcallSwitchCallBack switchCallBack;
    /**
     * 视频录制 client
     */
    private KsyRecordClient recordClient;
    /**
     * 管理提示 UI 的类
     */
    private HostVCallHintManage hintManager;
    /**
     * 为 1 时九宫格连麦只有声音
     */
    private int vcallStyle;
    /**
     * 连麦模式
     */
    private int vcallMode;

    /**
     * 构造函数
     */
    public HostVcallSwitchControl(String hostId, Context context, VcallSwitchCallBack switchCallBack,
                                  View rootView,
                                  BaseVcallControl.IVcallUpLiveCallBack liveCallBack,
                                  KsyRecordClient recordClient,
                                  HostVCallHintManage hintManager,
                                  int vcallStyle,
                                  int vcallMode, Handler handler) {
        this.context = context;
        this.hostId = hostId;
        this.rootView = rootView;
        this.switchCallBack = switchCallBack;
        this.handler = handler;
        this.recordClient = recordClient;
        this.liveCallBack = liveCallBack;
        this.hintManager = hintManager;
        this.vcallStyle = vcallStyle;
        this.vcallMode = vcallMode;
    }

    /**
     * 业务方的连麦切换函数
     */
    public final void setVcallType(VcallType vcallType) {
        // Asking for the current type returns here, so the live control is not torn down and
        // rebuilt and onVcallTypeChanged does not fire again.
        if (vcallType == this.vcallType) {
            return;
        }

        // The old type is saved before it is overwritten, so previousVcallType always holds the
        // type that was in use just before this switch.
        this.previousVcallType = this.vcallType;
        this.vcallType = vcallType;
        rebuildVcallControl();
    }

    /**
     * 释放当前的连麦状态
     */
    public final void releaseVcallControl() {
        // Detaches using the view found by the union view stub id inside rootView, then releases
        // the control and clears the field, so a second call does nothing.
        if (vcallControl != null) {
            vcallControl.detachView((ViewGroup) rootView.findViewById(R.id.vcall_union_viewstub));
            vcallControl.release();
            vcallControl = null;
        }
    }

    /**
     * 业务方的构建函数
     */
    private void rebuildVcallControl() {
        String TAG = BaseVcallControl.TAG;

        // Releasing first means at most one control is attached and running at a time.
        releaseVcallControl();

        // COMMON_VCALL matches no case, so vcallControl stays null after the release above and the
        // null checks below skip setup and start.
        switch (vcallType) {
            case NINE_VCALL:
                vcallControl = new SevenVcallHostControl(context, hostId, vcallMode, hintCallback);
                break;
            case UNION_VCALL:
                vcallControl = new VcallUnionHostControl(hostId, context, hintCallback, handler);
                break;
        }
        if (vcallControl != null) {
            // A vcallStyle of 1 gives voice-only nine-grid; any other value, such as 0 or 2, gives
            // NORMAL. Both subclasses get this field.
            if (vcallStyle == 1) {
                vcallControl.nineType = BaseVcallControl.VCALL_NINE_TYPE.VOICE;
            } else {
                vcallControl.nineType = BaseVcallControl.VCALL_NINE_TYPE.NORMAL;
            }
            vcallControl.setHintManage(hintManager);
            vcallControl.callBack = liveCallBack;
            vcallControl.recordClient = recordClient;
            // The dependencies are assigned before attachView and start, so the control has them
            // from the moment it is attached.
            vcallControl.attachView((ViewGroup) rootView);
        }
        // The listener is told before start() runs, and it is also told for COMMON_VCALL, where
        // nothing is started.
        switchCallBack.onVcallTypeChanged(vcallType);
        if (vcallControl != null) {
            vcallControl.start();
        }

    }

    public final boolean isUnionVcall() {
        return vcallType == VcallType.UNION_VCALL;
    }

    public final boolean isNineVcall() {
        return vcallType == VcallType.NINE_VCALL;
    }

    /**
     * The three modes a host can switch between; COMMON_VCALL is the default and the only one
     * without a dedicated control.
     */
    public enum VcallType {
        COMMON_VCALL,
        UNION_VCALL,
        NINE_VCALL
    }

    public interface VcallSwitchCallBack {
        void onVcallTypeChanged(VcallType vcallType);
    }

}
