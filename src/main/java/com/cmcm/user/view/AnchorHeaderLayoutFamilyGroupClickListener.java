/*
 * Click listener that forwards each tap to AnchorHeaderLayout.openFamilyGroup for the header given
 * to its constructor.
 */
package com.cmcm.user.view;

import android.view.View;

public class AnchorHeaderLayoutFamilyGroupClickListener implements View.OnClickListener {
    final AnchorHeaderLayout layout;

    public AnchorHeaderLayoutFamilyGroupClickListener(AnchorHeaderLayout anchorHeaderLayout) {
        this.layout = anchorHeaderLayout;
    }

    @Override
    public void onClick(View view) {
        AnchorHeaderLayout.openFamilyGroup(this.layout);
    }
}
