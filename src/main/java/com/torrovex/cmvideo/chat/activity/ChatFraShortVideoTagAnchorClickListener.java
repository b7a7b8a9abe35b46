package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.cmcm.user.AnchorAct;
import com.cmcm.util.TagMatcher;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatFraShortVideoTagAnchorClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final ChatFraShortVideo video;
    final TagMatcher.Tag tag;

    static {
        Factory factory = new Factory("ChatFraShortVideo.java", ChatFraShortVideoTagAnchorClickListener.class);
        // The join point static part is built once per class and shared by every instance of this
        // listener.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.torrovex.cmvideo.chat.activity.ChatFraShortVideo$11", "android.view.View", "v", "", "void"), 951);
    }

    ChatFraShortVideoTagAnchorClickListener(ChatFraShortVideo video, TagMatcher.Tag tag) {
        this.video = video;
        this.tag = tag;
    }

    private void handleClick(View v) {
        // The tag's extra value is passed as the video argument, with a null third argument, 20
        // and true.
        AnchorAct.startWithVideo(this.video.getActivity(), this.tag.extra, null, 20, true);
    }

    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                handleClick(view);
            } finally {
                // Analytics are reported in finally, after the anchor page is started or has
                // failed to start.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Any throwable passes through unchanged; nothing is wrapped or swallowed.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
