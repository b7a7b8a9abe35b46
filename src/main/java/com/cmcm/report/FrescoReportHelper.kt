/*
 * Builds image-load listeners that forward load events to a ReportListener.
 * createControllerListener adapts Fresco's ControllerListener and createLoadImageCallback adapts
 * ImageUtils.LoadImageCallback. Both wrap a ReportListenerImpl holding the url, its parsed Uri and
 * a report type, and createListener returns that implementation directly with type 1. A null url
 * is always replaced by an empty string before it reaches the implementation.
 */
package com.cmcm.report

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.View

import com.cmcm.live.utils.FailReason
import com.cmcm.live.utils.ImageUtils
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo

object FrescoReportHelper {
    private class ReportListenerImpl(private val url: String,
                                     private val reportType: Int) : ReportListener {
        private var start: Long = 0
        private val uri: Uri = Uri.parse(url)

        override fun onStart() {
            StringBuilder("start:").append(reportType).append(' ').append(url)
            doNothing()
            // Wall-clock milliseconds at onStart; it stays 0 if onStart is never called.
            start = System.currentTimeMillis()
        }

        override fun onSuccess() {
            StringBuilder("success:").append(reportType).append(' ').append(url)
            doNothing()
        }

        override fun onFailure2(throwable: Throwable) {
            StringBuilder("fail:").append(reportType).append(' ').append(url)
            doNothing()
        }
    }

    @JvmStatic
    fun doNothing() {
    }

    @JvmStatic
    fun createListener(url: String?): ReportListener {
        return ReportListenerImpl(url ?: "", 1)
    }

    @JvmStatic
    fun createControllerListener(url: String?, reportType: Int): ControllerListener<ImageInfo> {
        return object : ControllerListener<ImageInfo> {
            private val reporter: ReportListener = ReportListenerImpl(url ?: "", reportType)

            /**
             * A null throwable becomes a new Exception because onFailure2 takes a non-null
             * Throwable; intermediate failures are forwarded like final ones.
             */
            override fun onFailure(id: String?, throwable: Throwable?) =
                    reporter.onFailure2(throwable ?: Exception())

            override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) =
                    reporter.onFailure2(throwable ?: Exception())

            /**
             * Submit counts as the start and the final image as the success; release and
             * intermediate images are ignored.
             */
            override fun onSubmit(id: String?, callerContext: Any?) = reporter.onStart()

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) =
                    reporter.onSuccess()

            override fun onRelease(id: String?) {}

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}
        }
    }

    @JvmStatic
    fun createLoadImageCallback(url: String?): ImageUtils.LoadImageCallback {
        return object : ImageUtils.LoadImageCallback {
            private val reporter = ReportListenerImpl(url ?: "", 3)

            /**
             * This callback has no submit event, so the start is marked when the callback object
             * is created.
             */
            init {
                reporter.onStart()
            }

            override fun onLoaded(imageUri: String?, view: View?, loadedImage: Bitmap?) =
                    reporter.onSuccess()

            override fun onLoadFailed(imageUri: String?, view: View?, reason: FailReason?) =
                    reporter.onFailure2(reason?.throwable ?: Exception())
        }
    }

    /**
     * Receives the start, success and failure of one image load; the adapters here always pass
     * onFailure2 a non-null Throwable.
     */
    interface ReportListener {
        fun onStart()
        fun onSuccess()
        fun onFailure2(throwable: Throwable)
    }
}
