/*
 * Receives the result of the fans group info request and posts GetInfoSuccessRunnable or
 * GetInfoFailureRunnable to the fragment's handler, so the follow-up work runs there rather than
 * inside the callback.
 */
package com.cmcm.user.fansgroup

import com.cmcm.market.CommonRequestListener
import com.cmcm.user.fansgroup.model.FansGroupInfo

class FansGroupInfoFragmentGetInfoClosure(val fragment: FansGroupInfoFragment) : CommonRequestListener<FansGroupInfo> {
    override fun onSuccess(result: FansGroupInfo?) {
        val infoBean = result as FansGroupInfo?
        fragment.handler
            .post(GetInfoSuccessRunnable(this, infoBean))
    }

    override fun onError(code: Int, msg: String) {
        fragment.handler
            .post(GetInfoFailureRunnable(this))
    }

}
