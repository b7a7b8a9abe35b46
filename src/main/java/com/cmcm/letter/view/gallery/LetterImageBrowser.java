package com.cmcm.letter.view.gallery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cmcm.letter.view.gallery.model.ImageBrowserConfig;

/**
 * Opens and closes the chat gallery (LetterGalleryActivity) for a config built by the caller.
 */
public class LetterImageBrowser {

    public Context context;
    public ImageBrowserConfig config;

    private LetterImageBrowser(Context context) {
        this.context = context;
        this.config = new ImageBrowserConfig();
    }

    public static LetterImageBrowser create(Context context) {
        return new LetterImageBrowser(context);
    }

    /** Starts the gallery, growing it out of the view that was tapped when there is one. */
    public static void startGallery(Context context, View view, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (view != null) {
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                    view.getWidth(), view.getHeight());
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }
}
