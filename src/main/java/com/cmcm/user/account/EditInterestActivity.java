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

/**
 * Lets the user move interest tags between a selected list and a recommended list and returns the
 * selected list as the result.
 */
public class EditInterestActivity extends BaseActivity {
    EditInterestsAdapter selectedAdapter;
    EditInterestsAdapter recommendAdapter;
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditInterestActivity.this.hideLoading();
            // Anything but code 1 with a List payload counts as a network failure, including a
            // null payload.
            if (msg.arg1 != 1 || !(msg.obj instanceof List)) {
                EditInterestActivity.showToastRes(R.string.network_unstable);
            } else {
                // The unchecked cast assumes the list holds Strings, as GetInterestListMessage
                // produces.
                EditInterestActivity.this.interestList = (ArrayList) msg.obj;
                for (int i = 0; i < EditInterestActivity.this.interestList.size(); i++) {
                    // Recommended tags exclude ones already selected; duplicates in the server
                    // list are added as many times as they occur.
                    if (!EditInterestActivity.this.selectedList.contains(EditInterestActivity.this.interestList.get(i))) {
                        EditInterestActivity.this.recommendList.add(EditInterestActivity.this.interestList.get(i));
                    }
                }
                EditInterestActivity.this.recommendAdapter.setTags(EditInterestActivity.this.recommendList);
            }
        }
    };
    TextView selectedCountView;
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
        // Replaces the default empty list; if the caller put no "list" extra this is null and the
        // size call below throws.
        this.selectedList = getIntent().getStringArrayListExtra("list");
        findViewById(R.id.left_area).setOnClickListener(new EditInterestActivity$3(this));
        TextView tv = (TextView) findViewById(R.id.title_left);
        tv.setText(R.string.edit_tag);
        tv.setVisibility(0);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(8);

        this.saveButton = (TextView) findViewById(R.id.title_right);
        this.saveButton.setText(R.string.edit_save);
        this.saveButton.setVisibility(0);
        this.saveButton.setOnClickListener(new EditInterestActivity$4(this));

        this.titleLeft = (FlowTagLayout) findViewById(R.id.edit_selected_layout);
        this.titleRight = (FlowTagLayout) findViewById(R.id.edit_recommed_layout);
        this.selectedCountView = (TextView) findViewById(R.id.edit_selected_num);
        this.selectedCountView.setText(String.valueOf(this.selectedList.size()));
        this.selectedAdapter = new EditInterestsAdapter(this, 1);
        this.selectedAdapter.listener = new EditInterestActivity$5(this);
        this.titleLeft.setAdapter(this.selectedAdapter);
        this.recommendAdapter = new EditInterestsAdapter(this, 2);
        this.titleRight.setAdapter(this.recommendAdapter);
        this.recommendAdapter.listener = new EditInterestActivity$6(this);
        // Selected tags are shown at once, while recommendations wait for the fetch result
        // delivered through handler.
        this.selectedAdapter.setTags(this.selectedList);
        showLoading();
        AccountActionUtil.getInterestList(new EditInterestActivity$1(this));
    }

    /**
     * Opens the screen for a result with request code 1; read the edited list from the "list"
     * extra when the result is RESULT_OK.
     */
    public static void start(Activity activity, ArrayList<String> list) {
        Intent intent = new Intent();
        intent.setClass(activity, EditInterestActivity.class);
        intent.putStringArrayListExtra("list", list);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Refreshes the selected-count label; call it after any change to selectedList.
     */
    static void access$5600(EditInterestActivity activity) {
        activity.selectedCountView.setText(String.valueOf(activity.selectedList.size()));
    }
}
