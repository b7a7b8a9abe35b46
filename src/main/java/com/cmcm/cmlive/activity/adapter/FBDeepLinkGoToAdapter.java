package com.cmcm.cmlive.activity.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.live.utils.GotoStaticUtil;

import java.util.List;

public class FBDeepLinkGoToAdapter implements GotoPage {

    private Uri uri;

    public FBDeepLinkGoToAdapter(Uri uri) {
        this.uri = uri;
    }

    /**
     * Only the first path segment is checked. A null uri, another scheme or host, no segments, or
     * a first segment without the page_ prefix all give false.
     */
    public static boolean isPageDeepLink(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();

        if (TextUtils.equals(scheme, "cmlive") &&  TextUtils.equals(host, "openapp")) {
            List<String> pathSegments = uri.getPathSegments();

            if (pathSegments != null && !pathSegments.isEmpty()) {
                String path = pathSegments.get(0);
                if (!TextUtils.isEmpty(path) && path.startsWith("page_")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.FB_DEEPLINK;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        return GotoStaticUtil.TYPE.INNER;
    }

    @Override
    public int getPageIndex() {
        if (!isPageDeepLink(uri)) {
            return 11;
        }

        String pagePath = uri.getPathSegments().get(0);
        // Skips the five characters of "page_"; for example, page_3 gives "3" and index 3, while
        // page_x fails to parse and keeps 11.
        String substring = pagePath.substring(5);
        int pageindex = 11;
        try {
            pageindex = Integer.parseInt(substring);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageindex;
    }
}
