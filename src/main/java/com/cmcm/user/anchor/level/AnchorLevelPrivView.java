/*
 * Compound row that inflates view_anchor_level_priv_item into itself and keeps its icon and text
 * views in package-visible fields for callers to fill.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;

public class AnchorLevelPrivView extends LinearLayout {
    LowMemImageView icon;
    TextView text;

    public AnchorLevelPrivView(Context context) {
        this(context, null);
    }

    public AnchorLevelPrivView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so inflation and view lookups happen once, whether the
     * view is built in code or from XML.
     */
    public AnchorLevelPrivView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_anchor_level_priv_item, this);
        this.icon = (LowMemImageView) findViewById(R.id.prerogative_icon);
        this.text = (TextView) findViewById(R.id.prerogative_tv);
    }
}
