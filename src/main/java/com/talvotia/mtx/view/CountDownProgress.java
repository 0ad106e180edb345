/*
 * Draws a grey full ring, a coloured arc from the top whose sweep follows leftTime over
 * countdownTime, and the remaining whole seconds in the middle. setCountdownTime must come before
 * startCountDownTime, which drives leftTime from a CountDownTimer ticking once a second and
 * redraws on each tick. onCancel stops the timer, and each new start cancels any running one
 * first.
 */
package com.talvotia.mtx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环倒计时：环随剩余时间缩短，中间显示剩余秒数，到时回调 countdownFinished。
 */
public class CountDownProgress extends View {

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long countdownTime;
    private long leftTime;
    private CountDownTimer timer;

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountdownTime(long countdownTime) {
        this.countdownTime = countdownTime;
        // Resets the remaining time as well, so the ring is drawn full before the timer starts.
        this.leftTime = countdownTime;
        invalidate();
    }

    public void startCountDownTime(final OnCountdownFinishListener listener) {
        // Cancels any earlier timer so two never update leftTime at once.
        onCancel();
        timer = new CountDownTimer(countdownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftTime = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                // Set to 0 explicitly, since the last onTick can still report some time left.
                leftTime = 0;
                invalidate();
                if (listener != null) {
                    listener.countdownFinished();
                }
            }
        }.start();
    }

    public void onCancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a twentieth of the width and the oval is inset by it, keeping the ring inside
        // the view: width 200 gives stroke 10 and an oval from 10 to 190.
        float stroke = getWidth() / 20f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(255, 200, 11));
        // Sweep follows the time left, clockwise from twelve o'clock: 7.5 s of 10 s gives 270
        // degrees; a zero countdownTime draws no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, countdownTime > 0 ? 360f * leftTime / countdownTime : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding 999 before dividing rounds up to whole seconds: 4001 ms shows "5s", 1 ms shows
        // "1s" and 0 shows "0s".
        canvas.drawText((leftTime + 999) / 1000 + "s", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
