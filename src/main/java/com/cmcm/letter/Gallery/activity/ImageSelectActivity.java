/*
 * Shows the images of one directory in a three-column grid and lets the user pick one or several.
 * The directory comes in as the "data" extra, and the images arrive on the Handler as message 11.
 * They refill the shared ImageSelectObservable.photoList that the grid adapter was built on. In
 * single mode a tap returns RESULT_OK at once, which FolderListActivity reads under request code
 * 22. In multi mode the confirm button posts an ImageFolderBean on the EventBus, and each
 * registered activity of the pair answers it by finishing. Cancel clears the shared selection
 * before posting the same event.
 */
package com.cmcm.letter.Gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Gallery.adapter.ImageGridApter;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.letter.Gallery.listener.OnRecyclerViewClickListener;
import com.cmcm.letter.Gallery.utils.ImageUtils;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

public class ImageSelectActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, OnRecyclerViewClickListener, Observer {
    private Handler handler;
    private TextView confirmButton;
    /**
     * Compared in onActivityResult when returning from the preview.
     */
    private final int previewRequestCode = 10;
    /**
     * The message code under which the loaded images are handled.
     */
    private final int imagesLoadedWhat = 11;
    private boolean single;
    private ImageGridApter gridAdapter;

    /**
     * The "data" extra carries the directory to list. The fixed request code 22 is the one
     * FolderListActivity's onActivityResult expects.
     */
    public static void launch(Activity activity, String dataType, boolean single, int maxCount) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("data", dataType);
        intent.putExtra("single", single);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, 22);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_gridview_main);
        this.handler = new Handler(this);
        this.single = this.getIntent().getBooleanExtra("single", false);
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.lv_photo_folder);
        // Three spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, 1);
        recyclerView.setLayoutManager(manager);
        DefaultItemAnimator items = new DefaultItemAnimator();
        recyclerView.setItemAnimator(items);
        recyclerView.setHasFixedSize(true);
        ImageSelectObservable images = ImageSelectObservable.getInstance();
        // The adapter is built on the shared photoList, which handleMessage refills. The selection
        // limit comes from "maxCount" and defaults to 9.
        this.gridAdapter = new ImageGridApter(this, images.photoList, this.single, this.getIntent().getIntExtra("maxCount", 9));
        this.gridAdapter.setItemClickListener(this);
        recyclerView.setAdapter(this.gridAdapter);
        this.confirmButton = (TextView)this.findViewById(R.id.tv_photo_ok);
        // The button label shows how many items the adapter has selected. Each selection-changing
        // path below refreshes it.
        this.confirmButton.setText(String.format(this.getResources().getString(R.string.letter_chat_send_format), this.gridAdapter.selectedItems.size()));
        this.findViewById(R.id.tv_photo_scan).setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.findViewById(R.id.img_left).setOnClickListener(this);

        TextView tvTitle = (TextView)this.findViewById(R.id.title_left);
        tvTitle.setText(this.getString(R.string.photo_select));

        this.findViewById(R.id.title_cancel).setOnClickListener(this);
        ImageUtils.loadImages(this, this.getIntent().getStringExtra("data"), this.handler);
        // Single mode hides the preview and confirm bar, because a tap already returns.
        if (single) this.findViewById(R.id.ll_photo_operation).setVisibility(View.GONE);
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_cancel:
            ImageSelectObservable images = ImageSelectObservable.getInstance();
            // Cancel empties both shared lists, then posts checked=true so FolderListActivity
            // closes as well.
            images.pendingList.clear();
            images.selectedList.clear();
            ImageFolderBean event1 = new ImageFolderBean();
            event1.checked = true;
            EventBus.getDefault().post(event1);
            this.finish();
            break;
        case R.id.img_left:
            this.finish();
            break;
        case R.id.tv_photo_scan:
            // Preview opens only when at least one item is selected.
            if (this.gridAdapter.selectedItems.size() > 0) {
                PreviewImageActivity.start(this);
            }
            break;
        case R.id.tv_photo_ok:
            // Confirm checks the shared selectedList rather than the adapter's selectedItems, and
            // does nothing while it is empty.
            if (ImageSelectObservable.getInstance().selectedList.size() > 0) {
                ImageFolderBean event = new ImageFolderBean();
                event.checked = false;
                EventBus.getDefault().post(event);
                this.finish();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selection may have changed in the preview, so the grid and the count are redrawn.
        if (resultCode == Activity.RESULT_OK && requestCode == previewRequestCode) {
            this.gridAdapter.notifyDataSetChanged();
            this.confirmButton.setText(this.getResources().getString(R.string.letter_chat_send_format, this.gridAdapter.selectedItems.size()));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == imagesLoadedWhat) {
            ImageSelectObservable images = ImageSelectObservable.getInstance();
            // Refilled in place so the adapter keeps its list object. A null payload leaves
            // photoList empty.
            images.photoList.clear();
            Collection collectionImages = (Collection) msg.obj;
            if (collectionImages != null) {
                images.photoList.addAll(collectionImages);
            }
            this.gridAdapter.notifyDataSetChanged();
        }
        return false;
    }

    public final void onItemClick(int position) {
        if (this.single) {
            // The result carries no data. FolderListActivity builds its result from the shared
            // selectedList.
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else {
            this.confirmButton.setText(this.getResources().getString(R.string.letter_chat_send_format, this.gridAdapter.selectedItems.size()));
        }
    }

    public void update(Observable observable, Object data) {
        // The Observer callback redraws the grid and the count whenever it is notified.
        this.gridAdapter.notifyDataSetChanged();
        this.confirmButton.setText(this.getResources().getString(R.string.letter_chat_send_format, this.gridAdapter.selectedItems.size()));
    }

    public void onEventMainThread(ImageFolderBean event) {
        // Finishes on any ImageFolderBean, including one this activity posted itself in onClick.
        this.finish();
    }
}
