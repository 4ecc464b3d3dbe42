/*
 * Checks the editor's touch handling by opening DoOperations through EditorLauncher, building
 * MotionEvents by hand and reading back the nine values of the background ImageView's image
 * matrix. Two tests send events straight to that view. The third sends them to the activity's
 * onTouchEvent and checks that a pinch there also scales the background.
 */
package com.dalladex.pipmagazine;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    private DoOperations editor;
    private ImageView background;

    @Before
    public void openEditor() throws Exception {
        editor = EditorLauncher.openEditorOnPicture();
        background = editor.findViewById(R.id.bottom);
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Integer division pairs the values: four values give two pointers, and an odd last value
        // is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so a finger keeps the same id from one
            // event to the next.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0 and both
        // precisions are 1; only the action and the pointers vary.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private float[] matrixValues() {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row, and the tests read it through the Matrix.M*
        // indices.
        background.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragMovesBackground() {
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));

        // The finger moved by (30, 20), and the test expects exactly that as the whole
        // translation, with the scale left at 1.
        float[] values = matrixValues();
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void pinchZoomsBackgroundAboutFingersMidpoint() {
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // ACTION_POINTER_DOWN with 1 in the pointer-index bits says that the second finger, at
        // (200, 100), went down.
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        background.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));

        // The spacing doubles from 100 to 200 about the midpoint (150, 100), which must stay
        // fixed: at scale 2 that needs 150 - 2*150 = -150 and 100 - 2*100 = -100 as the
        // translations.
        float[] values = matrixValues();
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
        assertEquals(-150f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-100f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void pinchOnScreenCompoundsBackgroundZoom() {
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // These events go to the activity, not the view; the fingers spread from 200 apart to 300,
        // 450 and 675 while their midpoint stays at (200, 200).
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        editor.onTouchEvent(touch(pointerDown, 100, 200, 300, 200));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 350, 200));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -25, 200, 425, 200));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -137.5f, 200, 537.5f, 200));

        assertEquals(2.25f, matrixValues()[Matrix.MSCALE_X], 0.01f);
    }
}
