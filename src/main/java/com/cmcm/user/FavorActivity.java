/*
 * Shows a followers or following list, either for the signed-in user or for another account, by
 * hosting a FollowFra fragment whose arguments carry the follow type, the page type and the
 * account. Callers enter through the four static start methods, which put the follow type (and
 * PageType.OTHER for another account) into the Intent. The account-specific methods also store the
 * account in a static field that onCreate reads back. The header's left area closes the screen,
 * the title forwards clicks to titleClickListener, and options-menu selections are reported to an
 * analytics aspect after they are handled.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.FollowFra;
import com.cmcm.util.UserUtils.FollowType;
import com.cmcm.util.UserUtils.PageType;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.MenuItemSelectedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FavorActivity extends BaseActivity {
    private FavorActivity activity;
    /**
     * Shared by all instances: the ForAccount start methods set it just before sending the Intent,
     * and onCreate reads it only when pageType is OTHER, so the most recently stored account is
     * the one shown.
     */
    private static AccountInfo accountInfo = null;
    private FollowType followType;
    private PageType pageType = PageType.ME;

    /**
     * No page_type extra is added here, so onCreate falls back to PageType.ME and the signed-in
     * account.
     */
    public static void startFollowers(Activity activity) {
        Intent intent = new Intent(activity, FavorActivity.class);
        intent.putExtra("from_source", FollowType.FOLLOWERS);
        activity.startActivity(intent);
    }

    public static void startFollowing(Activity activity) {
        Intent intent = new Intent(activity, FavorActivity.class);
        intent.putExtra("from_source", FollowType.FOLLOWING);
        activity.startActivity(intent);
    }

    /**
     * A null activity or info returns without starting anything. The account goes into the static
     * field because only the follow and page types travel in the Intent.
     */
    public static void startFollowersForAccount(Activity activity, AccountInfo info) {
        if (activity == null) {
            return;
        }
        if (info == null) {
            return;
        }
        accountInfo = info;
        Intent intent = new Intent(activity, FavorActivity.class);
        intent.putExtra("from_source", FollowType.FOLLOWERS);
        intent.putExtra("page_type", PageType.OTHER);
        activity.startActivity(intent);
    }

    public static void startFollowingForAccount(Activity activity, AccountInfo info) {
        if (activity == null) {
            return;
        }
        if (info == null) {
            return;
        }
        accountInfo = info;
        Intent intent = new Intent(activity, FavorActivity.class);
        intent.putExtra("from_source", FollowType.FOLLOWING);
        intent.putExtra("page_type", PageType.OTHER);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);
        activity = this;
        // Both extras are null when the activity is launched without them; a null followType keeps
        // the layout's default title text, and a null pageType is treated as ME below.
        followType = (FollowType) getIntent().getSerializableExtra("from_source");
        pageType = (PageType) getIntent().getSerializableExtra("page_type");
        View v = findViewById(com.vk.sdk.R.id.title);
        v.setOnClickListener(new TitleAreaClickListener(this));
        View left = findViewById(R.id.left_area);
        left.setOnClickListener(new LeftAreaClickListener(this));
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title_left)).setVisibility(View.GONE);
        if (followType == FollowType.FOLLOWERS) {
            title_text.setText(R.string.my_followers);
        } else if(followType == FollowType.FOLLOWING) {
            title_text.setText(R.string.my_following);
        }
        TextView right = ((TextView)findViewById(R.id.title_right));
        right.setVisibility(View.GONE);
        Fragment favor = new FollowFra();
        Bundle bundle = new Bundle();
        // Example: startFollowingForAccount yields FOLLOWING, OTHER and the stored account, while
        // startFollowers yields FOLLOWERS, ME and AccountManager's current account.
        if (pageType == PageType.OTHER) {
            bundle.putSerializable("followType", followType);
            bundle.putSerializable("pageType", PageType.OTHER);
            bundle.putParcelable("accountInfo", accountInfo);
        } else {
            if (pageType == null) {
                pageType = PageType.ME;
            }
            bundle.putSerializable("followType", followType);
            bundle.putSerializable("pageType", pageType);
            bundle.putParcelable("accountInfo", AccountManager.getInstance().getCurrentAccount());
        }
        favor.setArguments(bundle);
        // commitAllowingStateLoss lets the add proceed even after the activity state has been
        // saved, at the cost of the transaction not being kept if that state is later restored.
        getSupportFragmentManager().beginTransaction().add(R.id.content, favor,"favor").commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The join point is built before handling so that the finally block can pass it to the
        // analytics aspect on every return path.
        JoinPoint point = Factory.makeJP(optionsItemSelectedJoinPoint, this, this, item);
        try {
            int id = item.getItemId();
            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // action_settings is consumed with no further action; all other items go to the
                // base class.
                return true;
            }

            return super.onOptionsItemSelected(item);
        } finally {
            // analytics tracking runs after the selection has been handled
            MenuItemSelectedAspectj.aspectOf().onOptionsItemSelectedAOP(point);
        }
    }

    /**
     * Null unless a caller assigns it; TitleAreaClickListener calls onTitleClick on it when the
     * title is clicked.
     */
    public TitleClicklister titleClickListener;
    public interface TitleClicklister {
        void onTitleClick();
    }
    private static final JoinPoint.StaticPart optionsItemSelectedJoinPoint;

    static {
        // Built once at class load; every onOptionsItemSelected call creates its join point from
        // this static part.
        Factory factory = new Factory("FavorActivity.java", FavorActivity.class);
        optionsItemSelectedJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onOptionsItemSelected", "com.cmcm.user.FavorActivity", "android.view.MenuItem", "item",
                "", "boolean"), 160);
    }

}
