package com.cmcm.livesdk;

/**
 * The base of the objects a web page calls through JavaScript, with the callback the
 * hosting page (dialog, fragment, activity) gives to hear the page's requests.
 */
public abstract class JsInterfaceBase {
    protected OnJSCallBack listener;

    public void setOnJSCallBack(OnJSCallBack listener) {
        this.listener = listener;
    }

    /** Switches the page's font and background to the given profile (null for the default). */
    public abstract void switchFontAndBack(String profile);

    /** The page's requests; a host overrides those it handles. */
    public static abstract class OnJSCallBack {
        public void onOpenHost(String text) {
        }

        public void onShowUser(String user) {
        }

        public void onOpenGift(String itemId, String uid) {
        }

        public void onStarCallback(String result, String args) {
        }

        public void onCallBack(String action, int whereNext) {
        }

        public void onSnatchBonus(String text) {
        }

        public void onOpenPage(String text) {
        }

        public void onClosePage() {
        }

        public void onClose() {
        }

        public void onFamilyActivate(String text) {
        }

        public void onFamilyCancel(String text) {
        }

        public void onSetTitle(String text) {
        }

        public void onTitleReceived(String title) {
        }

        public void onShare(String text) {
        }

        public void onShare(String text, String url) {
        }

        public void onShareInfo(String shareInfoText) {
        }

        public void onOpenUrl(String url) {
        }

        public void onLoadSource(String src) {
        }

        public void onMessage(String param) {
        }

        public void onJsEvent(String event, String data) {
        }

        public void onJsMessage(String message) {
        }

        public void onJsRequest(String request) {
        }
    }
}
