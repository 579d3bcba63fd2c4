/*
 * Each touch sets progress from its angle, redraws and tells any listener; onDraw sweeps the arc
 * over progress/40 of a turn.
 */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the third-party round slider, which no registry here serves: a dial whose progress
 * follows the angle of the user's touch around its centre, clockwise from the top, from 1 to 40.
 */
public class Croller extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private static final int MAX = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 5;
    private String label = "";
    private onProgressChangedListener listener;

    /**
     * Layout attributes are ignored here, unlike the library's Croller, which reads its styled
     * attributes.
     */
    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(Color.rgb(142, 36, 170));
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, cx, cy + radius / 6, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        progress = Math.max(1, (int) Math.round((angle + 360) % 360 * MAX / 360));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
        return true;
    }
}
