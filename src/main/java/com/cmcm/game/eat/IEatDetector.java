/*
 * Contract for a face detector with start, stop, reset and mouth position queries.
 */
package com.cmcm.game.eat;

import android.graphics.PointF;

public interface IEatDetector {

    void start();

    void reset();

    void stop();

    boolean isFaceDetected();

    PointF getMouthPoint();

    void onFaceDetected(EatDetector.Face face);

}
