/*
 * Lists image folders for a picker and returns the chosen images to the caller. onCreate seeds the
 * shared ImageSelectObservable.selectedList from the "list" extra and asks ImageUtils to load the
 * folders, whose result is handled when it arrives on the Handler as message 10. Tapping a folder
 * opens ImageSelectActivity for that folder's parent directory with request code 22. A RESULT_OK
 * for that code copies selectedList into the result and finishes. Any ImageFolderBean on the
 * EventBus also finishes the screen, and onDestroy clears selectedList, so the shared selection
 * lasts only as long as this screen.
 */
package com.cmcm.letter.Gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Gallery.adapter.ImageFolderAdapter;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.letter.Gallery.listener.OnRecyclerViewClickListener;
import com.cmcm.letter.Gallery.utils.ImageUtils;
import com.cmcm.util.PermissionUtil;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FolderListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, OnRecyclerViewClickListener {
    /**
     * The message code for loaded folders. handleMessage compares against the literal 10, so the
     * two must change together.
     */
    private final int folderLoadedWhat = 10;
    /**
     * The request code ImageSelectActivity.launch uses. onActivityResult tests the literal 22.
     */
    private final int requestCode = 22;
    /**
     * Static, so the value from the latest onCreate is shared by every instance. onItemClick
     * passes it on as the selection limit.
     */
    public static int maxNum = 9;

    ArrayList<ImageFolderBean> folderList;
    private Handler handler;
    private RecyclerView recyclerView;
    private ImageFolderAdapter folderAdapter;
    private boolean single = false;

    /**
     * Sends the current selection as "list" and the limit as "max_num", and starts through
     * PermissionUtil with the storage permissions and request code 1. It does not put "single", so
     * onCreate reads false.
     */
    public static void launch(Activity activity, ArrayList<ImageFolderBean> images, int maxCount) {

        Intent intent = new Intent(activity, FolderListActivity.class);
        intent.putExtra("list", images);
        intent.putExtra("max_num", maxCount);
        PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.storagePermissions, 1);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler(this);
        this.folderList = new ArrayList();
        maxNum = this.getIntent().getIntExtra("max_num", 9);
        this.single = this.getIntent().getBooleanExtra("single", false);
        this.setContentView(R.layout.photo_folder_main);
        this.findViewById(R.id.title_cancel).setVisibility(View.GONE);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.lv_photo_folder);
        DefaultItemAnimator items = new DefaultItemAnimator();
        this.recyclerView.setItemAnimator(items);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(manager);
        this.findViewById(R.id.img_left).setOnClickListener(this);
        TextView tvTitle = (TextView)this.findViewById(R.id.title_left);
        tvTitle.setText(this.getString(R.string.photo_folder_select));

        // The folder list stays empty until message 10 arrives.
        ImageUtils.loadImageFolders(this, handler);
        ImageSelectObservable images = ImageSelectObservable.getInstance();
        ArrayList selectedPaths = (ArrayList)this.getIntent().getSerializableExtra("list");
        // Cleared first so a selection left from an earlier picker does not carry over. A missing
        // "list" extra leaves it empty.
        images.selectedList.clear();
        if (selectedPaths != null) {
            images.selectedList.addAll(selectedPaths);
        }

        this.folderAdapter = new ImageFolderAdapter(this, this.folderList);
        this.recyclerView.setAdapter(this.folderAdapter);
        this.folderAdapter.setItemClickListener(this);
        EventBus.getDefault().register(this);
    }

    public void onResume() {
        super.onResume();
        // Closes instead of listing folders when any storage permission is missing, including
        // after returning from a denial.
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
            this.finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns this activity's own launch intent with "list" replaced by a new copy of
        // selectedList. The copy is a separate list from the shared one, which onDestroy clears.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            Intent intent = this.getIntent();
            ArrayList imageList = new ArrayList();
            ImageSelectObservable images = ImageSelectObservable.getInstance();
            imageList.addAll(images.selectedList);
            intent.putExtra("list", imageList);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            // Refilled in place, so folderAdapter, which was built on this same list object, sees
            // the new entries after the notify.
            this.folderList.clear();
            this.folderList.addAll((Collection)msg.obj);
            this.folderAdapter.notifyDataSetChanged();
        }
        return false;
    }

    public final void onItemClick(int position) {
        ImageFolderBean folder = this.folderList.get(position);
        // Opens the parent directory of the folder's path, passing the single flag and the static
        // maxNum on.
        ImageSelectActivity.launch(this, (new File(folder.path)).getParentFile().getAbsolutePath(), this.single, this.maxNum);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_left:
                this.finish();
            default:
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ImageSelectObservable images = ImageSelectObservable.getInstance();
        // Ends the shared selection together with this screen.
        images.selectedList.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any ImageFolderBean closes this list, whatever its checked flag. ImageSelectActivity posts
     * one on confirm and on cancel.
     */
    public void onEventMainThread(ImageFolderBean event) {
        this.finish();
    }
}
