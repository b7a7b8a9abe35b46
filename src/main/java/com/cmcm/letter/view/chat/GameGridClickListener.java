/*
 * Click handler for one game grid cell. It reports the click with the cell position and game id,
 * then hands the game to the fragment's item listener. Afterwards it notifies the analytics click
 * aspect, even when reporting or the listener throws.
 */
package com.cmcm.letter.view.chat;

import android.view.View;

import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.match.dao.GameBean;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GameGridClickListener implements View.OnClickListener {

	/**
	 * Built once for the class and describes the adapter's onClick signature, so each click only
	 * creates its own join point.
	 */
	private static final JoinPoint.StaticPart ON_CLICK_PART;
	final GameGridFragment fragment;
	final int position;

	static {
		Factory factory = new Factory("GameGridFragment.java", GameGridClickListener.class);
		ON_CLICK_PART = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.GameGridFragment$GameGridAdapter$1",
				"android.view.View", "view", "", "void"), 98);
	}

	GameGridClickListener(GameGridFragment fragment, int i) {
		super();
		this.fragment = fragment;
		this.position = i;
	}

	@Override
	public void onClick(View view) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ON_CLICK_PART, this, this, view);
			try {
				// Both calls index fragment.games with the position captured at bind time. If the
				// list is now shorter, the resulting exception still reaches the aspect through
				// finally before it propagates.
				GameMatchReporter.report((byte) 9, position + 2, fragment.games.get(position).gameId);
				fragment.itemClickListener.onItemClick(fragment.games.get(position));
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
