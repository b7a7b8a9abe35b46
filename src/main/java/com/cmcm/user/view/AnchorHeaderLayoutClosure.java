package com.cmcm.user.view;

import android.view.View;

/**
 * Click listener that runs the family-group open logic for a given header.
 */
public class AnchorHeaderLayoutClosure implements View.OnClickListener {
    final AnchorHeaderLayout layout;

    public AnchorHeaderLayoutClosure(AnchorHeaderLayout anchorHeaderLayout) {
        this.layout = anchorHeaderLayout;
    }

    @Override
    public void onClick(View view) {
        AnchorHeaderLayout.openFamilyGroup(this.layout);
    }
}
