/*
 * Wraps a SurfaceView so its surface lifecycle is tracked in an atomic state value, and forwards
 * each created, changed and destroyed callback to a listener that can be replaced. Every
 * constructor sets the state to destroyed and then calls initialize. That installs a shared
 * default listener and registers the view as its own SurfaceHolder callback. The default listener
 * hands the holder's Surface to the matching VVGiftPlayerRuntime device wrapper. Each surface
 * method writes the new state before notifying the listener, and other threads can poll that state
 * through the is/get methods without locking.
 */
package com.cmcm.vvmedia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cmcm.vvmedia.runtime.VVGiftPlayerRuntime;

import java.util.concurrent.atomic.AtomicInteger;

public class VVPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * These are the values stored in mSurfaceState; destroyed is 0 and doubles as the starting
     * value before any surface callback arrives.
     */
    public static final int         VVGIFT_PLAYER_VIEW_SURFACE_STATE_CREATED    = 1;
    public static final int         VVGIFT_PLAYER_VIEW_SURFACE_STATE_CHANGED    = 2;
    public static final int         VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED  = 0;

    protected VVPlayerViewEventListener mEventListener;
    /**
     * Holds one of the three state constants. It is written on the thread delivering surface
     * callbacks and read by any caller; the AtomicInteger makes each read see the latest write.
     */
    protected AtomicInteger mSurfaceState;

    public VVPlayerView(Context context) {
        super(context);
        // The state starts as destroyed because no surface exists until surfaceCreated runs.
        mSurfaceState = new AtomicInteger(VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED);
        initialize(context);
    }
    public VVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceState = new AtomicInteger(VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED);
        initialize(context);
    }
    public VVPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSurfaceState = new AtomicInteger(VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED);
        initialize(context);
    }
    @TargetApi(21)
    public VVPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSurfaceState = new AtomicInteger(VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED);
        initialize(context);
    }

    /**
     * This is true only between surfaceCreated and the next surfaceChanged, after which the state
     * becomes changed. To test for any live surface, use !isSurfaceViewDestroyed() instead.
     */
    public boolean isSurfaceViewCreated() {
        return (VVGIFT_PLAYER_VIEW_SURFACE_STATE_CREATED == mSurfaceState.get());
    }

    public boolean isSurfaceViewDestroyed() {
        return mSurfaceState.get() == VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED;
    }

    public boolean isSurfaceViewChanged() {
        return (VVGIFT_PLAYER_VIEW_SURFACE_STATE_CHANGED == mSurfaceState.get());
    }
    public int getSurfaceState() {
        return mSurfaceState.get();
    }

    /**
     * Receives the three SurfaceHolder events after the view has already updated mSurfaceState;
     * the changed event passes format, width and height through unchanged from surfaceChanged.
     */
    public interface VVPlayerViewEventListener {

        void onVVPlayerViewEventCreated (final VVPlayerView   _surfaceView,
                                         final SurfaceHolder  _surfaceHolder);

        void onVVPlayerViewEventChanged (final VVPlayerView   _surfaceView,
                                         final SurfaceHolder  _surfaceHolder,
                                         final int            _surfaceFormat,
                                         final int            _surfaceWidth,
                                         final int            _surfaceHeight);

        void onVVPlayerViewEventDestroyed (final VVPlayerView   _surfaceView,
                                           final SurfaceHolder  _surfaceHolder);

    }

    /**
     * Replacing the listener drops the default runtime hook. A null listener is accepted, and the
     * surface callbacks then only update the state.
     */
    public void setEventListener (VVPlayerViewEventListener _eventListener) {
        this.mEventListener = _eventListener;
    }

    public VVPlayerViewEventListener getEventListener() {
        return mEventListener;
    }
    /**
     * Runs from every constructor. It installs the shared default listener and subscribes this
     * view to its own holder, which is what makes the three surface methods below get called.
     */
    private void initialize(Context context) {
        setEventListener(VVPlayerViewEventListenerDefault.sharedInstance());
        SurfaceHolder surfaceHolder = getHolder();
        if (null != surfaceHolder) {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The clear comes after super.draw, so whatever the view drew on its own canvas ends up as
        // transparent pixels; clearing first would be painted over.
        super.draw(canvas);
        // Clear the view's canvas so the surface behind it stays visible
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }


    /**
     * A stateless singleton that maps each surface event onto the matching VVGiftPlayerRuntime
     * wrapper, passing only the holder's Surface and ignoring the format and size arguments.
     */
    public static class VVPlayerViewEventListenerDefault implements VVPlayerViewEventListener {

        private static VVPlayerViewEventListenerDefault mInstance = null;

        /**
         * Lazy creation is double-checked under the class lock. Every view shares this one object,
         * which is possible because it keeps no per-view data.
         */
        public static final VVPlayerViewEventListenerDefault sharedInstance() {
            if (null == mInstance) {
                synchronized (VVPlayerViewEventListenerDefault.class) {
                    if (null == mInstance) {
                        mInstance = new VVPlayerViewEventListenerDefault();
                    }
                }
            }
            return mInstance;
        }

        @Override
        public void onVVPlayerViewEventCreated(VVPlayerView _surfaceView, SurfaceHolder _surfaceHolder) {
            final int _surface_create_result = VVGiftPlayerRuntime.onDeviceCreatedWrapper(_surfaceHolder.getSurface());
            if (0 != _surface_create_result) {
            }
        }

        @Override
        public void onVVPlayerViewEventChanged(VVPlayerView _surfaceView, SurfaceHolder _surfaceHolder, int _surfaceFormat, int _surfaceWidth, int _surfaceHeight) {
            final int _surface_change_result = VVGiftPlayerRuntime.onDeviceChangedWrapper(_surfaceHolder.getSurface());
            if (0 != _surface_change_result) {
            }
        }

        @Override
        public void onVVPlayerViewEventDestroyed(VVPlayerView _surfaceView, SurfaceHolder _surfaceHolder) {
            // SurfaceHolder.Callback.surfaceDestroyed is called before the surface goes away, so
            // the runtime still receives a valid Surface here.
            final int _surface_destory_result = VVGiftPlayerRuntime.onDeviceDestroyedWrapper(_surfaceHolder.getSurface());
            if (0 != _surface_destory_result) {
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        new StringBuilder().append("SURFACE_CREATED ").append(holder);
        // The state is written before the listener runs, so both the listener and any polling
        // thread already see created.
        mSurfaceState.set(VVPlayerView.VVGIFT_PLAYER_VIEW_SURFACE_STATE_CREATED);
        // The field is read once into a local, so a concurrent setEventListener(null) cannot land
        // between the null check and the call.
        VVPlayerViewEventListener listener = mEventListener;
        if (null != listener) {
            listener.onVVPlayerViewEventCreated(this, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        new StringBuilder().append("SURFACE_CHANGED ").append(holder);
        // After a change, isSurfaceViewCreated turns false while the surface is still alive.
        mSurfaceState.set(VVPlayerView.VVGIFT_PLAYER_VIEW_SURFACE_STATE_CHANGED);
        VVPlayerViewEventListener listener = mEventListener;
        if (null != listener) {
            listener.onVVPlayerViewEventChanged(this, holder,
                    format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        new StringBuilder().append("SURFACE_DESTROYED ").append(holder);
        // Destroyed is recorded before the listener releases the surface in the runtime.
        mSurfaceState.set(VVPlayerView.VVGIFT_PLAYER_VIEW_SURFACE_STATE_DESTROYED);
        VVPlayerViewEventListener listener = mEventListener;
        if (null != listener) {
            listener.onVVPlayerViewEventDestroyed(this, holder);
        }
    }

}
