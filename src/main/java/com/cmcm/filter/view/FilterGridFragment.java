/*
 * Another grid of FilterItem entries, built in onViewCreated after onCreateView inflates
 * filter_grid_view with the host activity's inflater. It fills a FilterGridAdapter from items,
 * passes selectedId on, and on a tap compares the current account's createTime with the item's
 * levelLimit. setItems ignores a null list, which leaves the grid empty.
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
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.live.royal.R;

import java.util.List;

public class FilterGridFragment extends BaseFra {
    private GridView gridView ;
    private FilterGridAdapter adapter;

    private String selectedId;
    private View view;
    private List<FilterItem> items;
    private FilterGridInterface listener;

    public interface FilterGridInterface {
    }
    private BaseActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                // The activity from onCreate, which runs before this, supplies the inflater
                // instead of the passed one.
                view = LayoutInflater.from(activity).inflate(R.layout.filter_grid_view, container, false);
                return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, after onCreateView has returned the inflated layout.
        gridView = (GridView) view.findViewById(R.id.sticker_grid_view);
        adapter =new  FilterGridAdapter(activity);
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        if (!TextUtils.isEmpty(selectedId)) {
            if(adapter != null){
                adapter.selectedId = selectedId;
                adapter.notifyDataSetChanged();
            }
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception, for example from a missing list or account, is printed and the
                // tap is dropped.
                try {
                    FilterItem item = items.get(position);
                    // Access uses the same threshold as FilterItemView: createTime at or above
                    // levelLimit unlocks the item.
                    if(AccountManager.getInstance().getCurrentAccount().createTime >= item.levelLimit ){
                        if (listener !=null) {
                            FilterGridInterface selectedListener = listener;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


}
