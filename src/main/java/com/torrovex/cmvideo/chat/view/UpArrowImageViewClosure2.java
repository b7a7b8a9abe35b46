package com.torrovex.cmvideo.chat.view;

/**
 * Grows the arrow's reveal by 10px every 3ms until it reaches the view height.
 */
public final class UpArrowImageViewClosure2 implements Runnable {
    final UpArrowImageView arrowView;

    public UpArrowImageViewClosure2(UpArrowImageView view) {
        this.arrowView = view;
    }

    @Override
    public final void run() {
        this.arrowView.revealHeight += 10;
        this.arrowView.invalidate();
        // Stops reposting once fully revealed. Example: height 35 takes 4 steps, ending at 40, and
        // onDraw then draws the full bitmap.
        if (this.arrowView.revealHeight < this.arrowView.getHeight()) {
            this.arrowView.handler.postDelayed(this, 3L);
        }
    }
}
