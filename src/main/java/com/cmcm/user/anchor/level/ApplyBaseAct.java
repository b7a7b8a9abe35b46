/*
 * Base activity for apply screens. It lists the user's social accounts, minus phone and email,
 * inside layout_sns_container, and it receives image-crop callbacks as a CropHandler. Subclasses
 * call onClose() after their layout is set. It records whether Instagram was bound, renders local
 * accounts, then refreshes them from the server. Bind results come back through bindCallback,
 * which toggles loading and reloads the list. onDestroy posts InsBindEvent when the Instagram
 * state changed since onClose. Subclasses override handleCropUri to receive cropped images.
 */
package com.cmcm.user.anchor.level;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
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
import com.cmcm.util.PermissionUtil;
import com.torrovex.db.DBInstanceController;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class ApplyBaseAct extends BaseActivity implements CropHandler {
    /**
     * Instagram bound state captured by onClose. onDestroy compares the current state against it,
     * and it stays false if onClose never ran.
     */
    protected boolean wasInstagramBound;
    protected CropParams cropParams;
    protected SnsConnectAdapter snsAdapter;
    /**
     * Shared list that backs snsAdapter. onSnsListLoaded clears and refills it in place, and does
     * nothing while it is still null before onClose.
     */
    protected List<SnsAccountBO> snsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity. c() hands this same instance to the crop helper.
        cropParams = new CropParams(BloodEyeApplication.getInstance());
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        // Re-reads the local account table and posts only on a change. Example: unbound at onClose
        // and bound now gives InsBindEvent(true).
        boolean isBound = onReplay();
        if(isBound != wasInstagramBound){
            EventBus.getDefault().post(new InsBindEvent(isBound));
        }
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are swallowed while the loading indicator shows, so a bind in progress
		// can't be left this way.
		if (isLoadingShowing()) {
			return;
		}
		super.onBackPressed();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the accounts-permission request. If the permission is still missing,
        // the denied dialog is posted to the main handler. Otherwise a pending YouTube bind is
        // started and reported.
        if (requestCode == 0) {
            if(PermissionUtil.hasAnyPermissionMissing(PermissionUtil.PERMISSION_REQUEST_ACCOUNTS)){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtil.showPermissionDeniedDialog(ApplyBaseAct.this, PermissionUtil.PERMISSION_REQUEST_ACCOUNTS, false, 291);
                    }
                });
            }else {
                if (snsAdapter != null) {
                    IBindPresenter presenter = snsAdapter.presenter;
                    if (presenter != null && presenter instanceof YoutubeBindPresenter) {
                        presenter.startBind();
                        IBindPresenter.reportConnected(2, 3);
                    }
                }
            }
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 127, 128 and 129 go to CropHelper, and 127 is the code a(Intent) launches with.
        // Every other code is routed to the adapter's current bind presenter.
        if(requestCode == 128){
            CropHelper.a(this, requestCode, resultCode, data);
        }else if(requestCode == 127 || requestCode == 129){
            CropHelper.a(this, requestCode, resultCode, data);
        }else if(snsAdapter != null) {
            IBindPresenter presenter = snsAdapter.presenter;
            if (presenter != null) {
                // For phone or email binding, the list is rebuilt from the local account table
                // before the presenter sees the result. onSnsListLoaded then filters phone and
                // email out again.
                if(presenter instanceof PhoneBindPresenter || presenter instanceof EmailBindPresenter){
                    List<SnsAccountBO> bos = new ArrayList<>();
                    ArrayList<DBSnsAcPo> poList = DBInstanceController.getSnsAcManager().queryAll();
                    if (poList != null) {
                        for (int i = 0; i < poList.size(); ++i) {
                            bos.add(BeanUtil.convertToBo(poList.get(i)));
                        }
                    }

                    onSnsListLoaded(bos);
                }

                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

	// check client has bind ins
	private static boolean onReplay() {
		// Scans every local row and returns true if any converts to an Instagram entry with
		// bindStatus "1". A null or empty table gives false.
		boolean isBound = false;
		ArrayList<DBSnsAcPo> poList = DBInstanceController.getSnsAcManager().queryAll();
		if (poList != null && !poList.isEmpty()) {
			for (int i = 0; i < poList.size(); i++) {
				SnsAccountBO bo = BeanUtil.convertToBo(poList.get(i));
				if (bo.snsName.equals(SocialConst.SnsName.Instagram.displayName)
						&& bo.bindStatus.equals("1")) {
					isBound = true;
				}
			}
		}
		return isBound;
	}

	/**
	 * Requires layout_sns_container to be on screen already. Local accounts render at once, then
	 * the server fetch replaces them. The reply is ignored when the activity is finishing, when
	 * the status is not 1, or when the result is not a List.
	 */
	protected final void onClose() {
		wasInstagramBound = onReplay();
		
        snsList = filterSnsList(SnsBindPresenter.getInstance().getLocalSnsAccounts());
        snsAdapter = new SnsConnectAdapter(this, snsList, 0);
        snsAdapter.callback = bindCallback;
        onFallback();

        SnsBindPresenter.getInstance().fetchBindInfo(AccountManager.getInstance().getCurrentAccount(), new AsyncActionCallback() {
            @Override
            public void onResult(final int status, final Object obj) {
                if (isFinishing()) {
                    return;
                }

                if (status == 1) {
                    // onSnsListLoaded rebuilds views, so the update is posted to mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (obj != null && obj instanceof List) {
                                onSnsListLoaded(obj);
                            }
                        }
                    });
                }
            }
        });
	}

    /**
     * Builds a full-width divider 1dp tall in the country-list divider color.
     */
    private View onReplay2() {
        View v = new View(this);
        v.setBackgroundColor(getResources().getColor(R.color.select_country_item_divider_color));
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0f)));
        return v;
    }

    /**
     * Rebuilds the container from scratch. Each row gets a fresh view with no recycling, and
     * dividers go between rows but not after the last, so 3 accounts give 5 children. It does
     * nothing without an adapter or a container.
     */
    private void onFallback() {
        if (snsAdapter != null) {
            LinearLayout llSnsContainer = (LinearLayout) findViewById(R.id.layout_sns_container);
            if (llSnsContainer != null) {
                llSnsContainer.removeAllViews();
                for (int i = 0; i < snsAdapter.getCount(); ++i) {
                    View child = snsAdapter.getView(i, null, null);
                    llSnsContainer.addView(child);

                    if (i != snsAdapter.getCount() - 1) {
                        llSnsContainer.addView(onReplay2());
                    }
                }
            }
        }
    }

    /**
     * Returns a new list without Phone and Email entries. Null input yields an empty list rather
     * than null.
     */
    private static List filterSnsList(List<SnsAccountBO> list) {
        List<SnsAccountBO> filtered = new ArrayList<>();
        if(list == null){
            return filtered;
        }

        for(int i = 0; i < list.size(); i++){
            if(!list.get(i).snsName.equals(SocialConst.SnsName.Phone.displayName) && !list.get(i).snsName.equals(SocialConst.SnsName.Email.displayName)){
                filtered.add(list.get(i));
            }
        }

        return filtered;
    }

    @SuppressWarnings("unchecked")
    protected final void onSnsListLoaded(Object obj) {
        if (snsList != null) {
            List<SnsAccountBO> list = filterSnsList((List<SnsAccountBO>) obj);
            
            snsList.clear();
            snsList.addAll(list);
            onFallback();
        }
    }

    protected final void setLoading(boolean bLoading) {
        if (bLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Subclass hook for the cropped image. The default does nothing.
     */
    protected void handleCropUri(Uri uri) {}

    @Override
    public final CropParams c() {
        return cropParams;
    }

    @Override
    public final void a(Intent intent) {
        // Request code 127 makes onActivityResult route the result back to CropHelper. A failed
        // launch is only logged.
        try{
            startActivityForResult(intent, 127);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void a(Uri uri) {
        // Passes the URI on only when cropParams.l is false. b(Uri) passes it on without that
        // check.
        if(!cropParams.l){
            handleCropUri(uri);
        }
    }

    @Override
    public final void b(Uri uri) {
        handleCropUri(uri);
    }

    @Override
    public final void a(String dialogDesc) {

    }

    @Override
    public final void b() {

    }

    /**
     * Status 1 stops loading and shows the returned list, and 3 shows loading. Any other status
     * stops loading and shows a connect-failure toast. Handling always runs on mainHandler and is
     * skipped once finishing.
     */
    protected AsyncActionCallback bindCallback = new AsyncActionCallback() {
        @Override
        public void onResult(final int status, final Object obj) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    if (status == 1) {
                        setLoading(false);
                        onSnsListLoaded(obj);
                    } else if (status == 3) {
                        setLoading(true);
                    } else {
                        setLoading(false);
                        ToastUtils.show(BloodEyeApplication.getInstance(), ApplyBaseAct.this.getString(R.string.connect_failure), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    };
}
