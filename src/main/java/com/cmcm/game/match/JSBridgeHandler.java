/*
 * Holds a WebView, the match result and a JsHandler that receives replay, close, score and message
 * events.
 */
package com.cmcm.game.match;

import android.webkit.WebView;

import com.cmcm.game.match.message.GameMatchConstants;

public class JSBridgeHandler {

    public interface JsHandler {
        void onReplay2();

        void onClose();

        void onScore(int own, int rival);

        void onMessage(String data);
    }

    GameMatchConstants.MatchSuccessBean matchResult;
    final JsHandler jsHandler;
    private final WebView webView;

    public JSBridgeHandler(WebView webView, JsHandler handler) {
        this.webView = webView;
        this.jsHandler = handler;
    }

    /**
     * A case-sensitive prefix test; a null url throws NullPointerException.
     */
    public static boolean isBridgeUrl(String url) {
        return url.startsWith("jsbridge://");
    }
}
