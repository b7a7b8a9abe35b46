/*
 * Screen for editing a user's interest tags, shown as two tag layouts. One holds the selected tags
 * passed in by the caller; the other holds recommended tags fetched from the server. onCreate
 * fills the selected side and asks AccountActionUtil for the interest list. The callback forwards
 * the result code and object to the handler, which drops tags already selected and fills the
 * recommended side. Tapping a tag on one side adds it to the other, and each move refreshes the
 * selected count. Save returns the selected list to the caller.
 */
package com.cmcm.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.adapter.EditInterestsAdapter;
import com.cmcm.view.FlowTagLayout;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.cm.common.common.AsyncActionCallback;
import android.view.View;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditInterestActivity extends BaseActivity {
    EditInterestsAdapter selectedAdapter;
    EditInterestsAdapter recommendAdapter;
    /**
     * A Handler made with no looper argument is bound to the thread that creates the activity, so
     * UI updates from the interest-list result run on that thread whatever thread the callback
     * used.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditInterestActivity.this.hideLoading();
            // Only result code 1 with a List payload counts as success; any other code, or a
            // non-list object, hides loading and shows the network-unstable toast.
            if (msg.arg1 != 1 || !(msg.obj instanceof List)) {
                EditInterestActivity.showToastRes(R.string.network_unstable);
            } else {
                EditInterestActivity.this.interestList = (ArrayList) msg.obj;
                // Builds the recommendations by skipping entries already selected, e.g. server
                // list [a, b, c] with selected [b] gives [a, c].
                for (int i = 0; i < EditInterestActivity.this.interestList.size(); i++) {
                    if (!EditInterestActivity.this.selectedList.contains(EditInterestActivity.this.interestList.get(i))) {
                        EditInterestActivity.this.recommendList.add(EditInterestActivity.this.interestList.get(i));
                    }
                }
                EditInterestActivity.this.recommendAdapter.setTags(EditInterestActivity.this.recommendList);
            }
        }
    };
    TextView selectedCountView;
    /**
     * Replaced in onCreate by the list passed in the intent.
     */
    ArrayList<String> selectedList = new ArrayList();
    private ArrayList<String> recommendList = new ArrayList();
    ArrayList<String> interestList = new ArrayList();
    private FlowTagLayout titleLeft;
    private FlowTagLayout titleRight;
    private TextView saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interest);
        // Requires the "list" extra that start() puts in; every later use of selectedList relies
        // on it.
        this.selectedList = getIntent().getStringArrayListExtra("list");
        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        TextView tv = (TextView) findViewById(R.id.title_left);
        tv.setText(R.string.edit_tag);
        tv.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(View.GONE);

        this.saveButton = (TextView) findViewById(R.id.title_right);
        this.saveButton.setText(R.string.edit_save);
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveButton.setOnClickListener(new SaveClickListener(this));

        this.titleLeft = (FlowTagLayout) findViewById(R.id.edit_selected_layout);
        this.titleRight = (FlowTagLayout) findViewById(R.id.edit_recommed_layout);
        this.selectedCountView = (TextView) findViewById(R.id.edit_selected_num);
        this.selectedCountView.setText(String.valueOf(this.selectedList.size()));
        // One adapter serves each side; the selected side gets SelectedTagDeleteListener and the
        // recommended side gets RecommendTagPickListener.
        this.selectedAdapter = new EditInterestsAdapter(this, 1);
        this.selectedAdapter.listener = new SelectedTagDeleteListener(this);
        this.titleLeft.setAdapter(this.selectedAdapter);
        this.recommendAdapter = new EditInterestsAdapter(this, 2);
        this.titleRight.setAdapter(this.recommendAdapter);
        this.recommendAdapter.listener = new RecommendTagPickListener(this);
        this.selectedAdapter.setTags(this.selectedList);
        // Loading stays visible until the handler receives the interest-list result, whether it
        // succeeds or fails.
        showLoading();
        AccountActionUtil.getInterestList(new InterestListCallback(this));
    }

    /**
     * Opens the screen with the current tags; the caller receives the edited list through
     * onActivityResult with request code 1.
     */
    public static void start(Activity activity, ArrayList<String> list) {
        Intent intent = new Intent();
        intent.setClass(activity, EditInterestActivity.class);
        intent.putStringArrayListExtra("list", list);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Reads the size of selectedList and writes it to the count view; called after each tag move.
     */
    static void updateSelectedCount(EditInterestActivity activity) {
        activity.selectedCountView.setText(String.valueOf(activity.selectedList.size()));
    }

    /**
     * Wraps each result in a Message (code in arg1, payload in obj) and sends it to the activity's
     * handler.
     */
    static final class InterestListCallback implements AsyncActionCallback {
        final EditInterestActivity activity;

        InterestListCallback(EditInterestActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onResult(int i, Object obj) {
            Message message = Message.obtain();
            message.obj = obj;
            message.arg1 = i;
            activity.handler.sendMessage(message);
        }
    }

    /**
     * Closes the screen without setting a result, so the caller gets no edited list.
     */
    static class BackClickListener implements android.view.View.OnClickListener {
        // Join point reported to the click-tracking aspect
        private static final JoinPoint.StaticPart onClickJoinPoint;
        final EditInterestActivity activity;

        static {
            Factory factory = new Factory("EditInterestActivity.java", BackClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditInterestActivity$3", "android.view.View", "v", "", "void"),
                    82);
        }

        BackClickListener(EditInterestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
                try {
                    activity.finish();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable unchanged without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class SaveClickListener implements android.view.View.OnClickListener {
        // Join point reported to the click-tracking aspect
        private static final JoinPoint.StaticPart onClickJoinPoint;
        final EditInterestActivity activity;

        static {
            Factory factory = new Factory("EditInterestActivity.java", SaveClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditInterestActivity$4", "android.view.View", "v", "", "void"),
                    100);
        }

        SaveClickListener(EditInterestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
                try {
                    Intent it = new Intent();
                    it.putStringArrayListExtra("list", activity.selectedList);
                    // -1 is Activity.RESULT_OK; the intent carries selectedList under the same
                    // "list" key that start() uses.
                    activity.setResult(-1, it);
                    activity.finish();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable unchanged without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class SelectedTagDeleteListener implements EditInterestsAdapter.SelectListener {
        final EditInterestActivity activity;

        SelectedTagDeleteListener(EditInterestActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onTagDeleted(String s) {
            // A deleted tag goes back to the recommended side only if the server list holds it, so
            // a tag the caller passed in that the server never offered just disappears.
            if (activity.interestList.contains(s)) {
                activity.recommendAdapter.addTag(s);
            }
            EditInterestActivity.updateSelectedCount(activity);
        }
    }

    static final class RecommendTagPickListener implements EditInterestsAdapter.SelectListener {
        final EditInterestActivity activity;

        RecommendTagPickListener(EditInterestActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onTagDeleted(String s) {
            // A picked recommendation is added to the selected side, and the count is refreshed
            // afterwards.
            activity.selectedAdapter.addTag(s);
            EditInterestActivity.updateSelectedCount(activity);
        }
    }
}
