/*
 * A FrameLayout that shows one bulletin as a background image and two text views carrying the same
 * text, inflated from view_bulletin. updateBulletin stores the bulletin and applies it later on
 * the handler's thread. The view also keeps rectangles and touch state for dragging; its
 * touch-down task brings it to the front and enlarges it. The static reportBoardEvent sends a
 * tracking event that includes which grid cell of a rectangle a point fell in.
 */
package com.torrovex.cmvideo.chat.bulletin;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.FrescoImageWarpper;

import java.util.ArrayList;
import java.util.List;

public class BulletinView extends FrameLayout {
    public static final String TAG = BulletinView.class.getName();
    /**
     * Volatile because updateBulletin writes it on the caller's thread and the posted task reads
     * it on the handler's thread.
     */
    private volatile BulletinInfo bulletinInfo;
    private FrescoImageWarpper backgroundImage;
    private TextView primaryText, secondaryText;
    private Handler handler;

    private final int screenWidth = (int)ApplicationDelegate.screenWidth;
    private final int screenHeight = (int)ApplicationDelegate.screenHeight;

    /**
     * Whole screen in pixels, from the application's screen size truncated to int.
     */
    private Rect bounds = new Rect(0, 0, screenWidth, screenHeight);
    /**
     * Starts as the same Rect object as bounds until setScopeRect replaces it.
     */
    private Rect scopeRect = bounds;
    /**
     * Built once at construction from the view's position and size at that moment, shifted down by
     * the status bar height.
     */
    private Rect passRect = new Rect((int) getX(), (int) getY() + DimenUtils.getStatusBarHeight(), (int) (getX() + getWidth()), (int) (getY() + getHeight() + DimenUtils.getStatusBarHeight()));
    private Rect tempRect = new Rect();
    /**
     * Starting from an empty string, the first bulletin with non-empty text always sets both text
     * views.
     */
    private String lastText = "";
    private float downX = -1, downY = -1, lastX = -1, lastY = -1;
    /**
     * Child index the view had before touch-down moved it to the front.
     */
    private int dragIndex = 0;
    private boolean isAnchor = true;
    private boolean isEditable = true;
    private boolean isTouched;

    public BulletinView(Context context) {
        super(context);
        init(context);
    }

    public BulletinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BulletinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Gets a handler from HandlerUtils for this context; updateBulletin posts all UI changes
        // to it.
        handler = HandlerUtils.getHandler(context);
        // The three lookups below expect the layout to define these ids, and the casts expect
        // those view types.
        LayoutInflater.from(context).inflate(R.layout.view_bulletin, this);
        backgroundImage = (FrescoImageWarpper) findViewById(R.id.bg_bulletin);
        primaryText = (TextView) findViewById(R.id.txt_bulletin);
        secondaryText = (TextView) findViewById(R.id.txt_bulletin2);
    }

    public final void updateBulletin(BulletinInfo bulletinInfo, boolean animate) {
        this.bulletinInfo = bulletinInfo;
        // The task reads the field when it runs, not the argument, so several quick calls all show
        // the latest bulletin. A null bulletin leaves the view unchanged and does not hide it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BulletinInfo info = BulletinView.this.bulletinInfo;
                if (info != null) {
                    // Text is reset only when it changed, and both text views always get the same
                    // text.
                    if (!TextUtils.equals(lastText, info.content)) {
                        primaryText.setText(info.content);
                        secondaryText.setText(info.content);
                        lastText = info.content;
                    }
                    setVisibility(VISIBLE);
                    Uri uri = Uri.parse(info.bulletinRes.url);
                    // Clears any running animation on the image before loading the new background
                    // URL.
                    backgroundImage.setAnimation(null);
                    backgroundImage.setImageURI(uri);
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    /**
     * Returns the shared Rect itself; changes made by the caller affect this view.
     */
    public Rect getRectForPass() {
        return passRect;
    }

    public void setIsEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setIsAnchor(boolean anchor) {
        this.isAnchor = anchor;
    }

    public void setScopeRect(Rect rect) {
        // Keeps the caller's Rect by reference, not a copy.
        this.scopeRect = rect;
    }

    public Rect getScopeRect() {
        return this.scopeRect;
    }

    private OnTouchCallBack touchCallBack;

    private Runnable touchDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the touch, records the current child index before bringChildToFront reorders
            // the parent, then enlarges the view by a fifth and asks parents not to intercept the
            // gesture.
            isTouched = true;
            ViewParent parent = BulletinView.this.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                dragIndex = ((ViewGroup) parent).indexOfChild(BulletinView.this);
                ((ViewGroup) parent).bringChildToFront(BulletinView.this);
                new StringBuilder("onTouchDown").append(dragIndex);
            }
            BulletinView.this.setScaleX(1.2f);
            BulletinView.this.setScaleY(1.2f);
            BulletinView.this.requestDisallowInterceptTouchEvent(true);
        }
    };

    public void setOnTouchCallBack(OnTouchCallBack callBack) {
        this.touchCallBack = callBack;
    }

    /**
     * 隐藏公告板，非解绑。
     */
    public final void hide() {
        // Only a visible board is changed; an INVISIBLE one stays INVISIBLE.
        if (getVisibility() == VISIBLE) {
            this.setVisibility(GONE);
        }
    }

    public interface OnTouchCallBack {
    }

    public static void reportBoardEvent(String liveId, int actionType, String boardId, Rect rect, int x, int y)
    {
        new StringBuilder("start report = ").append(System.currentTimeMillis());
        int intBoardId = Integer.parseInt(boardId);
        int dragIndex = 0;
        if (rect != null)
        {
            if (actionType == 3)
            {
                // split the rect into a 4x2 grid of drop areas keyed "<row><column>"
                int columnWidth = (rect.right - rect.left) / 2;
                // Integer division: rect (0,0,200,400) gives cells 100 by 100, and point (150,250)
                // falls in row 3, column 2, so the area is 32. Any pixels left over by the
                // division at the right or bottom edges belong to no cell.
                int rowHeight = (rect.bottom - rect.top) / 4;
                List<List<Object>> dropAreas = new ArrayList();
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 2; j++)
                    {
                        List<Object> childList = new ArrayList();
                        int[] childRange = { rect.left + columnWidth * j, rect.left + columnWidth * (j + 1), rect.top + rowHeight * i, rect.top + rowHeight * (i + 1) };
                        childList.add(0, (i + 1) + "" + (j + 1));
                        childList.add(1, childRange);
                        dropAreas.add(childList);
                    }
                }
                for (int i = 0; i < dropAreas.size(); i++)
                {
                    List<Object> currentArea = (List)dropAreas.get(i);
                    int[] currentAreaRange = (int[])currentArea.get(1);
                    // Cells do not overlap, so at most one matches; a point outside every cell
                    // keeps 0.
                    if ((currentAreaRange[0] <= x) && (x < currentAreaRange[1]) && (currentAreaRange[2] <= y) && (y < currentAreaRange[3])) {
                        dragIndex = Integer.parseInt((String)currentArea.get(0));
                    }
                }
            }
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_bulletin_board").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", liveId);
        // Always reports the sender as the broadcaster, with the action, board and drop area as
        // integers.
        tracer.put("isbroadcaster", 1);
        tracer.put("actiontype", actionType);
        tracer.put("boardid", intBoardId);
        tracer.put("dragtoarea", dragIndex);
        tracer.report();
        new StringBuilder("end report = ").append(System.currentTimeMillis());
    }
}
