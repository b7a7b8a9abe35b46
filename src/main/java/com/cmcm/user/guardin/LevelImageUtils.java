/*
 * Shows the UserUtils level bitmap in the ImageView for any level other than -1 that is at most
 * 150, and hides the view otherwise.
 */
package com.cmcm.user.guardin;

import android.view.View;
import android.widget.ImageView;

import com.cmcm.util.UserUtils;

public class LevelImageUtils {


    public static void setLevelImage(ImageView levelView, int level) {
        if (level == -1) {
            levelView.setVisibility(View.GONE);
            return;
        }
        if (level > 150) {
            levelView.setVisibility(View.GONE);
            return;
        }
        levelView.setImageBitmap(UserUtils.getLevelBitmap(level));
        levelView.setVisibility(View.VISIBLE);
    }
}
