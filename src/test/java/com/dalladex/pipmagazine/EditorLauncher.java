/*
 * Drives the app's real start path in tests. It registers MediaStoreProvider under the "media"
 * authority and writes one-colour pictures into the cache directory. It adds those pictures as
 * gallery rows, then starts MainActivity, answers its pick request with the row's content URI, and
 * builds DoOperations from the intent MainActivity started. Calls need the order setUpHost,
 * writePicture, addToGallery, openEditor, which openEditorOnPicture follows. The ad statics are
 * cleared because they are static and would otherwise carry an ad from one test into the next.
 */
package com.dalladex.pipmagazine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.aviary.android.feather.sdk.FeatherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does, with the host's media provider and gallery played here. */
final class EditorLauncher {

    private EditorLauncher() {
    }

    /** Installs the media stand-in and forgets the ads of an earlier run. */
    static void setUpHost() {
        // From here on, content URIs under the media authority, such as EXTERNAL_CONTENT_URI,
        // resolve to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MyApplicationClass.interstitialAd_facebook = null;
        MyApplicationClass.interstitialAd_admob = null;
    }

    /** Adds the gallery's row for a picture file and returns its content URI. */
    static Uri addToGallery(File picture, String mimeType, int orientation) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        row.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // The orientation column is what GalleryTest relies on to see a stored picture turned.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Opens the launcher, answers its gallery request with the picture and opens the editor it starts. */
    static DoOperations openEditor(Uri picture) {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // MainActivity starts the pick in onCreate, so setup() has already queued it.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The editor is built from the very intent MainActivity started, so it gets the
        // "image_Uri" extra exactly as the app sets it.
        DoOperations editor = Robolectric.buildActivity(DoOperations.class, shadow.getNextStartedActivity())
                .setup().get();
        // Runs whatever was posted to the main thread during setup before the editor is handed to
        // the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Plays the host: runs the photo editor on the intent the editor started and hands its answer back. */
    static void answerFromPhotoEditor(DoOperations editor, ShadowActivity.IntentForResult started) {
        ShadowActivity photoEditor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, started.intent)
                .setup().get());
        // Answers on the intent the editor started, so the request code it chose comes back with
        // the photo editor's result code and data.
        shadowOf(editor).receiveResult(started.intent, photoEditor.getResultCode(), photoEditor.getResultIntent());
    }

    /** Writes a picture of one colour. */
    static File writePicture(String name, int width, int height, Bitmap.CompressFormat format, int color)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so pixels read back as exactly the
            // colour written; other formats may not.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Opens the editor as the start command does, on a red 200x150 PNG. */
    static DoOperations openEditorOnPicture() throws IOException {
        setUpHost();
        File picture = writePicture("picture.png", 200, 150, Bitmap.CompressFormat.PNG, Color.RED);
        return openEditor(addToGallery(picture, "image/png", 0));
    }

    /** The bitmap an ImageView of the activity shows. */
    static Bitmap shownBitmap(Activity activity, int viewId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
    }
}
