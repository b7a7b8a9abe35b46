/*
 * Opens a single screen that lists either visitors or shares, depending on the "page_type" extra.
 * The two static helpers set that extra and start the activity. onCreate reads the extra back and
 * fails fast if it is missing, then labels the title for that type and hands the same type to a
 * MsgVisitListFra through its arguments. The fragment is added under the tag "visit" only when no
 * fragment with that tag exists yet.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.view.fragment.MsgVisitListFra;
import com.live.royal.R;

public class MsgVisitListActivity extends BaseActivity {
    private MsgVisitListFra.PageType pageType;

    /**
     * Starts the list in VISIT mode; openShareList below differs only in passing SHARE under the
     * same "page_type" key.
     */
    public static void openVisitList(Activity activity) {
        Intent intent = new Intent(activity, MsgVisitListActivity.class);
        intent.putExtra("page_type", MsgVisitListFra.PageType.VISIT);
        activity.startActivity(intent);
    }

    public static void openShareList(Activity activity) {
        Intent intent = new Intent(activity, MsgVisitListActivity.class);
        intent.putExtra("page_type", MsgVisitListFra.PageType.SHARE);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_visit);
        // A missing extra yields null and stops creation with the exception below; an extra of
        // another type would fail the cast instead.
        pageType = (MsgVisitListFra.PageType) getIntent().getSerializableExtra("page_type");
        if (pageType == null) {
            throw new IllegalArgumentException("bad PAGE_TYPE param");
        }
        // The default title text and right-hand item are hidden, and the left title slot is reused
        // as both the back control and the page label.
        findViewById(R.id.title_text).setVisibility(View.GONE);
        findViewById(R.id.title_right).setVisibility(View.GONE);
        findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView leftView = (TextView) findViewById(R.id.title_left);
        leftView.setVisibility(View.VISIBLE);
        // pageType is non-null here, so one of these branches sets the label whenever it is VISIT
        // or SHARE.
        if (pageType == MsgVisitListFra.PageType.VISIT) {
            leftView.setText(R.string.msg_visitor_history);
        } else if (pageType == MsgVisitListFra.PageType.SHARE) {
            leftView.setText(R.string.msg_share_history);
        }

        Fragment frg = new MsgVisitListFra();
        Bundle bundle = new Bundle();
        // Any type other than VISIT is passed to the fragment as SHARE.
        if (pageType == MsgVisitListFra.PageType.VISIT) {
            bundle.putSerializable("page_type", MsgVisitListFra.PageType.VISIT);
        } else {
            bundle.putSerializable("page_type", MsgVisitListFra.PageType.SHARE);
        }
        frg.setArguments(bundle);
        // After recreation the fragment manager already holds the "visit" fragment, so this check
        // stops a second copy being stacked on R.id.content.
        if (getSupportFragmentManager().findFragmentByTag("visit") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, frg, "visit").commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is reported as handled without doing anything; every other item goes to
        // the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
