package com.torrovex.cmvideo.chat.wordcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;

import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WordCheckerTest {

    @Test
    public void cloudConfigWordsAreFoundThroughLeetSpelling() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A config saved by an earlier pull: the file, and the hashes that were stored with it.
        String json = "[{\"key\":\"sensitive_words\",\"status\":1,"
                + "\"res\":\"{\\\"sensitive_words_content\\\":\\\"badword,spam\\\"}\"}]";
        File file = new File(context.getFilesDir(), "cms_config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        CloudConfigExtra.init(context, false, false);
        BaseParamsConfig params = new Params();
        params.filePath = file.getPath();
        params.serverHash = "server-hash";
        params.fileHash = String.valueOf(json.hashCode());
        // A reload: the app's start (in an earlier test of this sandbox) may have loaded a config.
        params.fileState = 1;
        CloudConfigExtra.loadConfig(params);
        for (int i = 0; i < 200 && CloudConfigExtra.getString("sensitive_words", "sensitive_words_content", "").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("badword,spam", CloudConfigExtra.getString("sensitive_words", "sensitive_words_content", ""));

        WordChecker checker = WordChecker.getInstance();
        for (ITextSearcher searcher : checker.searchers) {
            searcher.reload();
        }
        assertTrue(checker.checkText("b4dw0rd", "1001"));
        assertTrue(checker.checkText("SPAM", "1001"));
        assertFalse(checker.checkText("nice stream", "1001"));
    }

    @Test
    public void aNullEntryInTheSavedConfigIsSkipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String json = "[null,{\"key\":\"null_entry_check\",\"status\":1,\"res\":\"{\\\"value\\\":\\\"kept\\\"}\"}]";
        File file = new File(context.getFilesDir(), "cms_config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        CloudConfigExtra.init(context, false, false);
        BaseParamsConfig params = new Params();
        params.filePath = file.getPath();
        params.serverHash = "server-hash";
        params.fileHash = String.valueOf(json.hashCode());
        params.fileState = 1;
        CloudConfigExtra.loadConfig(params);
        for (int i = 0; i < 200 && CloudConfigExtra.getString("null_entry_check", "value", "").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("kept", CloudConfigExtra.getString("null_entry_check", "value", ""));
    }

    /** The request parameters the file load ignores; the app's own hold its device fields. */
    private static final class Params extends BaseParamsConfig {
        @Override public String getVersion() { return "1"; }
        @Override public String getCountry() { return "US"; }
        @Override public String getAppId() { return "1"; }
        @Override public String getOsVersion() { return "35"; }
        @Override public String getLanguage2() { return "en"; }
        @Override public String getXaid() { return "x"; }
        @Override public String getChannelId() { return "1"; }
        @Override public String getPackageName() { return "com.live.royal"; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    @Test
    public void leetAndEnclosedLettersTranslateToPlainLetters() {
        assertEquals("hello", LeetTranslator.translate("h3ll0"));
        assertEquals("abZ", LeetTranslator.translate("\u24d0\u24d1\u24cf"));
        assertEquals("", LeetTranslator.translate(null));
    }

    @Test
    public void repeatedLettersAreCollapsed() {
        RepeatCharsRemover remover = new RepeatCharsRemover(new IWordGenerator() {
            private boolean done;

            @Override
            public String next() {
                if (done) {
                    return null;
                }
                done = true;
                return "baaad";
            }
        });
        assertEquals("baaad", remover.next());
        assertEquals("bad", remover.next());
        assertEquals("baad", remover.next());
    }
}
