// Stand-in for the LoadingDots view (not served by any registry): three dots that light up in turn
// while the view is shown.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingDots extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lit;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    /**
     * This stub reads no attributes of its own, so dot count, colour and size set in layout XML
     * have no effect, unlike the library's configurable dots.
     */
    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / (DOTS * 3f));
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == lit ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(radius * (1 + 3 * i), getHeight() / 2f, radius, paint);
        }
    }
}
