package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.fragment;
import static com.cmcm.media.MediaJobsTest.openRecorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.live.royal.host.AppHost;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The short-video cut screen and editor, from the recorder's gallery entry. The thumbnails of a chosen
 * video and the cut clip are made by the device's GL video path (not rebuilt): the test hands on what
 * that path gives the app (the chooser's message 2, the cut's result to startVideoEdit).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutEditTest {

    /** The recorder's gallery entry, a video of that size chosen: the cut screen, laid out. */
    static com.cmcm.cmlive.activity.ShortVideoCutActivity cutScreen(int width, int height) throws Exception {
        Activity recorder = openRecorder();
        com.cmcm.cmlive.activity.ShortVideoCutActivity cut = (com.cmcm.cmlive.activity.ShortVideoCutActivity) AppHost.click(recorder, "view_choose_from_fs");
        com.cmcm.cmlive.activity.ShortVideoCutActivity.Info info = new com.cmcm.cmlive.activity.ShortVideoCutActivity.Info();
        info.path = new java.io.File(cut.getCacheDir(), "chosen.mp4").getPath();
        info.width = width;
        info.height = height;
        info.durationMs = 20000;
        info.segmentPaths = new java.util.ArrayList<>();
        // A thumbnail for each 6 seconds, as the chooser has them made.
        for (int i = 0; i < 4; i++) {
            java.io.File shot = new java.io.File(cut.getCacheDir(), "shot" + i + ".png");
            java.nio.file.Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            info.segmentPaths.add(shot.getPath());
        }
        android.os.Message.obtain(cut.recordHandler, 2, info).sendToTarget();
        AppHost.settle();
        return cut;
    }

    /** The cut's result, as the cut path hands it on: the editor. */
    static Activity editor(com.cmcm.cmlive.activity.ShortVideoCutActivity cut, int width, int height) {
        com.ralviria.recordlib.service.util.BaseMediaHelper.EditVideoInfo clip = new com.ralviria.recordlib.service.util.BaseMediaHelper.EditVideoInfo();
        clip.mVideoPath = new java.io.File(cut.getCacheDir(), "cut.mp4").getPath();
        clip.mAudioPath = new java.io.File(cut.getCacheDir(), "cut.aac").getPath();
        clip.width = width;
        clip.height = height;
        clip.durationMs = 17000;
        cut.startVideoEdit(clip);
        Activity editor = AppHost.follow(cut);
        AppHost.settle();
        assertTrue(editor.getClass().getName(), editor instanceof com.cmcm.cmlive.activity.VideoEditActivity);
        return editor;
    }

    @Test
    public void aWideVideosCutScreenLaysOutItsPreviewAndSelectionAndItsCutOpensTheEditor() throws Exception {
        com.cmcm.cmlive.activity.ShortVideoCutActivity cut = cutScreen(1280, 720);
        assertTrue(fragment(cut.getSupportFragmentManager(), com.cmcm.cmlive.activity.fragment.CutVidFra.class).isAdded());
        int screen = cut.getWindow().getDecorView().getWidth();
        // The preview fills the width at the video's shape; the 17-second selection and the shade after it fill the strip.
        View preview = AppHost.view(cut, "surface_preview");
        assertEquals(screen, preview.getWidth());
        assertEquals(720 * screen / 1280, preview.getHeight());
        View box = AppHost.view(cut, "video_new_cut_relative1");
        assertEquals(screen, box.getWidth() + AppHost.view(cut, "video_new_cut_img_right").getWidth());
        assertEquals(screen, box.getHeight());
        assertTrue(AppHost.view(cut, "video_new_cut_txt_right").getRight() == box.getWidth());
        assertTrue(AppHost.screen(cut), AppHost.screen(cut).contains("17.0"));

        // The editor takes the wide clip: its preview is as wide as the screen and as high as the clip's shape.
        Activity editor = editor(cut, 1280, 720);
        assertEquals(720 * screen / 1280, AppHost.view(editor, "surface_preview").getHeight());
    }

    @Test
    public void anUprightClipsEditorOpensItsEffectsPanelOverThePreview() throws Exception {
        Activity editor = editor(cutScreen(720, 1280), 720, 1280);
        // The upright clip's preview fills the editor.
        View preview = AppHost.view(editor, "surface_preview");
        assertEquals(editor.getWindow().getDecorView().getWidth(), preview.getWidth());
        assertEquals(AppHost.view(editor, "layout_fullscreen").getHeight(), preview.getHeight());
        AppHost.click(editor, "btn_effect");
        AppHost.settle();
        assertTrue(fragment(((android.support.v4.app.FragmentActivity) editor).getSupportFragmentManager(),
                com.cmcm.cmlive.activity.fragment.SpecialEffectsFra.class).isAdded());
        // The panel takes the whole editor over the preview, the editor's own controls hidden.
        View panel = AppHost.view(editor, "layout_func_container");
        assertEquals(AppHost.view(editor, "layout_fullscreen").getHeight(), panel.getHeight());
        assertTrue(preview.isShown());
        assertTrue(!AppHost.view(editor, "layout_all_container").isShown());
        // Its effects, back and finish show with a size and a word; the repeat background lies over the sound bar, 13dp in from each side.
        for (String id : new String[] {"bt_motion", "bt_normal", "bt_repeat", "bt_reverse", "img_back", "img_finish"}) {
            View effect = panel.findViewById(editor.getResources().getIdentifier(id, "id", editor.getPackageName()));
            assertTrue(id, effect.isShown() && effect.getHeight() > 0 && effect.getContentDescription() != null);
        }
        View bar = AppHost.view(editor, "bar_sound_effect");
        View repeat = AppHost.view(editor, "effect_re_bg");
        int margin = com.cmcm.live.utils.DimenUtils.dpToPx(13);
        assertEquals(bar.getLeft() + margin, repeat.getLeft());
        assertEquals(bar.getRight() - margin, repeat.getRight());
    }

    @Test
    public void theMusicPanelsUndoTakesBackTheLatestSoundEffect() throws Exception {
        com.cmcm.cmlive.activity.VideoEditActivity editor = (com.cmcm.cmlive.activity.VideoEditActivity) editor(cutScreen(720, 1280), 720, 1280);
        AppHost.click(editor, "btn_music");
        AppHost.settle();
        // Two effects on the clip, at its start and then at its half, as the panel's songs add them: undo takes back the half's.
        for (float at : new float[] {0f, 0.5f}) {
            com.ralviria.recordlib.service.model.base.SoundEffectSec effect = new com.ralviria.recordlib.service.model.base.SoundEffectSec();
            effect.percentage = at;
            editor.mediaEditHelper.addSoundEffectSec(effect);
        }
        AppHost.click(editor, "img_revoke");
        assertEquals(1, editor.mediaEditHelper.getSoundEffectSecs().size());
        assertEquals(0f, editor.mediaEditHelper.getSoundEffectSecs().get(0).percentage, 0);
    }

    @Test
    public void theEffectsPanelOpenedInSlowMotionPutsItsThumbAtTheEffectsStart() throws Exception {
        com.cmcm.cmlive.activity.VideoEditActivity editor = (com.cmcm.cmlive.activity.VideoEditActivity) editor(cutScreen(720, 1280), 720, 1280);
        // The player on a 10-second clip, as the device's decoder reads it, slowed from its half.
        String clip = new java.io.File(editor.getCacheDir(), "cut.mp4").getPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        editor.mp4Processor = new Mp4InputProcessor();
        editor.mp4Processor.getMediaInfoParser().initDataSource(clip);
        editor.mp4Processor.mPlayerController.setVideoPlaMode(8);
        editor.mp4Processor.mPlayerController.setEffectPlayTime(5000, 6000);
        AppHost.click(editor, "btn_effect");
        AppHost.settle();
        View thumb = ((com.cmcm.shortvideo.view.MoreThumbSeekBar) AppHost.view(editor, "bar_button_effect")).getThumb();
        float width = com.cmcm.live.utils.DimenUtils.getScreenWidth() - com.cmcm.live.utils.DimenUtils.dpToPx(20);
        assertEquals(width / 2, thumb.getX(), 1);
    }

    @Test
    public void aOneSecondClipInSlowMotionPlaysItsSecondTwiceAsLong() {
        Mp4InputProcessor player = new Mp4InputProcessor();
        // A clip of 1000 ms at 30 fps, slowed from its start: each frame's gap doubles.
        assertEquals(0, player.toSpeedVideo(0, 0, 1000, 0));
        assertEquals(66666, player.toSpeedVideo(33333, 0, 1000, 0));
        assertEquals(133332, player.toSpeedVideo(66666, 0, 1000, 0));
    }
}
