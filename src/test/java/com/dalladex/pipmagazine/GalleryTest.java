/*
 * Checks how the editor answers gallery picks. A picked foreground is cut through the mask of the
 * current frame, and a picked background is shown as decoded. A stored orientation rotates the
 * bitmap, and large pictures are decoded at a reduced size. A cancelled pick leaves both views
 * untouched. Each pick opens the change-pictures panel in gallery mode, presses ForeandAviImg or
 * BackandAviImg, and answers the started request with a content URI from addToGallery.
 */
package com.dalladex.pipmagazine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalladex.pipmagazine.EditorLauncher.shownBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private DoOperations editor;

    @Before
    public void openEditor() throws Exception {
        editor = EditorLauncher.openEditorOnPicture();
    }

    /** Opens the change-pictures panel in gallery mode, presses one of its buttons and answers as the gallery. */
    private void pickFromGallery(int buttonId, int resultCode, Uri picture) {
        editor.findViewById(R.id.ForeandBack_img).performClick();
        editor.findViewById(buttonId).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Answering on the started intent keeps the editor's own request code, which is how it
        // tells a foreground pick from a background one.
        shadowOf(editor).receiveResult(pick, resultCode, new Intent().setData(picture));
    }

    private static Uri galleryPicture(String name, int width, int height, int color, int orientation)
            throws Exception {
        return EditorLauncher.addToGallery(
                EditorLauncher.writePicture(name, width, height, Bitmap.CompressFormat.PNG, color),
                "image/png", orientation);
    }

    @Test
    public void foregroundFromGalleryIsRedrawnWithChosenMask() throws Exception {
        // Frame 7 is picked first, so the new foreground must be cut with mask 7 and not the
        // default mask 1.
        editor.findViewById(R.id.imgButton7).performClick();

        pickFromGallery(R.id.ForeandAviImg, Activity.RESULT_OK, galleryPicture("new.png", 90, 120, Color.GREEN, 0));

        Bitmap foreground = shownBitmap(editor, R.id.top);
        assertEquals(Color.GREEN, foreground.getPixel(150, 200));
        assertEquals(Color.TRANSPARENT, foreground.getPixel(40, 200));
        // aviForegroundBitmap keeps the picked picture uncut at its own 90x120 size, while the
        // shown bitmap is the masked one.
        assertEquals(90, editor.aviForegroundBitmap.getWidth());
        assertEquals(Color.GREEN, editor.aviForegroundBitmap.getPixel(45, 60));
    }

    @Test
    public void backgroundFromGalleryIsShown() throws Exception {
        pickFromGallery(R.id.BackandAviImg, Activity.RESULT_OK, galleryPicture("new.png", 90, 120, Color.BLUE, 0));

        Bitmap background = shownBitmap(editor, R.id.bottom);
        assertEquals(90, background.getWidth());
        assertEquals(Color.BLUE, background.getPixel(45, 60));
    }

    @Test
    public void galleryPictureIsRotatedAndDownSampled() throws Exception {
        // A stored orientation of 90 turns the picture: width and height swap
        pickFromGallery(R.id.BackandAviImg, Activity.RESULT_OK, galleryPicture("turned.png", 60, 40, Color.BLUE, 90));
        assertEquals(40, editor.backgroundBitmap.getWidth());
        assertEquals(60, editor.backgroundBitmap.getHeight());

        // 700 / 320 screen pixels is 2.19, so every second pixel is decoded
        pickFromGallery(R.id.BackandAviImg, Activity.RESULT_OK, galleryPicture("wide.png", 700, 500, Color.BLUE, 0));
        // Both sides are halved, 700 to 350 and 500 to 250, so the aspect ratio is unchanged.
        assertEquals(350, editor.backgroundBitmap.getWidth());
        assertEquals(250, editor.backgroundBitmap.getHeight());
    }

    @Test
    public void cancelledPickChangesNothing() throws Exception {
        Bitmap background = shownBitmap(editor, R.id.bottom);
        Bitmap foreground = shownBitmap(editor, R.id.top);

        // The data still carries a valid URI, so only the cancelled result code keeps the pick
        // from being used.
        pickFromGallery(R.id.BackandAviImg, Activity.RESULT_CANCELED, galleryPicture("new.png", 90, 120, Color.BLUE, 0));
        pickFromGallery(R.id.ForeandAviImg, Activity.RESULT_CANCELED, galleryPicture("new.png", 90, 120, Color.BLUE, 0));

        // assertSame checks that the very same bitmap objects are still shown, not just equal
        // pixels.
        assertSame(background, shownBitmap(editor, R.id.bottom));
        assertSame(foreground, shownBitmap(editor, R.id.top));
    }
}
