/*
 * Holds, in a static set built once when the class loads, the fully qualified names of five
 * activity classes: short video recorder, video edit, personal trivia, splash and scan. Entries
 * are Class.getName strings, so checks must compare names in that same form.
 */
package com.cmcm.game.trivia.view;

import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.user.lib_zxing.activity.ScanActivity;

import java.util.HashSet;
import java.util.Set;

public class TriviaEntryDialog {

    private static Set<String> excludedActivityNames;
    static {
        excludedActivityNames = new HashSet<>();
        excludedActivityNames.add(ShortVideoRecorderActivity.class.getName());
        excludedActivityNames.add(VideoEditActivity.class.getName());
        excludedActivityNames.add(PersonlTriviaActivity.class.getName());
        excludedActivityNames.add(SplashActivity.class.getName());
        excludedActivityNames.add(ScanActivity.class.getName());
    }
}
