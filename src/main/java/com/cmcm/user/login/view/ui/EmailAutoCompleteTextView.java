package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Candidate suffixes in dropdown order; filtering keeps this order.
     */
    private static final String[] EMAIL_SUFFIXES = {
            "@gmail.com", "@hotmail.com", "@yahoo.com",
            "@mail.ru", "@naver.com", "@yandex.ru",
            "@outlook.com", "@googlemail.com", "@qq.com",
            "@live.com"};

    /**
     * Text typed before the first "@". It is cleared when the text no longer contains "@".
     */
    private CharSequence typedPrefix = null;

    private Context context;
    private SuggestionAdapter suggestionAdapter;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        addTextChangedListener(new PrefixWatcher()); // Begins watching prefix
        suggestionAdapter = new SuggestionAdapter(this.context,
                R.layout.layout_photostrim_tag_email_auto_complete_textview_item,
                Arrays.asList(EMAIL_SUFFIXES));
        setAdapter(suggestionAdapter);
        // The row's text view already holds prefix plus suffix, so the full address replaces the
        // field.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.item_tv);
                if (tv != null) {
                    replaceText(tv.getText());
                }
            }
        });
        setDropDownBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bg_photostrim_tag_email_auto_complete));
    }

    /**
     * Always true, so filtering runs at any text length; before an "@" is typed the filter returns
     * no rows.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Holds every suffix and the current filtered subset; rows are built from the filtered list
     * and from typedPrefix as read at bind time.
     */
    final class SuggestionAdapter extends BaseAdapter implements Filterable {

        private Context context = null;

        private int itemLayoutId = 0;
        private List<String> filtered = null;
        private List<String> allSuggestions = null;

        private SuggestionFilter filter = null;

        /**
         * Both lists start as the same list, so the full suffix list is available before any
         * filtering.
         */
        public SuggestionAdapter(Context context, int aID,
                                 List<String> src) {
            this.context = context;
            this.itemLayoutId = aID;
            this.allSuggestions = src;
            this.filtered = src;
            filter = new SuggestionFilter();
        }

        /**
         * Returns the bare suffix, not the prefixed row text, and null when there is no filtered
         * list.
         */
        public Object getItem(int position) {
            if (null != filtered && filtered.size() >= position) {
                return filtered.get(position);
            } else {
                return null;
            }
        }

        public int getCount() {
            return filtered != null ? filtered.size() : 0;
        }

        /**
         * Inflates a row with no parent the first time and keeps its label in a ViewHolder tag;
         * recycled rows reuse the holder and only rebind the text.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            View v = convertView;
            ViewHolder h = null;
            if (v == null) {
                h = new ViewHolder();
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inf.inflate(itemLayoutId, null);
                if (v != null) {
                    h.label = (TextView) v.findViewById(R.id.item_tv);
                    bindText(h.label, position);
                    v.setTag(h);
                }
            } else {
                h = (ViewHolder) convertView.getTag();
                if (h != null) {
                    bindText(h.label, position);
                }
            }
            return v;
        }

        private final class ViewHolder {
            public TextView label;
        }

        /**
         * Binding is skipped when the position is past the end of the filtered list or the entry
         * is null, so the row keeps its old text.
         */
        private void bindText(TextView tv, int position) {
            if (tv != null && filtered != null) {
                if (filtered.size() - 1 >= position && filtered.get(position) != null) {
                    tv.setText(suggestionAt(position));
                }
            }
        }

        private String suggestionAt(int position) {
            String suggestion = "";
            if (TextUtils.isEmpty(typedPrefix)) {
                suggestion = filtered.get(position);
            } else {
                suggestion = typedPrefix.toString() + filtered.get(position);
            }
            return suggestion;
        }

        public Filter getFilter() {
            return filter;
        }

        public long getItemId(int position) {
            return position;
        }

        final class SuggestionFilter extends Filter {
            private Object lock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // A null source is replaced with an empty list so the loop below has a list to
                // read.
                if (allSuggestions == null) {
                    synchronized (lock) {
                        allSuggestions = new ArrayList<String>();
                    }
                }

                String suffix = null;
                int prefixIndex = 0;
                if ((prefixIndex = prefix.toString().indexOf("@")) >= 0) {
                    suffix = prefix.toString().substring(prefixIndex);
                }

                if (!TextUtils.isEmpty(suffix)) {
                    int N = allSuggestions.size();

                    ArrayList<String> filteredArray = new ArrayList<String>();

                    for (int i = 0; i < N; i++) {
                        String sug = allSuggestions.get(i);
                        if (sug.contains(suffix)) {
                            filteredArray.add(sug);
                        }
                    }
                    results.values = filteredArray;
                    results.count = filteredArray.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // On an empty result the filtered list is cleared, and the views are invalidated.
                if (results.count > 0) {
                    filtered = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    filtered = null;
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Keeps typedPrefix in step with the text on every change, so rows bound later use the current
     * prefix.
     */
    final class PrefixWatcher implements TextWatcher {
        // input length
        private int lastLength = 0;

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // typedPrefix is set while the text contains "@" and cleared otherwise. lastLength is
            // tracked but never read.
            if (TextUtils.isEmpty(s)) {
                typedPrefix = null;
                lastLength = 0;
            } else {
                int length = s.length();

                if (s.toString().contains("@")) {
                    // Gets prefix from input email
                    int index = s.toString().indexOf('@');
                    if (index >= 0) {
                        typedPrefix = s.subSequence(0, index);
                    }
                } else {
                    typedPrefix = null;
                }

                lastLength = length;
            }

        }
    }
}
