/*
 * Holds one page of top winners, with its page index, whether more pages follow and the total
 * count.
 */
package com.cmcm.game.trivia.data;

import java.util.List;

public class TriviaLiveWinersBeam {
    public int pageIndex = 0;
    public List<TriviaTopWinnersBo> winners = null;
    public boolean hasMore = false;
    public int totalCount = 0;
}
