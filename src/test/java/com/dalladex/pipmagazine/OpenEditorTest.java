/*
 * Checks the editor's state right after the start path. The picture fills the background at its
 * own size, and the foreground is the same picture cut through the first frame's mask with frame_1
 * shown. The root view is sized from the screen width at an 800:600 ratio, the title uses a custom
 * typeface, and read storage is requested. A second test feeds a picture whose stored type is
 * neither PNG nor JPEG.
 */
package com.dalladex.pipmagazine;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.dalladex.pipmagazine.EditorLauncher.shownBitmap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenEditorTest {

    @Test
    public void launcherOpensEditorOnPickedPicture() throws Exception {
        DoOperations editor = EditorLauncher.openEditorOnPicture();

        Bitmap background = shownBitmap(editor, R.id.bottom);
        assertEquals(200, background.getWidth());
        assertEquals(150, background.getHeight());
        assertEquals(Color.RED, background.getPixel(100, 75));

        Bitmap foreground = shownBitmap(editor, R.id.top);
        assertEquals(Color.RED, foreground.getPixel(150, 200));
        // Corner (0, 0) lies outside the mask's window, so the foreground is transparent there
        // while (150, 200) shows red.
        assertEquals(Color.TRANSPARENT, foreground.getPixel(0, 0));
        Bitmap frame1 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_1);
        assertTrue(shownBitmap(editor, R.id.Frame).sameAs(frame1));

        ViewGroup.LayoutParams root = editor.findViewById(R.id.rootRelative).getLayoutParams();
        assertEquals(320, root.width);
        // 320 is the screen width here, and 320 * 800 / 600 is 426 in integer arithmetic.
        assertEquals(320 * 800 / 600, root.height);
        Typeface title = ((TextView) editor.findViewById(R.id.pipeditor)).getTypeface();
        // Any typeface other than the default shows a font was applied to the title.
        assertNotEquals(Typeface.DEFAULT, title);

        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void pictureNeitherPngNorJpegIsDecodedFromItsStream() throws Exception {
        EditorLauncher.setUpHost();
        // The file holds PNG bytes but its row says image/webp, so the editor takes its path for
        // other types and must still read the picture from the content stream.
        File picture = EditorLauncher.writePicture("picture.webp", 120, 90, Bitmap.CompressFormat.PNG, Color.GREEN);
        DoOperations editor = EditorLauncher.openEditor(EditorLauncher.addToGallery(picture, "image/webp", 0));

        Bitmap background = shownBitmap(editor, R.id.bottom);
        assertEquals(120, background.getWidth());
        assertEquals(Color.GREEN, background.getPixel(60, 45));
    }
}
