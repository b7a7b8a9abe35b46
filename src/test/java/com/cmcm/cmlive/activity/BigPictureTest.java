package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.letter.view.chat.BigPictureActivity;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The big picture (BigPictureActivity), from an appeal's picked picture. */
@RunWith(RobolectricTestRunner.class)
public class BigPictureTest {

    @Test
    public void anAppealsPickedPictureOpensBig() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity appeal = SettingsJobsTest.appealOfAForbiddenAccount(1);
        RecyclerView posters = (RecyclerView) AppHost.view(appeal, "appeal_poster_listview");
        View add = tile(posters, 0);
        AppHost.tap(add);
        AppHost.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.appeal_tips_positive));
        AppHost.tap(add);
        AppHost.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.id_local_photo));
        Intent pick = shadowOf(appeal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery crops the picked photo into the file the app named.
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(appeal).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        View picture = tile(posters, 0);
        assertNotNull(((android.widget.ImageView) picture).getDrawable()); // the picked file, decoded
        AppHost.tap(picture);
        AppHost.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.img_select_view));
        Activity big = AppHost.follow(appeal);
        assertEquals(BigPictureActivity.class, big.getClass());
        assertEquals(out.toString(), big.getIntent().getStringExtra("ext_local_uri"));
        AppHost.click(big, "layout_bg");
        assertTrue(big.isFinishing());
    }

    /** The appeal list's tile at a position, bound as the list binds it. */
    /** The picture of the tile the list shows at that position. */
    private static View tile(RecyclerView posters, int position) {
        return posters.findViewHolderForAdapterPosition(position).itemView.findViewById(com.live.royal.R.id.item_edit_poster_img);
    }
}
