/*
 * Checks the done button and the share screen. Done saves the framed composition as a PNG in
 * PIPMagazine under external storage and adds a media row for it. It then starts ShareActivity
 * with request 25 and the file's URI. The share screen shows that file and sends it through a
 * chooser. One test fills the folder with 1000 files first, to see that saving adds a file instead
 * of overwriting one.
 */
package com.dalladex.pipmagazine;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

    private DoOperations editor;

    @Before
    public void openEditor() throws Exception {
        editor = EditorLauncher.openEditorOnPicture();
    }

    @Test
    public void doneSavesFramedPictureAndStartsShareScreen() {
        // frame_2 is picked so the pixel checks below run against a known frame edge.
        editor.findViewById(R.id.imgButton2).performClick();
        editor.findViewById(R.id.done).performClick();

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(25, started.requestCode);
        // The extra is a file URI string, so its path names the saved file directly.
        File saved = new File(Uri.parse(started.intent.getStringExtra("imageToShare-uri")).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPMagazine"), saved.getParentFile());

        View root = editor.findViewById(R.id.rootRelative);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG has the same width and height as the whole root view.
        assertEquals(root.getWidth(), png.getWidth());
        assertEquals(root.getHeight(), png.getHeight());
        // Pixel (100, 75) is inside the red 200x150 background. The next check expects white where
        // the view is see-through, so transparent areas are saved as white.
        assertEquals(Color.RED, png.getPixel(100, 75));
        // Right of frame_2's outer edge and below the 200x150 background, the root is transparent
        assertEquals(Color.WHITE, png.getPixel(315, 300));

        Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null);
        // The newest row, last in the cursor, must be the one for the saved file.
        assertTrue(row.moveToLast());
        assertEquals(saved.getAbsolutePath(), row.getString(0));
        assertEquals("image/png", row.getString(1));
    }

    @Test
    public void saveKeepsEveryEarlierPicture() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PIPMagazine");
        // mkdirs succeeding means the folder is new, so it holds only the files made below.
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 1000; i++) {
            assertTrue(new File(dir, "PIPMagazine_" + i + ".png").createNewFile());
        }

        editor.findViewById(R.id.done).performClick();

        // 1000 existing files plus one means the save added a file and replaced none of
        // PIPMagazine_0.png to PIPMagazine_999.png.
        assertEquals(1001, dir.list().length);
    }

    @Test
    public void shareScreenShowsSavedPictureAndSendsIt() {
        editor.findViewById(R.id.done).performClick();
        Intent toShare = shadowOf(editor).getNextStartedActivityForResult().intent;

        // Built from the exact intent the editor started, carrying the same string extra.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.sharedImage)).getDrawable()).getBitmap();
        // The preview's width matches the root view, showing it loaded the saved file.
        assertEquals(editor.findViewById(R.id.rootRelative).getWidth(), shown.getWidth());

        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser puts the send intent in EXTRA_INTENT, so it is taken out here.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream extra must be the same URI the editor passed, parsed back from its string.
        assertEquals(Uri.parse(toShare.getStringExtra("imageToShare-uri")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
