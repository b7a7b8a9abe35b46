// The full-screen gift animation preview screen; only its log tag is used.
package com.torrovex.cmvideo.chat.gift.webp

import android.app.Activity

class FullGiftAnimationPreviewActivity : Activity() {
    companion object {
        const val TAG = "FullGiftAnimationPreview"
    }
}
