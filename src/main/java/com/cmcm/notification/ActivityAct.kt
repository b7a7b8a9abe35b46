/*
 * Hosts a web page inside a full-screen activity with a title bar, back and close controls, a
 * share layer and a JavaScript bridge. Launch helpers in the companion object put the page URL and
 * display flags into intent extras, and onCreate reads them to build the title bar, the web view
 * and the share fragment. Page scripts call back through the bridge to set the title, share, open
 * pages, report family actions or close the activity; these callbacks are posted to the main
 * thread before they touch views. Back navigation first walks the web view's history and, on
 * family pages, reloads after stepping back. Orientation and fullscreen flags follow the web
 * page's custom video view.
 */
package com.cmcm.notification

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cm.common.http.HttpManager
import com.cm.common.run.MainThreadHandler
import com.cm.common.webview.CMWebView
import com.cm.common.webview.CMWebViewListener
import com.cmcm.GlobalEnv
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.http.check.HostDefine
import com.cmcm.letter.view.BO.FamilyActContent
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig
import com.cmcm.live.pay.PayForH5Manager
import com.cmcm.live.utils.CommonConflict
import com.cmcm.live.utils.ShareCommonReport
import com.cmcm.live.utils.WebViewUtil
import com.cmcm.livesdk.JsInterfaceBase
import com.cmcm.livesdk.CalvaTraClient
import com.cmcm.livesdk.R
import com.cmcm.user.account.AccountManager
import com.cmcm.util.OSVersionUtils
import com.cmcm.view.AutoRtlImageView
import com.google.gson.Gson
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.ralviria.recordlib.service.util.LogHelper
import com.torrovex.cmvideo.chat.ChestManager
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog
import com.torrovex.cmvideo.chat.request.param.SnatchBonusMessage
import com.torrovex.money.util.Base64
import com.torrovex.money.util.Base64DecoderException

import de.greenrobot.event.EventBus

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

open class ActivityAct : BaseActivity() {

    /**
     * Bridge exposed to the page as "android"; it is created in initWebView and released in
     * onDestroy.
     */
    private var jsInterface: JsInterfaceBase? = null

    /**
     * Overlay view that swallows taps only while the share layer is open; it is initialized only
     * when a URL is present.
     */
    private lateinit var touchMask: View

    /**
     * Delayed task that reports a successful payment to the page; it is set only by
     * onActivityResult.
     */
    private var pendingPayAction: Runnable? = null

    internal var bonusDialog: BonusReceiveTaskDialog? = null

    //分享
    private var shareButton: AutoRtlImageView? = null
    /**
     * Raw share JSON last sent by the page. It is cleared at each page start, so every page has to
     * send it again before the share button does anything.
     */
    internal var shareInfo: String? = null
    private var closeButton: ImageView? = null
    @JvmField
    protected var webView: CMWebView? = null
    internal var shareFragment: JSShareFragment? = null
    /**
     * True while the share layer is shown; the touch mask uses it to decide whether to consume a
     * tap and close the layer.
     */
    internal var shareVisible: Boolean = false

    @JvmField var purchaseMode: Boolean = false
    @JvmField var purchaseUid: String? = ""
    @JvmField var purchaseName: String? = ""

    /**
     * Equals 1 only when the activity was started through launchWithHostInfo; it enables host-page
     * and bonus callbacks.
     */
    internal var source = 0
    internal var hostInfo: Parcelable? = null

    internal var url: String? = null

    private lateinit var webViewContainer: FrameLayout

    private var fullscreenView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    private lateinit var titleBar: LinearLayout
    private lateinit var titleTextView: TextView

    private var hideTitleBar = false
    private var singleBack = false

    private var titleValue: String? = ""
    private var hideCloseBar = false
    private var bottomBtnType = 0

    /**
     * Updated in onPageStarted and read by onReplay to decide whether a reload is needed after
     * going back.
     */
    private var currentPageUrl: String = ""

    /**
     * Reads every extra first, because the title bar, back handling and web setup below all depend
     * on those flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_activity)

        val intent = intent

        if (intent != null) {

            url = intent.getStringExtra("url")
            hideTitleBar = intent.getBooleanExtra("hide_title_bar", false)
            singleBack = intent.getBooleanExtra("single_back", false)
            titleValue = intent.getStringExtra("title_text")
            hideCloseBar = intent.getBooleanExtra("hide_close_bar", false)
            bottomBtnType = intent.getIntExtra("bottom_btn_type", 0)

            purchaseMode = intent.getBooleanExtra("EXTRA_PURCHACE", false)
            purchaseUid = intent.getStringExtra("EXTRA_PURCHACE_UID")
            purchaseName = intent.getStringExtra("EXTRA_PURCHACE_NAME")

            source = intent.getIntExtra("source", 0)
            hostInfo = intent.getParcelableExtra("hostinfo")

        }
        // The non-null assertions throw if the layout lacks these ids.
        titleBar = findViewById<LinearLayout>(R.id.title)!!
        titleTextView = findViewById<TextView>(R.id.title_text)!!

        // Single-back mode replaces the whole title bar with a lone back icon. Its handler first
        // hides the keyboard, then after 200 ms either goes back in history, followed by a
        // family-page reload check, or finishes the activity.
        if (singleBack) {
            titleBar.visibility = View.GONE
            val backIv = findViewById<ImageView>(R.id.singleBack)!!
            backIv.visibility = View.VISIBLE
            backIv.setOnClickListener {
                onReplay2()
                MainThreadHandler.postDelayed(Runnable {
                    if (webView != null && (webView as CMWebView).canGoBack()) {
                        (webView as CMWebView).goBack()
                        onReplay()
                    } else {
                        if (!isFinishing) {
                            finish()
                        }
                    }
                }, 200)
            }
        }

        // When the title bar is hidden, no close or share button is wired, so closeButton and
        // shareButton stay null and later callbacks skip them.
        if (hideTitleBar) {
            titleBar.visibility = View.GONE
        } else {
            titleTextView.setText(titleValue)
            // Same back sequence as the single-back icon: hide the keyboard, wait 200 ms, then go
            // back or finish.
            findViewById<View>(R.id.left_area)!!.setOnClickListener {

                onReplay2()

                MainThreadHandler.postDelayed(Runnable {
                    if (webView != null && (webView as CMWebView).canGoBack()) {
                        (webView as CMWebView).goBack()
                        onReplay()
                    } else {
                        if (!isFinishing) {
                            finish()
                        }
                    }
                }, 200)

            }

            closeButton = findViewById<ImageView>(R.id.close_btn)
            closeButton!!.setOnClickListener {
                finish()
            }

            if (hideCloseBar) {
                closeButton!!.visibility = View.INVISIBLE
            }

            shareButton = findViewById<AutoRtlImageView>(R.id.share_btn)
            // Opens the share layer only when the fragment accepts the stored JSON. The share
            // report is sent whenever info is non-empty, even when the fragment rejects it.
            shareButton!!.setOnClickListener(View.OnClickListener {
                val info = shareInfo
                val fragment = shareFragment
                if (fragment != null && info != null && !TextUtils.isEmpty(info)) {
                    if (fragment.handleShareJson(info)) {
                        fragment.shareUrl = url
                        fragment.animateShareLayer(true)
                        shareVisible = true
                    }
                    ShareCommonReport.reportShareEvent(0, 0, 32, "", AccountManager.getInstance().getUserId(), 1, 0, 0, "")
                }
            })
        }

        // Without a URL the method returns before the web view, touch mask and share fragment are
        // created, so those members stay unset.
        if (TextUtils.isEmpty(url)) {
            return
        }
        LogHelper.d("ActivityAct", "url : " + url!!)

        webViewContainer = findViewById<FrameLayout>(R.id.webViewContainer)!!

        initWebView()

        touchMask = findViewById<View>(R.id.touch_mask)!!

        // Only type 1 shows the feedback button; any other non-zero value leaves it hidden.
        if (bottomBtnType != 0) {
            if (1 == bottomBtnType) {
                val bottomBtn = findViewById<Button>(R.id.bottomBtn)
                if (bottomBtn != null) {
                    bottomBtn.visibility = View.VISIBLE
                    bottomBtn.setOnClickListener(ActivityActFeedbackClickListener(this))
                }
            }
        }


        KewlLiveLogger.log("ActivityAct::initData", "mUrl: " + url!!)
        (webView as CMWebView).loadUrl(url!!)

        // Called right after loadUrl so subclasses can restyle the web view. The base version
        // paints it opaque white.
        onClose()

        // Returns true only while the share layer is open, so taps close the layer without
        // reaching the page. Otherwise touches pass through.
        touchMask.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (shareVisible) {
                    val fragment = shareFragment
                    if (fragment != null) {
                        fragment.animateShareLayer(false)
                    }
                    shareVisible = false
                    return true
                }
                return false
            }
        })


        // The fragment receives the same URL and title the activity shows, and
        // commitAllowingStateLoss avoids an exception if state was already saved.
        val shareFragment = JSShareFragment()
        this.shareFragment = shareFragment
        val args = Bundle()
        args.putCharSequence("url", url)
        args.putCharSequence("title_text", titleValue)

        shareFragment.arguments = args

        supportFragmentManager.beginTransaction()
                .replace(R.id.layout_share, shareFragment)
                .commitAllowingStateLoss()

        // Host-task pages get JsCallbackHandler, which handles bonus, host-page and close
        // callbacks. It is installed after initWebView has already set its own callback object.
        if (source == 1) {
            jsInterface?.setOnJSCallBack(JsCallbackHandler())
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes null to the bridge on every resume; what it switches is decided inside
        // JsInterfaceBase.
        jsInterface?.switchFontAndBack(null)
    }

    /**
     * Landscape sets fullscreen and portrait clears it, matching the orientation requested by
     * onShowCustomView and onHideCustomView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }
    }

    /**
     * Open so subclasses can change the web view's appearance. It is called after the first load
     * and after each callJavascript.
     */
    protected open fun onClose() {
        webView!!.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
    }

    /**
     * The web view is detached from its parent before destroy, and its history and tag are
     * cleared. Callbacks are unhooked from the bridge so nothing keeps pointing at this finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        val webView = this.webView
        if (webView != null) {
            webView.removeAllViews()
            (webView.parent as ViewGroup).removeView(webView)
            webView.tag = null
            webView.clearHistory()
            webView.destroy()
            this.webView = null
        }
        val jsInterface = this.jsInterface
        if (jsInterface != null) {
            jsInterface.setOnJSCallBack(null)
            this.jsInterface = null
        }
        // Releases the input method's hold on views of this activity.
        clearInputMethodServedView(this)
    }

    @JavascriptInterface
    @TargetApi(19)
    private fun initWebView() {
        // The web view is created in code and added to the container, so the container can also
        // hold the fullscreen custom view beside it.
        val webView = CMWebView(this)
        this.webView = webView
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webViewContainer.addView(webView)
        webView.requestFocus()

        val jsinterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(this, webView)
        this.jsInterface = jsinterface
        jsinterface.setOnJSCallBack(object : JsInterfaceBase.OnJSCallBack() {

            // The page sends the title Base64-encoded. On a decode error the stack trace is
            // printed and the old title stays.
            override fun onSetTitle(text: String?) {
                if (!TextUtils.isEmpty(text)) {
                    MainThreadHandler.post(Runnable {
                        try {
                            // String(bytes) decodes with the platform default charset.
                            val result = String(Base64.decode(text))
                            titleTextView.setText(result)
                        } catch (e: Base64DecoderException) {
                            e.printStackTrace()
                        }
                    })
                }
            }

            // Empty text is ignored; otherwise the page is opened from this activity on the main
            // thread.
            override fun onOpenPage(text: String?) {
                if (TextUtils.isEmpty(text)) {
                    return
                }
                MainThreadHandler.post(Runnable {
                    CalvaTraClient.getInstance().liveInterface.openPage(this@ActivityAct, text!!, 0, true)
                })
            }

            // Family activation and cancellation are broadcast on the EventBus with codes 0 and 1.
            // These calls are not posted to the main thread.
            override fun onFamilyActivate(text: String?) {
                EventBus.getDefault().post(FamilyActContent(text, 0))
            }

            override fun onFamilyCancel(text: String?) {
                EventBus.getDefault().post(FamilyActContent(text, 1))
            }

            override fun onClosePage() {
                MainThreadHandler.post(Runnable {
                    finish()
                })
            }

            // Same flow as the share button click, except the text comes directly from the page
            // and is not stored in shareInfo.
            override fun onShare(text: String?) {
                MainThreadHandler.post(Runnable {

                    val shareInfo = text
                    val fragment = shareFragment
                    if (fragment != null && !TextUtils.isEmpty(shareInfo)) {
                        if (fragment.handleShareJson(shareInfo)) {
                            fragment.shareUrl = url
                            fragment.animateShareLayer(true)
                            shareVisible = true
                        }
                        ShareCommonReport.reportShareEvent(0, 0, 32, "", AccountManager.getInstance().getUserId(), 1, 0, 0, "")
                    }
                })
            }

            // Ignored when the title bar is hidden, since there is no share button. The text is
            // stored before it is parsed, so invalid JSON still leaves shareInfo set while the
            // button stays hidden; the parse error is swallowed.
            override fun onShareInfo(shareInfoText: String?) {
                // 添加如下延时操作
                if (!hideTitleBar) {
                    try {
                        if (!TextUtils.isEmpty(shareInfoText)) {
                            shareInfo = shareInfoText
                            val o = JSONObject(shareInfoText)
                            // For example, {"isShowShare":true} shows the share button after 300
                            // ms; a missing or false value leaves it as it is.
                            if (o.optBoolean("isShowShare")) {
                                MainThreadHandler.postDelayed(Runnable { shareButton?.setVisibility(View.VISIBLE) }, 300)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

            }

        })

        webView.addJavascriptInterface(jsinterface, "android")
        // Listener callbacks drive the per-page UI: share state is reset on start, the close
        // button appears once history exists, and the fullscreen video view is swapped in and out.
        webView.setListener(object : CMWebViewListener() {

            // When the listener reports the page ready, the activity finishes.
            override fun onPageReady() {
                finish()
            }

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Recorded before the posted runnable so onReplay sees the newest URL.
                currentPageUrl = url
                MainThreadHandler.post(Runnable {
                    shareInfo = null
                    if (shareButton != null && shareButton!!.getVisibility() == View.VISIBLE) {
                        shareButton!!.setVisibility(View.INVISIBLE)
                    }
                })
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The close button appears only after the web view has history to go back through,
                // and only when the title bar is shown.
                if (view != null && view.canGoBack() && !hideTitleBar) {
                    MainThreadHandler.post(Runnable {
                        if (closeButton != null) {
                            closeButton!!.visibility = View.VISIBLE
                        }
                    })
                }
                super.onPageFinished(view, url)
            }

            // Only one custom view at a time: a second request is dismissed at once through its
            // own callback. Otherwise the web view and title bar are hidden and the screen is
            // forced to landscape.
            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                if (fullscreenView != null) {
                    callback!!.onCustomViewHidden()
                    return
                }
                fullscreenView = view
                webViewContainer.addView(view)
                customViewCallback = callback
                this@ActivityAct.webView!!.visibility = View.GONE
                titleBar.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // The web view and title bar are restored even when no custom view is stored; the
            // early return only skips removing the view and resetting orientation.
            override fun onHideCustomView() {
                this@ActivityAct.webView!!.visibility = View.VISIBLE
                titleBar.visibility = View.VISIBLE
                val view = fullscreenView ?: return
                view.visibility = View.GONE
                webViewContainer.removeView(view)
                customViewCallback?.onCustomViewHidden()
                fullscreenView = null
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })

    }
    /**
     * The Back key steps back through web history, with the family reload check, before the
     * default handling closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = this.webView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
                onReplay()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds a javascript: URL that passes the JSON payload as a quoted string. For example,
     * callback "cb", value "x" and type 1 give javascript:cb('{"a":"x","b":1}'). Gson leaves a
     * null value out by default, and an apostrophe in the JSON would end the quoted argument.
     */
    fun callJavascript(callback: String, value: String?, type: Int) {
        val payload = CallbackPayload(value, type)
        val gson = Gson()
        val url = "javascript:" + callback + "('" + gson.toJson(payload) + "')"
        webView!!.loadUrl(url)
        onClose()
    }

    /**
     * Hides the soft keyboard for the window. Any failure is printed and ignored.
     */
    fun onReplay2() {
        try {
            val internalImmHandler = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            internalImmHandler.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Field names are serialized by Gson and sent to the page as they are.
    class CallbackPayload(val a: String?, val b: Int)

    /**
     * Callback set for host-task pages; it adds bonus snatching and host-page opening, and keeps
     * close handling.
     */
    private inner class JsCallbackHandler : JsInterfaceBase.OnJSCallBack() {

        /**
         * Reads "packetid" from the page's JSON. An empty id sends nothing, and malformed JSON
         * only prints a stack trace.
         */
        override fun onSnatchBonus(text: String?) {
            MainThreadHandler.post(Runnable {
                try {
                    val `object` = JSONObject(text)
                    val bonusId = `object`.optString("packetid")
                    if (!TextUtils.isEmpty(bonusId)) {
                        val lm = ChestManager.ChestItemBean()
                        lm.bonusId = bonusId
                        // The same bonus id goes into the request message and its callback,
                        // together with the chest bean carrying that id.
                        val message = SnatchBonusMessage(bonusId, ActivityActSnatchBonusCallback(this@ActivityAct, bonusId, lm))
                        HttpManager.getInstance()
                        HttpManager.send(message)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            })
        }

        override fun onOpenHost(text: String?) {
            MainThreadHandler.post(Runnable {
                // Opens the host page only in host-task mode and only when host info was supplied.
                if (source == 1 && hostInfo != null) {
                    CalvaTraClient.getInstance().liveInterface.openHostPage(this@ActivityAct, hostInfo)
                }
            })
        }

        override fun onClosePage() {
            MainThreadHandler.post(Runnable {
                finish()
            })
        }
    }

    /**
     * After going back, waits 150 ms and reloads only when the current page URL starts with the
     * family active URL. Other pages keep their restored state.
     */
    fun onReplay() {
        mainHandler.postDelayed(Runnable {
            val webview = webView
            if (webview != null && isFamilyUrl(currentPageUrl)) {
                webview.reload()
            }
        }, 150)
    }

    /**
     * A successful payment returns request code 10011 with action "action_pay". After 800 ms the
     * page's recharge callback receives the success code, provided the web view still exists.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK && data != null && TextUtils.equals(data.action, "action_pay")) {
            pendingPayAction = Runnable {
                val webView = webView
                if (webView != null) {
                    val params = ArrayList<String>()
                    params.add(PayForH5Manager.getSuccessCode())
                    WebViewUtil.callJsMethod(webView, PayForH5Manager.getRechargeCallbackName(), params)
                }
            }
            MainThreadHandler.postDelayed(pendingPayAction, 800)
        }
    }

    companion object {

        /**
         * The country code is lowercased with the default locale and appended as the lang query
         * parameter.
         */
        val faqUrl: String = "https://www.stream-app.example/faq/index.html?lang=" + GlobalEnv.getIsoCountryCode().lowercase(Locale.getDefault())

        @JvmStatic
        fun createIntent(context: Context, url: String?, hideTitleBar: Boolean): Intent {
            val intent = BaseActivity.createIntentWithPageFrom(context, ActivityAct::class.java, 0.toByte())
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", hideTitleBar)
            return intent
        }

        @JvmStatic
        fun launchWithUrl(context: Context?, url: String?, hideTitleBar: Boolean) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            // The new-task flag is added only for a non-activity context and when OSVersionUtils
            // requires it.
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", hideTitleBar)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithLoading(context: Context?, url: String?) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            // Always hides the title bar together with setting the loading extra.
            intent.putExtra("show_loading", true)
            intent.putExtra("hide_title_bar", true)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchSingleBack(context: Context?, url: String?) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("single_back", true)
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchForResult(activity: Activity?, url: String?, hideTitleBar: Boolean) {
            if (activity == null) return
            val intent = Intent(activity, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", hideTitleBar)
            activity.startActivityForResult(intent, 0x103)
        }

        @JvmStatic
        fun launchWithBottomButton(context: Context,
                                   url: String?,
                                   titleText: String?) {
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", false)
            intent.putExtra("title_text", titleText)
            intent.putExtra("bottom_btn_type", 1)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchHideClose(context: Context?, url: String?, titleText: String?) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", false)
            intent.putExtra("title_text", titleText)
            intent.putExtra("hide_close_bar", true)
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithTitle(context: Context?,
                            url: String?,
                            title: String?) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", false)
            intent.putExtra("title_text", title)
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun putUrlExtras(intent: Intent, url: String?, hideTitleBar: Boolean) {
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", hideTitleBar)
        }

        @JvmStatic
        fun launchPurchase(context: Context?, url: String?, titleText: String?,
                           uid: String?, name: String?) {
            if (context == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hide_title_bar", false)
            intent.putExtra("title_text", titleText)
            intent.putExtra("EXTRA_PURCHACE", true)
            intent.putExtra("EXTRA_PURCHACE_UID", uid)
            intent.putExtra("EXTRA_PURCHACE_NAME", name)
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private val testTaskUrl = "http://qa.stream-app.example/app/kingdom-task/dist/index.html?host=test&gid=%s"
        /**
         * Both templates take one %s that becomes the gid query value.
         */
        private val taskUrl = HostDefine.getWebHost() + "/app/kingdom-task/dist/index.html?gid=%s"

        @JvmStatic
        fun launchWithHostInfo(context: Context?, url: String?,
                               hostInfo: Parcelable?) {
            if (context == null || hostInfo == null) return
            val intent = Intent(context, ActivityAct::class.java)
            intent.putExtra("url", if (CommonConflict.isTestEnv)
                String.format(Locale.US, testTaskUrl, url)
            else
                String.format(Locale.US, taskUrl, url))
            intent.putExtra("hide_title_bar", true)
            intent.putExtra("source", 1)
            intent.putExtra("hostinfo", hostInfo)
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun isFamilyUrl(url: String): Boolean {
            if (url.startsWith(FamilyPrivilegeConfig.activeUrl)) {
                return true
            }
            return false
        }
    }
}
