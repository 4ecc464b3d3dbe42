/*
 * Checks the round trip through the photo editor activity, FeatherActivity. Editor-mode buttons
 * start it with request 23 for the foreground or 24 for the background, on a content URI of the
 * current picture. Its answer is drawn back into the top or bottom view. Cancelled or empty
 * answers change nothing. When the media provider refuses writes, no photo editor is started at
 * all, which FullStorageProvider sets up by failing every write-mode open.
 */
package com.dalladex.pipmagazine;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileNotFoundException;

import static com.dalladex.pipmagazine.EditorLauncher.shownBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    private DoOperations editor;

    @Before
    public void openEditor() throws Exception {
        editor = EditorLauncher.openEditorOnPicture();
    }

    /** Opens the change-pictures panel in editor mode and presses one of its buttons. */
    private ShadowActivity.IntentForResult openPhotoEditor(int buttonId) {
        editor.findViewById(R.id.AviForeandBack_img).performClick();
        editor.findViewById(buttonId).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void foregroundEditedInPhotoEditorIsRedrawn() {
        Bitmap foregroundBefore = editor.foregroundBitmap;
        Bitmap shownBefore = shownBitmap(editor, R.id.top);

        ShadowActivity.IntentForResult started = openPhotoEditor(R.id.ForeandAviImg);
        assertEquals(23, started.requestCode);
        // A content URI means the picture was stored through the media provider before the photo
        // editor was started.
        assertEquals(ContentResolver.SCHEME_CONTENT, started.intent.getData().getScheme());
        EditorLauncher.answerFromPhotoEditor(editor, started);

        Bitmap foreground = shownBitmap(editor, R.id.top);
        assertNotSame(shownBefore, foreground);
        // Allows channel values just under 255, since the picture passes through the photo editor
        // before coming back.
        assertTrue(Color.red(foreground.getPixel(150, 200)) > 240);
        assertEquals(Color.TRANSPARENT, foreground.getPixel(0, 0));
        // The field keeps the original bitmap; only the shown one is replaced.
        assertSame(foregroundBefore, editor.foregroundBitmap);
    }

    @Test
    public void backgroundEditedInPhotoEditorIsShown() {
        ShadowActivity.IntentForResult started = openPhotoEditor(R.id.BackandAviImg);
        assertEquals(24, started.requestCode);
        EditorLauncher.answerFromPhotoEditor(editor, started);

        Bitmap background = shownBitmap(editor, R.id.bottom);
        // The shown background is a new bitmap decoded from the answer, while backgroundBitmap
        // still holds the earlier one.
        assertNotSame(editor.backgroundBitmap, background);
        assertEquals(200, background.getWidth());
        assertTrue(Color.red(background.getPixel(100, 75)) > 240);
    }

    @Test
    public void cancelledOrEmptyEditorAnswerChangesNothing() {
        Bitmap foreground = shownBitmap(editor, R.id.top);
        Bitmap background = shownBitmap(editor, R.id.bottom);

        ShadowActivity.IntentForResult started = openPhotoEditor(R.id.ForeandAviImg);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        started = openPhotoEditor(R.id.BackandAviImg);
        // RESULT_OK with null data must be ignored just like a cancel.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertSame(foreground, shownBitmap(editor, R.id.top));
        assertSame(background, shownBitmap(editor, R.id.bottom));
    }

    /** The media provider of a phone whose storage takes no more writes. */
    public static class FullStorageProvider extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any mode with "w", such as "w" or "rw", fails as a full disk would; reads still go
            // to the parent provider.
            if (mode.contains("w")) {
                throw new FileNotFoundException("No space left on device");
            }
            return super.openFile(uri, mode);
        }
    }

    @Test
    public void pictureThatCannotBeStoredOpensNoPhotoEditor() {
        Robolectric.setupContentProvider(FullStorageProvider.class, "media");
        // Empties the queue so that a null below can only mean the button started nothing.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // Drops the storage permission requests made at start
        }

        assertNull(openPhotoEditor(R.id.ForeandAviImg));
        assertNull(openPhotoEditor(R.id.BackandAviImg));
    }
}
