/*
 * Fills an AnchorDialog's guardian section from a GuardInfos result. It sets the guardian count
 * text, then shows the fans info avatar on the star view, sized by 20dp converted to pixels, or an
 * empty star when no fans info exists.
 */
package com.cmcm.user.dialog;

import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.guardin.message.GuardFansInfo;
import com.cmcm.user.guardin.message.GuardInfos;
import com.live.royal.R;

final class GuardInfoUpdateTask implements Runnable {
    final AnchorDialog.GuardInfoListener owner;
    final GuardInfos infos;

    GuardInfoUpdateTask(AnchorDialog.GuardInfoListener dialogClosure, GuardInfos guardInfos) {
        this.owner = dialogClosure;
        this.infos = guardInfos;
    }

    @Override
    public final void run() {
        int num = this.infos.total;
        ((TextView) this.owner.memoryDialog.findViewById(R.id.txt_guardian_num)).setText(BloodEyeApplication.getInstance().getString(R.string.guardians_num, new Object[]{Integer.valueOf(num)}));
        // Returning early means showEmptyStar runs only when there is no fans info.
        if (this.infos.hasFansInfo()) {
            GuardFansInfo info = this.infos.getFansInfo();
            this.owner.starView.setGuardInfo(DimenUtils.dpToPx(20.0f), info.avatar, R.drawable.default_icon, info.isStealth);
            return;
        }
        this.owner.starView.showEmptyStar();
    }
}
