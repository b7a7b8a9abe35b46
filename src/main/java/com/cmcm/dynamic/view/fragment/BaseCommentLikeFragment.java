/*
 * Fragment base that keeps a DynamicBottomLayout for subclasses; bottomLayout stays null until
 * setBottomLayout is called.
 */
package com.cmcm.dynamic.view.fragment;

import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.user.fra.BaseFra;

public class BaseCommentLikeFragment extends BaseFra {


    protected  DynamicBottomLayout bottomLayout = null;
    public void setBottomLayout(DynamicBottomLayout layout){
        this.bottomLayout = layout;
    }

    // Hook for subclasses; does nothing by default
    public void resetBottom() {

    }
}
