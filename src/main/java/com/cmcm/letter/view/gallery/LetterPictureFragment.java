/*
 * Shows one gallery image in a zoomable PhotoView for LetterGalleryActivity's pager. newInstance
 * stores the URL in the arguments; onCreateView passes through an analytics aspect that runs
 * createView via CreateViewAroundClosure to inflate the layout once and cache it in rootView.
 * onViewCreated then reads the URL and starts a cached image load whose callback puts the bitmap
 * into the photo view. Tapping the photo closes the gallery through LetterGalleryActivity.onClose,
 * and leaving the page resets the zoom, while onCreateView, setUserVisibleHint and both onClick
 * methods hand a join point built from a static descriptor to an analytics aspect.
 */
package com.cmcm.letter.view.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.fra.BaseFra;
import com.github.chrisbanes.photoview.PhotoView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.graphics.Bitmap;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import org.aspectj.runtime.internal.AroundClosure;

public class LetterPictureFragment extends BaseFra implements View.OnClickListener {
    /**
     * Built once in the static block; each descriptor names the method, parameter types and names,
     * and return type of the method it is passed with.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_JOIN_POINT;
    private static final JoinPoint.StaticPart SET_USER_VISIBLE_HINT_JOIN_POINT;
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    PhotoView photoView;
    private String imageUrl;

    static {
        Factory factory = new Factory("LetterPictureFragment.java", LetterPictureFragment.class);
        ON_CREATE_VIEW_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.letter.view.gallery.LetterPictureFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 33);
        SET_USER_VISIBLE_HINT_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.letter.view.gallery.LetterPictureFragment", "boolean",
                "isVisibleToUser", "", "void"), 74);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.gallery.LetterPictureFragment", "android.view.View",
                "v", "", "void"), 82);
    }

    public static LetterPictureFragment newInstance(String url) {
        LetterPictureFragment f = new LetterPictureFragment();
        Bundle args = new Bundle();
        // Read back under the same "url" key in onViewCreated; arguments survive the fragment
        // being destroyed and rebuilt by the pager's state adapter.
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    // Body of onCreateView, run through the analytics aspect.
    static final View createView(LetterPictureFragment fragment, LayoutInflater inflater, ViewGroup container) {
        // Inflates only when no view is cached, so repeated calls on the same fragment return the
        // same layout with the listener attached once.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_letter_pic, container, false);
            fragment.rootView.setOnClickListener(new BackgroundTapListener(fragment));
        }
        return fragment.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_JOIN_POINT, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // Order matters: CreateViewAroundClosure.run reads the fragment, inflater and
            // container from slots 0 to 2.
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up on rootView rather than the view argument; createView returned rootView, so
        // both are the same view.
        this.photoView = (PhotoView) rootView.findViewById(R.id.image_big);
        this.photoView.setOnClickListener(this);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the "url" key yields an empty string here.
            imageUrl = bundle.getString("url", "");
        }
        // The photo view must be found first, because PhotoLoadCallback writes the loaded bitmap
        // straight into it.
        Commons.loadImageCached(imageUrl, new PhotoLoadCallback(this));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint point = Factory.makeJP(SET_USER_VISIBLE_HINT_JOIN_POINT, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Runs when the pager moves this page off screen; scale 1 returns a zoomed photo
                // to its fitted size, done only when the view exists and photoView.a.s is set.
                if (!isVisibleToUser) {
                    if (photoView != null) {
                        if (photoView.a.s) {
                            photoView.setScale(1f);
                        }
                    }
                }
            } finally {
                // In finally so the aspect is notified even if the body above throws.
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
            try {
                // Only taps on the photo close the gallery; taps on the root view go to
                // BackgroundTapListener.
                if (view == photoView) {
                    LetterGalleryActivity.onClose();
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so checked throwables pass through
        // unchanged; callers write throw rethrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * Set on the inflated root in createView; it keeps the fragment, though its onClick never
     * reads it.
     */
    static class BackgroundTapListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
        final LetterPictureFragment fragment;

        static {
            Factory factory;
            ON_CLICK_JOIN_POINT = (factory = new Factory("LetterPictureFragment.java", BackgroundTapListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.gallery.LetterPictureFragment$1", "android.view.View",
                    "v", "", "void"), 39);
        }

        BackgroundTapListener(LetterPictureFragment fragment) {
            this.fragment = fragment;
        }

        // Consumes clicks on the root view; only the analytics hook runs.
        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, v);
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class PhotoLoadCallback implements ImageUtils.LoadImageCallback {
        final LetterPictureFragment fragment;

        PhotoLoadCallback(LetterPictureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onLoaded(String imageUri, View view, Bitmap bitmap) {
            // fragment.photoView was assigned in onViewCreated before this load was started.
            fragment.photoView.setImageBitmap(bitmap);
        }

        @Override
        public final void onLoadFailed(String imageUri, View view, FailReason failReason) {

        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // state is the array built in onCreateView; the args parameter is not used.
            Object[] state = this.state;
            return LetterPictureFragment.createView((LetterPictureFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
