/*
 * Shows a grid of FilterItem entries and reports a tap to a FilterGridInterface when the current
 * account passes the item's levelLimit. newInstance stores the selected id, items and listener in
 * fields, onCreate takes the host activity, and onCreateView builds a FilterGridAdapter from them.
 * An instance made without newInstance has null items, selectedId and listener.
 */
package com.cmcm.filter.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;

import java.util.List;

public class FilterFragment extends BaseFra {
    private GridView gridView ;
    public FilterGridAdapter adapter;

    private String selectedId;
    private View view;
    List<FilterItem> items;
    FilterGridInterface listener;

    public interface FilterGridInterface {
        void onFilterSelected(FilterItem item);
    }
    private BaseActivity activity;

    /**
     * The list reference is stored as passed; the adapter copies its contents in setItems.
     */
    public static FilterFragment newInstance(String selectedId, List<FilterItem> items, FilterGridInterface listener){
        FilterFragment inst = new FilterFragment();
        inst.selectedId = selectedId;
        inst.items = items;
        inst.listener = listener;
        return  inst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                view = inflater.inflate(R.layout.filter_dialog_uplive_fragment, container, false);
                gridView = (GridView) view.findViewById(R.id.gridview);
                // The host activity serves as the adapter's Context for building each
                // FilterItemView.
                adapter =new  FilterGridAdapter(activity);
                adapter.setItems(items);
                gridView.setAdapter(adapter);

                // Tap handling and the selected id are set only when items exist and the activity
                // is still alive; otherwise the grid is shown but ignores taps.
                if(items != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()){
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           // Any exception from the lookup, the account check or the callback is
                           // printed, and the tap is dropped.
                           try {
                               FilterItem item = items.get(position);
                                 // A tap is ignored when the account's createTime is below
                                 // levelLimit, the same test FilterItemView uses to show the lock.
                                 if( AccountManager.getInstance().getCurrentAccount().createTime < item.levelLimit){
                                     return;
                                 }
                                   if (listener != null) {
                                       listener.onFilterSelected(item);
                                   }
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                        }
                    });
                    if (!TextUtils.isEmpty(selectedId)) {
                        if(adapter != null){
                            // Hands the selected id to the adapter and redraws the grid.
                            adapter.selectedId = selectedId;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        return view;
    }



}
