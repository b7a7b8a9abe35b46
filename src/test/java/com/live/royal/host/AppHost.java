package com.live.royal.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.http.check.HostDefine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.AppServer;

/**
 * The host: what Android would do for the app here. It starts the server stand-in and points the
 * app's server setting at it, starts the app's launcher activity, opens each activity the app
 * starts, runs the main thread's due work, clicks and types as a user would, and shows a screen.
 */
public final class AppHost {
    /** A self-signed certificate made for this host (DER, Base64). */
    private static final String SIGNING_CERT = "MIIBijCCATGgAwIBAgIUb6WJG6mOpViOCYOm3krShctbS70wCgYIKoZIzj0EAwIwGjEYMBYGA1UEAwwPTGl2ZSBSb3lhbCBo"
                + "b3N0MCAXDTI2MTIxNDE3NDk0OFoYDzIxMjYxMTIwMTc0OTQ4WjAaMRgwFgYDVQQDDA9MaXZlIFJveWFsIGhvc3QwWTATBgcq"
                + "hkjOPQIBBggqhkjOPQMBBwNCAAQs95iUqwN4orna3hb5ATJ2sSDyNuiCNAugGHrsZmRUMWxNOtsh73VhTPflOWe6k/qb6+GV"
                + "Ac7yHHh5COX3rA28o1MwUTAdBgNVHQ4EFgQUL2snXHwVGP7D0aNfT7GNY/f/eiEwHwYDVR0jBBgwFoAUL2snXHwVGP7D0aNf"
                + "T7GNY/f/eiEwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBimEH5pSK76ukjB/YtJrwFPwut1kKSW5eahItP"
                + "uh+eMwIgGyct6H9KkcyqfnKRChAT0jNzB8oTtLZQm4FDcHR3xFg=";

    private AppHost() {
    }

    /** Before the app starts: the server stand-in runs; every host HostDefine replaces is saved as it. */
    static void prepare(Context context) {
        String url = AppServer.startServer().url();
        // A device has an Android id (the app's requests carry it as their device id).
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a9d2c7b4e63");
        // An installed package has its signing certificate (the host's own, self-signed): the crash
        // report and the IM sign-in read it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(java.util.Base64.getDecoder().decode(SIGNING_CERT))};
        for (String store : new String[]{"host_check_preference", "host_check_preference_wifi"}) {
            android.content.SharedPreferences.Editor editor = context.getSharedPreferences(store, Context.MODE_PRIVATE).edit();
            for (String host : HostDefine.HOST_REPLACE_ARRAY) {
                editor.putString(host, url);
            }
            editor.commit();
        }
    }

    /** Starts the app from its launcher activity and follows it to the screen it lands on. */
    public static Activity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(splash);
    }

    /**
     * Runs due work, then opens each activity the app started, until it starts none and its
     * requests to the server have stopped.
     */
    public static Activity follow(Activity current) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0, busy = 0; i < 20; i++) {
            int served = AppServer.get().served();
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (AppServer.get().served() != served && ++busy < 5) {
                    continue;
                }
                break;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /**
     * About a second of the app's time: the main thread's due tasks, the answers of its requests,
     * and the scrolls a frame's drawing moves on (a pager turning to a tab, a list's fling).
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            java.util.List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
            for (View window : new java.util.ArrayList<>(windows)) {
                computeScroll(window);
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the view lies in its window (an activity's fills the screen; a dialog's lies on it). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight())
                .intersect(0, 0, window.getWidth(), window.getHeight());
    }

    /**
     * The topmost shown dialog over the view's window: over an activity's window (or a popup of it)
     * any shown dialog of that activity lies, over a dialog's window a dialog of the same activity
     * shown after it (a dialog of no activity lies over every window shown before it).
     */
    private static Dialog dialogOver(View view) {
        java.util.List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        View root = view.getRootView();
        Activity owner = activityOf(view.getContext());
        boolean inDialog = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().peekDecorView() == root) {
                owner = activityOf(dialog.getContext());
                inDialog = true;
            }
        }
        Dialog over = null;
        int top = -1;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View decor = dialog.getWindow().peekDecorView();
            int at = windows.indexOf(decor);
            Activity of = activityOf(dialog.getContext());
            boolean later = at > windows.indexOf(root);
            if (dialog.isShowing() && decor != root && at > top && decor.isShown()
                    && (of == null ? later : of == owner && (!inDialog || later))) {
                over = dialog;
                top = at;
            }
        }
        return over;
    }

    /** The topmost shown dialog over the activity's window, or null. */
    private static Dialog over(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content == null ? null : dialogOver(content);
    }

    /** The topmost shown dialog over the activity, else the latest shown. */
    private static Dialog topDialog(Activity activity) {
        Dialog dialog = over(activity);
        return dialog != null ? dialog : ShadowDialog.getLatestDialog();
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // The topmost dialog over the activity first, as a finger reaches it; then the activity.
        Dialog over = over(activity);
        View view = over != null && id != 0 ? over.findViewById(id) : null;
        view = view == null && id != 0 ? activity.findViewById(id) : view;
        if (view == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            view = dialog != null && dialog.isShowing() && id != 0 ? dialog.findViewById(id) : null;
        }
        if (view == null) {
            view = shown(activity, idName);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * The view a finger taps to hit the shown words (a text, or an image's description; a dialog
     * over the activity first): the words' view, or the clickable view or list row holding it.
     */
    public static View shown(Activity activity, String words) {
        Dialog dialog = topDialog(activity);
        View view = dialog != null && dialog.isShowing() ? withWords(dialog.getWindow().getDecorView(), words) : null;
        view = view != null ? view : withWords(activity.getWindow().getDecorView(), words);
        // Words below a list's shown rows: a user scrolls the lists down until they show.
        for (int i = 0; view == null && i < 40 && scrollDown(activity.getWindow().getDecorView()); i++) {
            settle();
            view = withWords(activity.getWindow().getDecorView(), words);
        }
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up.isClickable() || up.getParent() instanceof android.widget.AdapterView) {
                return up;
            }
        }
        return view;
    }

    /** Scrolls each shown list that can go further down by half its height, as a finger's swipe: whether one moved. */
    private static boolean scrollDown(View view) {
        if (!view.isShown()) {
            return false;
        }
        boolean moved = false;
        if (view.canScrollVertically(1) && view instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
            moved = true;
        } else if (view.canScrollVertically(1) && view instanceof android.support.v7.widget.RecyclerView) {
            view.scrollBy(0, view.getHeight() / 2);
            moved = true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            moved |= scrollDown(((ViewGroup) view).getChildAt(i));
        }
        return moved;
    }

    private static View withWords(View view, String words) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence shown = words(view);
        if (shown != null && words.equalsIgnoreCase(shown.toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withWords(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CharSequence words(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
    }

    /** Clicks the view as a user would, then follows where the app goes. */
    public static Activity click(Activity activity, String idName) {
        tap(view(activity, idName));
        return follow(activity);
    }

    /**
     * Taps the view as a finger does: only a view that is shown, has a size, lies on the screen (once
     * the page holding it is scrolled to it, where it scrolls), lies under no shown dialog (whose
     * window takes the touch), takes the touch at its centre (no other view over it there), is enabled
     * and clickable (or a row of a list, which the list clicks) acts on it; any other is refused.
     */
    public static void tap(View view) {
        String name = view.toString();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException(name + " is not shown or has no size");
        }
        if (!onScreen(view)) { // a user scrolls the page that holds it to it, where the page scrolls
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        }
        if (!onScreen(view)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            throw new IllegalStateException(name + " is off the screen, at " + at[0] + "," + at[1] + " in a window of "
                    + view.getRootView().getWidth() + "x" + view.getRootView().getHeight());
        }
        Dialog over = dialogOver(view);
        if (over != null) {
            StringBuilder shown = new StringBuilder();
            dump(over.getWindow().getDecorView(), shown);
            throw new IllegalStateException(name + " lies under the shown dialog " + over.getClass().getName()
                    + ", which takes the touch; it shows:\n" + shown);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View taker = taker(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        boolean row = !view.isClickable() && view.getParent() instanceof android.widget.AdapterView;
        if (taker != null && !inside(taker, view) && !(row && taker == view.getParent())) {
            // A user scrolls the page holding it out from under what lies over it, where the page scrolls.
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            view.getLocationInWindow(at);
            taker = taker(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        }
        if (taker != null && !inside(taker, view) && !(row && taker == view.getParent())) {
            throw new IllegalStateException(name + " lies under " + taker + ", which takes a finger at its centre");
        }
        if (!view.isEnabled()) {
            throw new IllegalStateException(name + " is not enabled");
        }
        if (row) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            return;
        }
        if (!view.isClickable()) {
            throw new IllegalStateException(name + " is not clickable");
        }
        view.performClick();
    }

    /**
     * The view that a touch at (x, y) of the window goes to, as the dispatch picks it: the topmost
     * shown child there first (the highest Z, then the last drawn), else the group itself, where it
     * is clickable or long-clickable; null where none takes it.
     */
    private static View taker(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            java.util.List<View> children = new java.util.ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            children.sort(java.util.Comparator.comparing(View::getZ)); // stable: drawing order within a Z
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = taker(children.get(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean inside(View view, View group) {
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up == group) {
                return true;
            }
        }
        return false;
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
        settle();
    }

    /** The shown views of the activity (and of a dialog over it): id and text, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        dump(activity.getWindow().getDecorView(), out);
        Dialog dialog = topDialog(activity);
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            dump(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = "#" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = words(view);
        if (!name.isEmpty() || (text != null && text.length() > 0)) {
            out.append("  ").append(name.isEmpty() ? view.getClass().getSimpleName() : name);
            if (text != null && text.length() > 0) {
                out.append(": ").append(text);
            }
            out.append(view.isClickable() ? " [clickable]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
