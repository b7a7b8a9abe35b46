/*
 * Shows a list of text tags in an AdapterView and lets the user remove them, with the look and
 * click behaviour set by the mode passed at construction. Modes 1 and 3 draw the edit background,
 * white text and a cancel icon; tapping the icon opens a confirm dialog whose OK button goes
 * through DeleteConfirmClickListener, which removes the tag and then notifies the SelectListener.
 * Any other mode hides the icon, uses the recommend background and makes the title itself the
 * click target, which notifies the listener first and then removes the tag. Every click is also
 * reported to the click-tracking aspects through an AspectJ join point.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.content.DialogInterface;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;
import org.aspectj.runtime.internal.Conversions;

public class EditInterestsAdapter extends BaseAdapter {
    /**
     * After setTags this holds the caller's own list reference, so addTag and removeTag change
     * that same list, which must therefore be mutable.
     */
    private List<String> tags = new ArrayList<>();
    private Context context;
    /**
     * Public and may stay null; the confirm dialog path checks for null, but the title click in
     * other modes calls it directly, so it must be set before such a click.
     */
    public SelectListener listener;

    /**
     * Values 1 and 3 both get the edit styling, and 3 also switches to the guess-word row layout;
     * any other value gets the recommend styling.
     */
    private int mode = 1;//1编辑，2推荐


    public interface SelectListener{
        public void onTagDeleted(String tag);
    }

    public EditInterestsAdapter(Context context, int mode){
        this.context = context;
        this.mode = mode;

    }

    /**
     * Replaces the list reference and redraws; duplicates in the given list are kept, since only
     * addTag filters them.
     */
    public final void setTags(List<String> tags){
        this.tags = tags;
        this.notifyDataSetChanged();
    }

    /**
     * Compares with equals, so adding "a" twice leaves one entry and the second call triggers no
     * redraw.
     */
    public final void addTag(String tag){
        if (!tags.contains(tag)){
            tags.add(tag);
            this.notifyDataSetChanged();
        }

    }

    /**
     * List.remove(Object) drops only the first equal entry; an absent tag changes nothing and
     * causes no redraw.
     */
    public final void removeTag(String tag){
        if (tags.contains(tag)){
            tags.remove(tag);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        String tag = tags.get(position);
        // A recycled row is reused only if its tag holds a viewHolder; otherwise a row is inflated
        // fresh, the guess-word layout for mode 3 and the interest layout for all others.
        if (convertView == null || !(convertView.getTag() instanceof viewHolder)){
            holder = new viewHolder();
            if (mode == 3) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_guess_word_layout,null);
            } else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_interest_layout,null);
            }
            holder.title = (TextView) convertView.findViewById(R.id.tag_txt);
            holder.cancelIcon = (ImageView) convertView.findViewById(R.id.tag_cancel);
            holder.background = convertView.findViewById(R.id.tag_back);


            convertView.setTag(holder);
        }else{
            holder = (viewHolder) convertView.getTag();
        }
        // Styling is applied on every bind, not only after inflating, so a recycled row always
        // matches this adapter's mode.
        holder.background.setBackgroundResource(
                (mode == 1 || mode == 3) ? R.drawable.bg_edit_interest
                        : R.drawable.bg_edit_interest_recommend);
        holder.title.setTextColor((mode == 1 || mode == 3)
                ? context.getResources().getColor(R.color.white_ff) : context.getResources().getColor(R.color.admin_text_color_pressed));
        holder.title.setText(tag);
        holder.cancelIcon.setVisibility((mode == 1 || mode == 3) ? View.VISIBLE : View.GONE);
        if (mode == 1 || mode == 3) {
            // The tag string is stored on the icon and read back in onClick, so the dialog targets
            // the tag of the row as currently bound.
            holder.cancelIcon.setTag(tag);
            holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
                private final JoinPoint.StaticPart clickStaticPart;

                // Join point describing this onClick for the click-tracking aspect
                {
                    Factory factory = new Factory("EditInterestsAdapter.java", getClass());
                    clickStaticPart = factory.makeSJP("method-execution",
                            factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$1",
                            "android.view.View", "v", "", "void"), 96);
                }

                @Override
                public void onClick(View view) {
                    // The join point is built before the work and handed to the aspect in finally,
                    // so the click is reported even if building or showing the dialog throws.
                    JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
                    try {
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                        builder.setMessage(R.string.sure_to_delete_tag);
                        builder.setNegativeButton(R.string.cancel, new DeleteCancelClickListener(EditInterestsAdapter.this));

                        // Deletion happens only through the OK button; the Cancel listener removes
                        // nothing.
                        builder.setPositiveButton(R.string.ok, new DeleteConfirmClickListener(EditInterestsAdapter.this, (String) view.getTag()));
                        builder.createAndShow(true);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                }
            });
        }else{
            holder.title.setTag(tag);
            holder.title.setOnClickListener(new View.OnClickListener() {
                private final JoinPoint.StaticPart clickStaticPart;

                // Join point describing this onClick for the click-tracking aspect
                {
                    Factory factory = new Factory("EditInterestsAdapter.java", getClass());
                    clickStaticPart = factory.makeSJP("method-execution",
                            factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$2",
                            "android.view.View", "v", "", "void"), 105);
                }

                @Override
                public void onClick(View view) {
                    JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
                    try {
                        // Notifies the listener before removing, the reverse of the confirm path,
                        // so the listener runs while the tag is still in the list.
                        listener.onTagDeleted((String)view.getTag());
                        removeTag((String)view.getTag());
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * Stored on the row with setTag, so findViewById runs only when a row is inflated.
     */
    public static class viewHolder{
        TextView title;
        ImageView cancelIcon;
        View background;
    }

    /**
     * Listener for the dialog's Cancel button; it keeps the adapter but its onClick only reports
     * the click.
     */
    static class DeleteCancelClickListener implements DialogInterface.OnClickListener {
      private static final JoinPoint.StaticPart clickStaticPart;
      final EditInterestsAdapter adapter;

      static {
        Factory factory = new Factory("EditInterestsAdapter.java", DeleteCancelClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$3",
            "android.content.DialogInterface:int", "dialog:which", "", "void"), 137);
      }

      DeleteCancelClickListener(EditInterestsAdapter adapter) {
        this.adapter = adapter;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancel only reports the click to the tracking aspect
        DialogOnClickAspectj.aspectOf().onClickAOP(Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which)));
      }
    }

    /**
     * Listener for the dialog's OK button; the tag is fixed when the dialog is built, so it stays
     * the same even if the row is rebound while the dialog is open.
     */
    static class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
      private static final JoinPoint.StaticPart clickStaticPart;
      final EditInterestsAdapter adapter;
      final String tag;

      static {
        Factory factory = new Factory("EditInterestsAdapter.java", DeleteConfirmClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$4",
            "android.content.DialogInterface:int", "dialog:which", "", "void"), 142);
      }

      DeleteConfirmClickListener(EditInterestsAdapter adapter, String tag) {
        this.adapter = adapter;
        this.tag = tag;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
        try {
          // Removes first, then notifies the listener only if one is set, so the list is already
          // updated when onTagDeleted runs.
          adapter.removeTag(tag);
          if (adapter.listener != null) {
            adapter.listener.onTagDeleted(tag);
          }
        } finally {
          DialogOnClickAspectj.aspectOf().onClickAOP(point);
        }
      }
    }
}
