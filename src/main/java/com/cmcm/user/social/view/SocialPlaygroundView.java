/*
 * Horizontal strip view that inflates its layout and sets up a horizontally scrolling RecyclerView
 * backed by a SocialPlaygroundAdapter. Callers supply data through the public adapter and route
 * video taps to it with setOnVideoClickListener.
 */
package com.cmcm.user.social.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cmcm.livesdk.R;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.social.adapter.SocialPlaygroundAdapter;

/**
 * Playground视图单元
 */
@SuppressWarnings("ALL")
public class SocialPlaygroundView extends LinearLayout {

    private Context context;

    public SocialPlaygroundView(@NonNull Context c) {
        super(c);
        context = c;
        LayoutInflater.from(context).inflate(R.layout.view_social_playground, this);
        rootView = findViewById(R.id.root_view);
        // On Android, setting even a null click listener makes the view clickable, so taps on the
        // root are consumed here instead of reaching views behind it.
        rootView.setOnClickListener(null);
        recyclerView = findViewById(R.id.recycler_view);

        // Disabling nested scrolling keeps this horizontal list from dispatching its scrolls to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(c);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecoration((byte) 0));
        adapter = new SocialPlaygroundAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * These fields are declared after the constructor but are assigned inside it before any other
     * method can run.
     */
    private RecyclerView recyclerView;
    private LinearLayout rootView;
    public SocialPlaygroundAdapter adapter;

    /**
     * The listener is stored on the adapter current at call time, so assigning a new adapter to
     * the public field afterward leaves that adapter without it.
     */
    public void setOnVideoClickListener(OnVideoClickListener listener) {
        if (adapter != null) {
            adapter.videoClickListener = listener;
        }
    }
}
