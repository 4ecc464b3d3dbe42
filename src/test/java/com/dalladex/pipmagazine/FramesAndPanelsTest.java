package com.dalladex.pipmagazine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.aviary.android.feather.sdk.FeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.dalladex.pipmagazine.EditorLauncher.shownBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramesAndPanelsTest {

    private DoOperations editor;

    @Before
    public void openEditor() throws Exception {
        editor = EditorLauncher.openEditorOnPicture();
    }

    @Test
    public void frameButtonShowsFrameAndCutsForegroundWithItsMask() {
        editor.findViewById(R.id.imgButton0).performClick();
        editor.findViewById(R.id.ForeandBack_img).performClick();

        editor.findViewById(R.id.imgButton7).performClick();

        Bitmap frame7 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_7);
        // Both panels were opened first so the assertions below can check that picking a frame
        // hides them again.
        assertTrue(shownBitmap(editor, R.id.Frame).sameAs(frame7));
        Bitmap mask7 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_mask_7);
        Bitmap foreground = shownBitmap(editor, R.id.top);
        // frame_mask_7's window starts 58 px in from the left, frame_mask_1's at 34
        assertEquals(Color.TRANSPARENT, mask7.getPixel(40, 200));
        // Column 40 lies between the two windows' starts, so it is transparent under mask 7 but
        // would be red under mask 1. Checking the mask first ties the result to the resource.
        assertEquals(Color.TRANSPARENT, foreground.getPixel(40, 200));
        // Column 150 is inside the window, where the red picture shows through.
        assertEquals(Color.RED, foreground.getPixel(150, 200));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.galleryEdit).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.changeImages).getVisibility());
    }

    @Test
    public void clickFromAnotherViewClearsFrameAndKeepsMask() {
        editor.findViewById(R.id.imgButton7).performClick();

        // A fresh View has no id, so it matches none of the editor's buttons; the test expects
        // such a click to clear the frame.
        editor.onClick(new View(editor));

        assertNull(shownBitmap(editor, R.id.Frame));
        // Pixel (40, 200) stays transparent, so the foreground was not cut again with the default
        // mask.
        assertEquals(Color.TRANSPARENT, shownBitmap(editor, R.id.top).getPixel(40, 200));
    }

    @Test
    public void framesButtonTogglesFramesPanel() {
        View panel = editor.findViewById(R.id.galleryEdit);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        editor.findViewById(R.id.imgButton0).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        editor.findViewById(R.id.imgButton0).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void changePicturesPanelBindsGalleryOrPhotoEditor() {
        View panel = editor.findViewById(R.id.changeImages);
        ShadowActivity shadow = shadowOf(editor);

        editor.findViewById(R.id.ForeandBack_img).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        editor.findViewById(R.id.ForeandAviImg).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // The test expects 21 as the request code for a foreground gallery pick; GalleryTest
        // answers it on the same intent.
        assertEquals(21, gallery.requestCode);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        editor.findViewById(R.id.AviForeandBack_img).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        editor.findViewById(R.id.BackandAviImg).performClick();
        ShadowActivity.IntentForResult photoEditor = shadow.getNextStartedActivityForResult();
        // Opened from AviForeandBack_img, the same panel's BackandAviImg button starts the photo
        // editor with request 24 instead of the gallery.
        assertEquals(FeatherActivity.class.getName(), photoEditor.intent.getComponent().getClassName());
        assertEquals(24, photoEditor.requestCode);

        editor.findViewById(R.id.ForeandBack_img).performClick();
        editor.findViewById(R.id.touchToback).performClick();
        // touchToback closes the panel that ForeandBack_img opened.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
