/*
 * Stand-in for com.triggertrap.seekarc.SeekArc, the arc-shaped seek bar of the SeekArc library
 * (com.triggertrap:seekarc), which no registry here serves. A view drawing a track arc and a
 * progress arc that the user drags along; it reports changes to an OnSeekArcChangeListener.
 * From a layout it reads the attributes max, progress, startAngle and sweepAngle by name (in any
 * namespace, so android:max works too). Angles are in degrees clockwise from the top.
 */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max = 100;
    private int progress = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("max".equals(name)) {
                    max = Math.max(1, attrs.getAttributeIntValue(i, max));
                } else if ("progress".equals(name)) {
                    progress = attrs.getAttributeIntValue(i, progress);
                } else if ("startAngle".equals(name)) {
                    startAngle = attrs.getAttributeIntValue(i, startAngle);
                } else if ("sweepAngle".equals(name)) {
                    sweepAngle = attrs.getAttributeIntValue(i, sweepAngle);
                }
            }
        }
        progress = Math.max(0, Math.min(progress, max));
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        // Colours and stroke widths are fixed here, and no thumb is drawn; the SeekArc library
        // reads them from its arcColor, progressColor, arcWidth, progressWidth and thumb
        // attributes.
        arcPaint.setColor(Color.parseColor("#666666"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(value, max));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        arcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Canvas angles start at three o'clock; this view's start at the top.
        float start = startAngle - 90;
        canvas.drawArc(arcRect, start, sweepAngle, false, arcPaint);
        progressPaint.setColor(isEnabled() ? Color.parseColor("#00BCD4") : Color.parseColor("#888888"));
        canvas.drawArc(arcRect, start, (float) sweepAngle * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    /** Moves the progress to the touched angle; a touch outside the arc's sweep is ignored. */
    private void updateOnTouch(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2.0;
        double dy = event.getY() - getHeight() / 2.0;
        // degrees clockwise from the top, 0..360
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        // The arc always runs clockwise from startAngle here, whereas the SeekArc library can run
        // it counter-clockwise and turn it through its clockwise and rotation attributes.
        double fromStart = ((angle - startAngle) % 360 + 360) % 360;
        if (fromStart > sweepAngle) {
            return;
        }
        updateProgress((int) Math.round(max * fromStart / sweepAngle), true);
    }
}
