/*
 * Contact screen offering two email topics and an FAQ page, reporting usage events as it is used.
 * onCreate sets up the title bar and fills both email rows with their label followed by the
 * feedback address. It also reports a page view with logs "1". onClick turns a row tap into a
 * mailto intent with a topic subject, or opens the FAQ page, and reports the tap through
 * traceButtonClick with logs "2".
 */
package com.cmcm.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

/**
 * 联系我们
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    private TextView aboutContentTv;
    private TextView aboutEventTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        // The left area of the title bar acts as back and just finishes the activity.
        findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.title_left);
        title.setText(R.string.about_contact);
        title.setVisibility(View.VISIBLE);

        // Only the left title is shown; the center and right titles are hidden.
        TextView subTitle = (TextView)findViewById(R.id.title_text);
        subTitle.setVisibility(View.GONE);
        TextView rightTitle = (TextView)findViewById(R.id.title_right);
        rightTitle.setVisibility(View.GONE);

        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.event).setOnClickListener(this);
        findViewById(R.id.layout_faq).setOnClickListener(this);

        aboutContentTv = (TextView) findViewById(R.id.item_about_content_tv);
        aboutEventTv = (TextView) findViewById(R.id.item_about_event_tv);
        // Each label is the resource text, a space, then the address from
        // Commons.getFeedbackEmail().
        aboutContentTv.setText(getString(R.string.contact_content).concat(" ").concat(Commons.getFeedbackEmail()));
        aboutEventTv.setText(getString(R.string.contact_event).concat(" ").concat(Commons.getFeedbackEmail()));

        // Page-view event with logs "1" and both button fields empty, sent once per onCreate.
        new BaseTracerImpl("kewl_customer_feedback")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("logs", "1")
                .putString("page1", "2")
                .putString("pagebutton1", "")
                .putString("pagebutton2", "")
                .report();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; other items go to the base
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Taps after finish or destroy, or with a null view, are ignored.
        if (this.isFinishing() || this.isDestroyed()|| v == null) {
            return;
        }

        // One SENDTO intent serves both email rows and only the subject differs, #content or
        // #event. The mailto URI and EXTRA_EMAIL both carry the feedback address.
        Intent intent = new Intent("android.intent.action.SENDTO");
        String email = Commons.getFeedbackEmail();
        switch (v.getId()) {
            case R.id.content:
                String[] mailTo = {email};
                intent.setData(Uri.parse(String.format("mailto:%s", email)));
                intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
                intent.putExtra(Intent.EXTRA_SUBJECT, "#content");

                traceButtonClick(1);
                break;

            case R.id.event:
                String[] mailTo2 = {email};
                intent.setData(Uri.parse(String.format("mailto:%s", email)));
                intent.putExtra(Intent.EXTRA_EMAIL, mailTo2);
                intent.putExtra(Intent.EXTRA_SUBJECT, "#event");

                traceButtonClick(2);
                break;

            case R.id.layout_faq:
                // The FAQ row opens the FAQ URL through ActivityAct with a bottom button instead
                // of composing mail.
                ActivityAct.launchWithBottomButton(this, ActivityAct.Companion.getFaqUrl(), getString(R.string.contact_us_feedback_title));

                traceButtonClick(3);
                break;

            default:
                break;
        }

        // Checking resolveActivity keeps startActivity from throwing ActivityNotFoundException
        // when no app handles the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Click event with logs "2" and pagebutton1 set to the row: 1 for content, 2 for event, 3 for
     * FAQ.
     */
    private static void traceButtonClick(int position) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_customer_feedback")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("logs", "2")
                .putString("page1", "2");
        baseTracer.put("pagebutton1", position);
        baseTracer.putString("pagebutton2", "").report();
    }
}
