/*
 * A focusable marker view that turns draw, focus, key, touch and drag events into calls on one
 * MarkerListener, leaving all movement logic to the listener. Key presses are counted while a key
 * repeats and the count resets on release. This gives the listener a larger step the longer a
 * D-pad key is held. Touch and drag pass raw screen X, not X relative to the view.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import unnamed.BaseView;

public class MarkerView extends BaseView {
    private MarkerListener listener;
    /**
     * Number of onKeyDown calls since the last key up; key auto-repeat raises it.
     */
    private int keyPressCount;

    public interface MarkerListener {
        void onMarkerDrawn();

        void onDrag(MarkerView markerView, float x);

        void onFocusGained(MarkerView markerView);

        void onKeyReleased();

        void onLeft(MarkerView markerView, int step);

        void onRight(MarkerView markerView, int step);

        void onSelect(MarkerView markerView);

        void onTouchDown(MarkerView markerView, float x);

        void onTouchUp(MarkerView markerView);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        this.keyPressCount = 0;
        // Focusable, so D-pad keys reach onKeyDown.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * onMarkerDrawn fires on every redraw, after the base class has drawn.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.listener != null) {
            this.listener.onMarkerDrawn();
        }
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && this.listener != null) {
            this.listener.onFocusGained(this);
        }
        // The listener hears of the gained focus before the base class handles the change.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Integer division then square root: a count of 1 gives sqrt(1) = 1, 6 gives sqrt(4) = 2,
        // and 16 gives sqrt(9) = 3.
        this.keyPressCount++;
        // Step grows with how long the key is held
        int step = (int) Math.sqrt((this.keyPressCount / 2) + 1);
        if (this.listener != null) {
            switch (keyCode) {
                // Left and right pass the step and centre selects. Any other key, or a missing
                // listener, falls through to the base class.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.listener.onLeft(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.listener.onRight(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    this.listener.onSelect(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key up resets the count, so the next press starts again at step 1.
        this.keyPressCount = 0;
        if (this.listener != null) {
            this.listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every touch event is consumed. requestFocus on down also leads to onFocusGained through
     * onFocusChanged when focus moves here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // getRawX is in screen coordinates, not relative to this view.
                this.listener.onTouchDown(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                this.listener.onTouchUp(this);
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onDrag(this, event.getRawX());
                break;
            default:
                break;
        }
        return true;
    }
}
