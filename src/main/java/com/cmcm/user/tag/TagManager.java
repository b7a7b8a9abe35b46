/*
 * Holds a process-wide list of topics and offers helpers for hashtags in text.
 * TagManagerTopicListCallback refills the list, and matchTopicId looks up a topic id for a title.
 * The other helpers find the #tag ranges in a string, bold them, or parse a JSON array of names.
 * Reads and refills of the list synchronize on the singleton instance.
 */
package com.cmcm.user.tag;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.cmcm.util.TagMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TagManager {

    /**
     * Besides being the singleton, this instance serves as the lock around tags, including in
     * TagManagerTopicListCallback.
     */
    static TagManager instance;

    private TagManager() {
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls share one
     * instance.
     */
    public synchronized static TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    List<TagInfo> tags = new ArrayList<>();


    /**
     * Returns the live list itself, the same object the callback clears and refills. Callers that
     * iterate it must hold the instance lock themselves.
     */
    public final List<TagInfo> getTags() {
        synchronized (instance) {
            return tags;
        }
    }




    /**
     * @param title 带有#话题的标题
     * @return 标题中匹配到的话题id，没有匹配时返回""
     */
    public final String matchTopicId(String title) {
        new StringBuilder("TagManager :: getGameTopicId() params: title = [").append(title).append("]");
        // The early exit reads the tag list without the lock. Otherwise, the first stored tag, in
        // list order, whose name equals the text of any tag found in the title wins. Its id is
        // returned, or "" when that id is empty.
        boolean noId = TextUtils.isEmpty(title) || !title.contains("#") || tags.isEmpty();
        if (noId) return "";
        TagMatcher tagMatcher = new TagMatcher();
        ArrayList<TagMatcher.Tag> matchers = tagMatcher.findTags(title);
        synchronized (instance) {
            for (int i = 0; i < tags.size(); i++) {
                TagInfo info = tags.get(i);
                for (int j = 0; j < matchers.size(); j++) {
                    TagMatcher.Tag tag = matchers.get(j);
                    if (info != null && tag != null && !TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(tag.text) && info.name.equals(tag.text)) {
                        new StringBuilder("TagManager :: getGameTopicId() params: name = [").append(info.name).append("] id = [").append(info.id).append("]");
                        return TextUtils.isEmpty(info.id) ? "" : info.id;
                    }
                }
            }
        }

        return "";
    }



    public interface TagCallBack {
        void onTagsLoaded(List<TagInfo> list);
    }

    /**
     * Reads a JSON array of strings into TagInfo objects that have only a name set. An element
     * that cannot be read is skipped. Unparseable input yields whatever was collected, an empty
     * list when the array itself fails.
     */
    public static List<TagInfo> parseTags(String data) {
        List<TagInfo> tags = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                try {
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.name = array.getString(i);
                    tags.add(tagInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Each bean's inclusive end becomes the span's exclusive end; for example, start 0 and end 2
     * bolds "#ab" in "#ab cd". The indices must lie within the text, so beans left at -1 cannot be
     * passed.
     */
    public static SpannableString highlightTags(String text, List<TagBean> tags) {
        SpannableString s = new SpannableString(text);
        for (TagBean bean : tags) {
            s.setSpan(new StyleSpan(Typeface.BOLD), bean.start, bean.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Returns null, not an empty list, for null or empty text. A tag runs from a '#' up to the
     * next '#' or space, or to the end of the text.
     */
    public static List<TagBean> extractTags(String text) {
        List<TagBean> tags = new ArrayList<>();
        tags.clear();
        if (TextUtils.isEmpty(text))
            return null;
        text.trim();
        TagBean tagBean;
        char[] charSrc = text.toCharArray();
        int len = charSrc.length;
        for (int i = 0; i < len; i++) {
            if (charSrc[i] == '#') {
                int next = i + 1;
                while (next < len) {
                    if (charSrc[next] == '#' || charSrc[next] == ' ') {
                        // Steps back so that next points at the last character of the tag rather
                        // than at the delimiter.
                        next -= 1;
                        break;
                    }
                    next++;
                }
                tagBean = new TagBean();
                tagBean.start = i;
                if (next >= len) {
                    tagBean.end = len - 1;
                } else {
                    tagBean.end = next;
                }
                // A lone '#' gives start == end and is dropped. For example, "#a#b" yields "#a"
                // (indices 0–1) and "#b" (indices 2–3).
                if (tagBean.start < tagBean.end) {
                    tagBean.tagName = text.substring(i, tagBean.end + 1);
                    tags.add(tagBean);
                    // Jumps past the tag; the loop's increment then lands on the delimiter, so a
                    // following '#' still starts a new tag.
                    i = next;
                }
            }
        }
        return tags;
    }
}
