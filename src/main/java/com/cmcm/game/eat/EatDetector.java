/*
 * Finds a mouth movement in a stream of faces, active only between start and stop. onFaceDetected
 * drops faces arriving within 50 ms of the last kept one, keeps at most 20, and computes each
 * face's mouth width ratio and mouth center from its six key points. isFaceDetected compares each
 * kept width ratio with their average and reports true when a clearly below-average face follows a
 * clearly above-average one. After a hit it clears the history and skips the next three faces.
 * getMouthPoint returns the center of the last above-average face.
 */
package com.cmcm.game.eat;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class EatDetector implements IEatDetector {
    private List<Face> faceHistory = new ArrayList<>();
    private Face selectedFace;
    private long lastFaceTime;
    private boolean faceDetected;
    private volatile int skipFrames;
    private static final int HISTORY_FRAMES = 20;
    private int state = 0;

    private boolean isActive() {
        return state == 1;
    }


    @Override
    public final void onFaceDetected(Face face) {
        if (!isActive()) {
            return;
        }
        faceDetected = true;
        // Set to 3 after each hit; those three faces still set faceDetected but add nothing to the
        // history.
        if (skipFrames > 0) {
            --skipFrames;
            return;
        }

        long curTime = System.currentTimeMillis();
        // With 50 ms spacing, 20 kept faces span at least 950 ms.
        if (curTime - lastFaceTime < 50L) {
            return;
        }
        lastFaceTime = curTime;

        // 保留最近20帧
        if (faceHistory.size() >= HISTORY_FRAMES) {
            faceHistory.remove(0);
        }

        faceHistory.add(face);

        if (face.keyPoints.length != 6) {
            throw new IllegalArgumentException("keyPoints size illegal");
        }

        // 点与点间距离
        double dist1 = EatGameUtil.distance(face.keyPoints[0], face.keyPoints[1]);
        double dist2 = EatGameUtil.distance(face.keyPoints[2], face.keyPoints[3]);
        double dist3 = EatGameUtil.distance(face.keyPoints[4], face.keyPoints[5]);

        // isFaceDetected reads only the width ratio; mouthCenter feeds getMouthPoint.
        face.mouthWidthRatio = (float) (dist2 / dist1);
        face.mouthHeightRatio = (float) (dist2 / dist3);

        // 嘴中点位置
        float x = (face.keyPoints[2].x + face.keyPoints[3].x) / 2;
        float y = (face.keyPoints[2].y + face.keyPoints[3].y) / 2;
        face.mouthCenter = new PointF(x, y);
    }

    @Override
    public final void start() {
        state = 1;
        faceHistory.clear();
        selectedFace = null;
    }

    @Override
    public final void stop() {
        state = 0;
        faceHistory.clear();
        selectedFace = null;
    }

    @Override
    public final void reset() {
        // 重置人脸检测flag
        faceDetected = false;
    }

    @Override
    public final boolean isFaceDetected() {
        if (!isActive()) {
            return false;
        }

        int size = faceHistory.size();
        if (size == 0) {
            return false;
        }

        int min = 0;
        float[] ratioArr = new float[size];
        List<Face> removeList = new ArrayList<>();
        boolean remove = false;
        for (int i = 0; i < size; i++) {
            Face face = faceHistory.get(i);
            // 最早一帧超过2秒或帧数超过20时，移除前一半帧数据
            if (i == 0) {
                // The oldest face's timestamp is compared with currentTimeMillis, so it must be in
                // that clock's milliseconds. When no hit is found, the older size/2 faces are then
                // dropped, for example 7 of 15.
                remove = System.currentTimeMillis() - face.timestamp > 2000 || size > 20;
            }
            if (remove && i < size / 2) {
                removeList.add(face);
            }
            ratioArr[i] = face.mouthWidthRatio;
        }

        float avg = EatGameUtil.average(ratioArr);
        int len = 0;
        int[] minArr = new int[size];
        for (int i = 0; i < size; i++) {
            ratioArr[i] -= avg;
            int sign;
            // Deviations within ±0.04 of the average count as neutral. With an average of 0.50, a
            // ratio of 0.55 is +1 and 0.47 is 0.
            if (ratioArr[i] > 0.04F) {
                sign = 1;
            } else if (ratioArr[i] < -0.04F) {
                sign = -1;
            } else {
                sign = 0;
            }
            if (sign != 0) {
                if (sign == -1) {
                    // minArr records each below-average face's position among the non-neutral
                    // faces. Signs -1,-1,+1,-1 give minArr 0,1,3, and entry 2 ≠ 2 means a drop
                    // came after a rise. Signs -1,-1,+1 give 0,1 and no hit.
                    minArr[min++] = len;
                } else {
                    // Set even when no hit is found, so getMouthPoint can change without a
                    // detection.
                    selectedFace = faceHistory.get(i);
                }
                len++;
            }
        }

        if (len != 0 && min != 0) {
            boolean mouth = false;
            for (int i = 0; i < min; i++) {
                if (minArr[i] != i) {
                    mouth = true;
                    break;
                }
            }
            if (mouth) {
                faceHistory.clear();
                skipFrames = 3;
                return true;
            }
        }

        if (remove) {
            faceHistory.removeAll(removeList);
        }
        return false;
    }

    @Override
    public final PointF getMouthPoint() {
        // Null after start or stop until an above-average face is found.
        Face face = selectedFace;
        return (face != null) ? face.mouthCenter : null;
    }

    public static final class Face {
        PointF[] keyPoints = new PointF[6];
        PointF mouthCenter;
        float mouthWidthRatio;
        float mouthHeightRatio;

        RectF rect;

        long timestamp;
    }
}
