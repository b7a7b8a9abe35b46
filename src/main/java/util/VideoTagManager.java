package util;

import com.cmcm.util.TagMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the @-tags and #-tags of the short video just published (feedId), so the players can show
 * them before the feed is fetched again.
 */
public class VideoTagManager {

    private static VideoTagManager instance;

    public String feedId = "";
    public final List<TagMatcher.Tag> atTags = new ArrayList<>();
    public final List<TagMatcher.Tag> hashTags = new ArrayList<>();

    private VideoTagManager() {
    }

    public static synchronized VideoTagManager getInstance() {
        if (instance == null) {
            instance = new VideoTagManager();
        }
        return instance;
    }

    /**
     * Forgets the last video's tags.
     */
    public final void reset() {
        feedId = "";
        atTags.clear();
        hashTags.clear();
    }

    /**
     * Forgets the tags and drops the instance, when the home screen goes away.
     */
    public final void release() {
        reset();
        synchronized (VideoTagManager.class) {
            instance = null;
        }
    }
}
