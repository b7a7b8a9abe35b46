package com.torrovex.cmvideo.chat.activity;

import android.content.Intent;
import android.view.View;

import com.cmcm.user.VideoTagActivity;
import com.cmcm.util.TagMatcher;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatFraShortVideoTagPageClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final ChatFraShortVideo video;
    final TagMatcher.Tag tag;

    static {
        Factory factory = new Factory("ChatFraShortVideo.java", ChatFraShortVideoTagPageClickListener.class);
        // The static join point must name the listener class and the onClick signature, because
        // the analytics aspect receives it on every click.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.torrovex.cmvideo.chat.activity.ChatFraShortVideo$10", "android.view.View", "v", "", "void"), 934);
    }

    ChatFraShortVideoTagPageClickListener(ChatFraShortVideo video, TagMatcher.Tag tag) {
        this.video = video;
        this.tag = tag;
    }

    private void handleClick(View v) {
        // Opens the tag page titled with the tapped tag's text, then records action 23.
        Intent intent = new Intent(this.video.getActivity(), VideoTagActivity.class);
        intent.putExtra(VideoTagActivity.titleExtraKey, this.tag.text);
        this.video.startActivity(intent);
        this.video.reportVideoAction(23);
    }

    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                handleClick(view);
            } finally {
                // The click aspect runs in finally, so it is notified even when handleClick
                // throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike leave onClick unwrapped, so the caller sees
            // the original exception.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
