package com.cmcm.game.trivia.view;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.io.IOException;
import java.io.InputStream;

final class TriviaGameFragmentClosure6 implements OnCompositionLoadedListener {
    final TriviaGameFragment fragment;
    final InputStream stream;

    TriviaGameFragmentClosure6(TriviaGameFragment fragment, InputStream stream) {
        this.fragment = fragment;
        this.stream = stream;
    }

    @Override
    public final void onCompositionLoaded(LottieComposition composition) {
        // Runs once the composition has loaded, so the stream can be closed here and not before.
        fragment.successAnimation.setComposition(composition);
        TriviaGameFragment.access$6800(fragment);
        TriviaGameFragment.access$6900(fragment);
        // The stream may be null; a failure to close is only printed and does not stop the
        // callback.
        if (stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
