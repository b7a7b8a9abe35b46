/*
 * Around-closure whose run inflates the game grid for the fragment stored at state[0], ignoring
 * the arguments passed to run.
 */
package com.cmcm.letter.view.chat;

import org.aspectj.runtime.internal.AroundClosure;

public class GameGridInflateClosure extends AroundClosure {
	public GameGridInflateClosure(final Object args[]) {
		super(args);
	}

	@Override
	public final Object run(Object[] args) {
		return GameGridFragment.inflateGridView(
				(GameGridFragment) this.state[0]
		);
	}
}
