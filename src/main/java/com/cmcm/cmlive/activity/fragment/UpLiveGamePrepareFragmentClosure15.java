/*
 * A tag-selection listener that copies the chosen game type from the fragment's gameTypes list
 * into its selection fields and then refreshes the game tag view.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cmcm.record.game.GameType;
import com.cmcm.view.OnTagSelectListener;

import java.util.List;

final class UpLiveGamePrepareFragmentClosure15 implements OnTagSelectListener {
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure15(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
        this.fragment = upLiveGamePrepareFragment;
    }

    @Override
    public final void onTagSelected(List<Integer> list) {
        // An empty selection resets the id to 0 and the name to an empty string, but leaves
        // selectedGameName and the tag view unchanged.
        if (list.isEmpty()) {
            this.fragment.gameTypeId = 0;
            this.fragment.gameTypeName = "";
        } else {
            // Only the first selected index is used, and it indexes gameTypes directly, so it must
            // lie inside that list; for example, a selection of [2, 5] reads gameTypes.get(2)
            // only.
            int intValue = ((Integer) list.get(0)).intValue();
            this.fragment.gameTypeId = ((GameType) this.fragment.gameTypes.get(intValue)).typeId;
            this.fragment.gameTypeName = ((GameType) this.fragment.gameTypes.get(intValue)).name;
            this.fragment.selectedGameName = ((GameType) this.fragment.gameTypes.get(intValue)).name;
            this.fragment.refreshGameTag(this.fragment.gameTagView);
        }
        new StringBuilder("mGtype: ").append(this.fragment.gameTypeId);
    }
}
