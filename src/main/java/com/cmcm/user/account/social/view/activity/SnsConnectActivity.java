/*
 * Lists the user's social account bindings and keeps that list current while binding runs.
 * onCreate fills the adapter from locally stored accounts, filtered by the "key_source" extra, and
 * then asks SnsBindPresenter.fetchBindInfo for fresh data. Results from that call, from
 * RefreshDataEvent posts and from the adapter's bind callback all replace the contents of one
 * shared accounts list and notify the adapter. The Instagram bound state is read from the local
 * database on create and again on destroy, and an InsBindEvent is posted only if it changed.
 * Activity and permission results are passed to whichever bind presenter the adapter currently
 * holds.
 */
package com.cmcm.user.account.social.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.InsBindEvent;
import com.cmcm.user.account.social.model.db.DBSnsAcPo;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.email.EmailBindPresenter;
import com.cmcm.user.account.social.presenter.phone.PhoneBindPresenter;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.presenter.youtube.YoutubeBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.adapter.SnsConnectAdapter;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.PermissionUtil;
import com.torrovex.db.DBInstanceController;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SnsConnectActivity extends BaseActivity {
    private static final String TAG11 = "com.cmcm.user.account.social.view.activity.SnsConnectActivity";
    private SnsConnectAdapter adapter = null;
    private ListView listView = null;
    private ActCustomTitleLayout titleLayout = null;
    private AccountInfo accountInfo = null;
    private List<SnsAccountBO> accounts = null;
    /**
     * Taken from the "key_source" extra, 0 when absent; it selects which rows filterAccounts
     * keeps.
     */
    private int source;
    private boolean instagramConnected;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_connect);
        // Captured before any binding can happen on this screen, so onDestroy can tell whether the
        // Instagram state changed.
        instagramConnected = onClose();
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.me_connect_social_account));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {

            @Override
            public void onComponentClick(byte component) {
                // 2 is the title's back button
                if (component == 2) {
                    finish();
                }

            }
        });

        listView = (ListView) findViewById(R.id.list_sns);
        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getIntExtra("key_source", 0);
        }
        // Kept for onReplay2, which passes this copy to fetchBindInfo on every refresh.
        accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
        SnsBindPresenter.getInstance();
        accounts = SnsBindPresenter.getLocalSnsAccounts();
        // filterAccounts returns a new list, and this instance is the one handed to the adapter;
        // later updates change it in place rather than replacing it.
        accounts = filterAccounts(accounts);
        adapter = new SnsConnectAdapter(this, accounts,source);
        adapter.callback = callback;
        listView.setAdapter(adapter);
        // The local data is shown first and then replaced by fetchBindInfo's result when it
        // arrives.
        onReplay2();
        // Pairs with the unregister in onDestroy; EventBus delivers RefreshDataEvent to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // The database is queried again here, after any binding done on this screen, and listeners
        // are told only when the state differs from the one seen in onCreate.
        boolean instagramState = onClose();
        if(instagramState != instagramConnected) {
           EventBus.getDefault().post(new InsBindEvent(instagramState));
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public void onEventMainThread(SnsBindPresenter.RefreshDataEvent event){
        onReplay2();
    }
    // Whether a bound Instagram account is stored locally
    private static boolean onClose() {
        // The loop does not stop at the first match: any Instagram row whose bindStatus is "1"
        // makes the result true, and a null or empty query gives false.
        boolean connected = false;
        ArrayList<DBSnsAcPo> list = DBInstanceController.getSnsAcManager().queryAll();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                SnsAccountBO po = BeanUtil.convertToBo(list.get(i));
                if (po.snsName.equals(SocialConst.SnsName.Instagram.displayName)) {
                    if (po.bindStatus.equals("1")) {
                        connected = true;
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Created without a looper argument while the activity is constructed on the main thread, so
     * posted runnables run on the main thread, where views may be changed.
     */
    Handler handler = new Handler() {
    };

    /**
     * Bind callback handed to the adapter: code 1 carries the new account list, code 3 shows the
     * loading indicator, and any other code hides it and shows a failure toast. Once the activity
     * is finishing it returns early and touches no UI.
     */
    private AsyncActionCallback callback = new AsyncActionCallback() {

        @Override
        public void onResult(int err_code, final Object list) {
            if (isFinishing()) {
                return;
            }
            if (err_code == 1) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        showAccounts(list);
                    }
                });
            } else if (err_code == 3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });

            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        showToastMessage(getString(R.string.connect_failure));
                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading indicator is shown, so the screen stays open until the
        // bind reports code 1 or a failure.
        if (isLoadingShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IBindPresenter presenter = adapter.presenter;
        if (presenter != null) {
            // Phone and email binding return here from their own screens, so the list is rebuilt
            // from the local database before the presenter sees the result; these rows are
            // unfiltered, and showAccounts filters them.
            if(presenter instanceof PhoneBindPresenter || presenter instanceof EmailBindPresenter) {
                List<SnsAccountBO> accounts = new ArrayList<>();
                ArrayList<DBSnsAcPo> list = DBInstanceController.getSnsAcManager().queryAll();
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        SnsAccountBO bo = BeanUtil.convertToBo(list.get(j));
                        accounts.add(bo);
                    }
                }
                showAccounts(accounts);
            }
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    private void onReplay2() {
        SnsBindPresenter presenter = SnsBindPresenter.getInstance();
        // Only code 1 is handled; on any other code the list keeps what it already shows.
        presenter.fetchBindInfo(accountInfo, new AsyncActionCallback() {

            @Override
            public void onResult(int err_code, final Object list) {
                if (isFinishing()) {
                    return;
                }
                if (err_code == 1) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showAccounts(list);
                        }
                    });
                }
            }

        });
    }

    private void showAccounts(Object object) {
        // The Object from the callbacks is assumed to be a List of SnsAccountBO, and the cast is
        // unchecked.
        List<SnsAccountBO> list = (List<SnsAccountBO>) object;
        list = filterAccounts(list);
        // Clearing and refilling keeps the list object the adapter holds. Because filtering
        // produced a separate list first, clear() cannot empty the data about to be copied.
        accounts.clear();
        accounts.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 is handled. If any account permission is still missing, a denied
        // dialog is posted; otherwise a pending YouTube bind starts.
        if (requestCode == 0) {
            if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.accountPermissions)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtil.showPermissionDeniedDialog(SnsConnectActivity.this, PermissionUtil.accountPermissions, false, 291);
                    }
                });
            } else {
                IBindPresenter presenter = adapter.presenter;
                if (presenter != null) {
                    if (presenter instanceof YoutubeBindPresenter) {
                        presenter.startBind();
                        IBindPresenter.reportConnected(2, 3);
                    }
                }
            }
        }
    }

    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SnsConnectActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and here
        // the flag is added only when requiresNewTaskFlag() also holds.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launch, but it stores source under "key_source", which onCreate reads for
     * filterAccounts.
     */
    public static void launchWithSource(Context context, int source) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SnsConnectActivity.class);
        intent.putExtra("key_source", source);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds a new list and leaves the input unchanged. Sources 0 and 1 drop the Email and Phone
     * rows. Source 2 keeps Phone rows, and also Email rows unless the current login type is 108.
     * Any other source yields an empty list. For example, source 2 with Instagram, Phone and Email
     * rows and login type 108 gives only the Phone row.
     */
    private List filterAccounts(List<SnsAccountBO> accounts) {
        List<SnsAccountBO> list = new ArrayList<>();
        if (source == 0) {
            for (int i = 0; i < accounts.size(); i++) {
                if (!accounts.get(i).snsName.equals(SocialConst.SnsName.Email.displayName) && !accounts.get(i).snsName.equals(SocialConst.SnsName.Phone.displayName)) {
                    list.add(accounts.get(i));
                }
            }
            return list;
        } else if (source == 1) {
            for (int i = 0; i < accounts.size(); i++) {
                if (!accounts.get(i).snsName.equals(SocialConst.SnsName.Phone.displayName) && !accounts.get(i).snsName.equals(SocialConst.SnsName.Email.displayName)) {
                    list.add(accounts.get(i));
                }
            }
            return list;
        } else if (source == 2) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).snsName.equals(SocialConst.SnsName.Phone.displayName)) {
                    list.add(accounts.get(i));
                } else if (AccountManager.getInstance().getCurrentAccount().loginType.type != 108) {
                    // Email is not offered to accounts of login type 108
                    if (accounts.get(i).snsName.equals(SocialConst.SnsName.Email.displayName)) {
                        list.add(accounts.get(i));
                    }
                }
            }
            return list;
        } else {
            return list;
        }
    }
}
