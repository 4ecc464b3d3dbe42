/*
 * Turns touch events on an ImageView into its image matrix: one finger pans, and a second finger
 * scales about the point midway between the two. At the start of each gesture savedMatrix takes a
 * snapshot. Every MOVE rebuilds matrix from that snapshot plus the whole offset or scale since
 * then, so small errors do not add up over many events.
 */
package com.dalladex.pipmagazine;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the picture of an ImageView (scale type matrix) with one finger and zooms it with two.
 */
public class Touch implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDistance;
    private int mode = NONE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the view's current matrix keeps earlier moves, even when that
                // matrix was set somewhere other than this listener.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && oldDistance > 0) {
                    // The ratio of current to starting finger spread: fingers 100 px apart that
                    // spread to 150 px give 1.5.
                    float scale = spacing(event) / oldDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so a finger left on the screen does nothing
            // until a new DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        view.setImageMatrix(matrix);
        // Consuming every event is what keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
