/*
 * Shows a FansGroupInfoFragment for the uid and optional vid read from the intent extras, and
 * finishes when that fragment reports a back click. If no uid arrives, no fragment is added.
 */
package com.cmcm.user.fansgroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cmcm.cmlive.activity.BaseActivity
import com.live.royal.R

class FansGroupInfoActivity: BaseActivity() , FansGroupInfoFragment.OnClickListener {

    private var uid: String? = null
    private var vid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fansgroup_info_activity)
        if(intent.hasExtra("extra_uid")) {
            uid = intent.getStringExtra("extra_uid")
        }
        if(intent.hasExtra("extra_vid")) {
            vid = intent.getStringExtra("extra_vid")
        }
        uid?.let {
            val fragment = FansGroupInfoFragment.newInstance(it, vid, true, 204)
            // This lets the fragment's back click reach onBackClick, which closes the screen.
            fragment.backClickListener = this
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fansgroup_fragment_container, fragment)
            ft.commit()
        }
    }

    companion object {
        /**
         * A null context does nothing. start never sets extra_vid, so vid stays null when the
         * screen is opened this way.
         */
        fun start(context: Context?, uid: String?) {
            if(context == null) {
                return
            }
            val intent = Intent(context, FansGroupInfoActivity::class.java)
            if(uid != null) {
                intent.putExtra("extra_uid", uid)
            }

            // A non-Activity context, such as the application context, has no task of its own, so
            // it needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if(context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onBackClick(view: View) {
        finish()
    }
}
