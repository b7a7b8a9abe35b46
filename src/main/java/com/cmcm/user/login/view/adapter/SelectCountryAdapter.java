/*
 * ListView adapter that shows each CountryBean's name and dial code on one row. It reuses row
 * views, and it keeps a holder in each row's tag so the two TextViews are found only once per row.
 */
package com.cmcm.user.login.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.login.view.BO.CountryBean;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表适配器.
 */

public class SelectCountryAdapter extends BaseAdapter {

    private List<CountryBean> countries = new ArrayList<>();

    /**
     * Replaces the default empty list with the caller's reference; getCount calls size() on it, so
     * it must not be null.
     */
    public SelectCountryAdapter(List<CountryBean> countries) {
        this.countries = countries;
    }


    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, and getItemId returns 0, so anyone handling a selected row
        // must read the entry from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated with the application context only when no recycled view is
            // offered.
            convertView = View.inflate(ApplicationDelegate.getContext(), R.layout.select_country_item, null);
        }

        CountryViewHolder tag = (CountryViewHolder) convertView.getTag();
        // A recycled row already carries its holder; a freshly inflated row gets one built and
        // attached here.
        if (tag == null) {
            tag = new CountryViewHolder(convertView);
            convertView.setTag(tag);
        }

        CountryBean bean = countries.get(position);

        tag.name.setText(bean.countryName);
        // For example, a dialCode of 86 displays as " + 86".
        tag.code.setText(" + " + bean.dialCode);
        return convertView;
    }

    static final class CountryViewHolder {
        TextView name;
        TextView code;

        public CountryViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_country_name);
            code = (TextView) view.findViewById(R.id.country_code_tv);
        }
    }
}
