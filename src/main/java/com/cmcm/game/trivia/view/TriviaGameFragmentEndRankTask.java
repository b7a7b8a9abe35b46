package com.cmcm.game.trivia.view;

import android.view.View;

import com.cmcm.game.trivia.data.TriviaLiveWinersBeam;
import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

public final class TriviaGameFragmentEndRankTask implements Runnable {
    final TriviaGameFragment fragment;
    final TriviaLiveWinersBeam beam;
    final String moneyPrefix;

    public TriviaGameFragmentEndRankTask(TriviaGameFragment fragment, TriviaLiveWinersBeam beam, String moneyPrefix) {
        this.fragment = fragment;
        this.beam = beam;
        this.moneyPrefix = moneyPrefix;
    }

    @Override
    public final void run() {
        // Stops the winners scroll before hiding its views, so a pending post cannot run against
        // the hidden list.
        fragment.handler.removeCallbacks(fragment.scrollRunnable);
        fragment.endWinnersTop.setVisibility(View.GONE);
        fragment.endUsersList.setVisibility(View.GONE);
        fragment.stopAnimations();
        TriviaTopWinnersBo winnersBo = null;
        boolean invited = false;
        // The loop does not break, so if the uid matches several entries the last one wins.
        for (int i = 0; i < beam.winners.size(); i++) {
            if (beam.winners.get(i).access_uid("", 1).equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                winnersBo = beam.winners.get(i);
                invited = true;
            }
        }
        if (invited && winnersBo != null) {
            // The rank shown is pageIndex minus totalCount; for example 12 and 2 give 10.
            String num = fragment.getResources().getString(R.string.trivai_dialog_end_rank, (beam.pageIndex - beam.totalCount) + "");
            fragment.rankNumText.setText(String.valueOf(num));
            fragment.rankMoneyText.setText(moneyPrefix + winnersBo.access_money("0", 1));

            TriviaGameFragment.showCurrencyIcon(fragment, fragment.rankMoneyIcon);
            fragment.endRankLayout.setVisibility(View.VISIBLE);
            // A pageIndex of zero or less clears the money text after the rank layout is shown.
            if (beam.pageIndex <= 0) {
                fragment.rankMoneyText.setText("");
            }
        } else {
            // The current user is not among the winners, so no rank panel is shown.
            fragment.close();
        }
    }
}
