/*
 * Runs the app under Robolectric from the command line rather than as a check. It calls
 * EditorLauncher.setUpHost, opens DoOperations on a gallery row built from the picture, and then
 * handles each name in -Dpress in three steps: it clicks the matching view, answers every activity
 * that click started for a result, and idles the main looper. Answering a request can start
 * another one, so each click empties the queue before the next. At the end the editor's decor view
 * is drawn into a bitmap and saved as a PNG.
 */
package com.dalladex.pipmagazine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.aviary.android.feather.sdk.FeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app from its launcher, answers the gallery with the
 * picture file given as -Dpicture (and -Dorientation), presses the editor's buttons named in
 * -Dpress, answering a gallery request with -Danswer and running the photo editor, and writes a
 * PNG of the editor's window. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        EditorLauncher.setUpHost();
        // If -Dpicture is missing, new File(null) throws NullPointerException; -Dorientation
        // defaults to 0 and must parse as an int.
        DoOperations editor = EditorLauncher.openEditor(galleryRow(System.getProperty("picture"),
                Integer.parseInt(System.getProperty("orientation", "0"))));

        // Splitting an empty string gives one empty name, and "a,,b" gives an empty name in the
        // middle; the check below skips both.
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // Each name is looked up as an id resource in the app's package; getIdentifier gives 0
            // for a name it does not know.
            editor.findViewById(editor.getResources().getIdentifier(name, "id", editor.getPackageName())).performClick();
            ShadowActivity.IntentForResult started;
            // Each call removes the request it returns, and an answer may start a new one, so the
            // loop runs until nothing started by this click is left unanswered.
            while ((started = shadowOf(editor).getNextStartedActivityForResult()) != null) {
                System.out.println("Started " + started.intent + " " + started.intent.getExtras()
                        + " for request " + started.requestCode);
                answer(editor, started);
            }
            // Runnables posted to the main looper, such as the ones the ad stubs' loadAd posts,
            // run here before the next press.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View window = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Defaults to target/editor.png, resolved against the working directory; made absolute so
        // the printed path is complete.
        File shot = new File(System.getProperty("screenshot", "target/editor.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(shot)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Editor window: " + shot);
    }

    private static android.net.Uri galleryRow(String path, int orientation) {
        File picture = new File(path);
        // Only a name ending in .png, in any case, counts as PNG; any other file, such as a.webp,
        // is given image/jpeg.
        String mimeType = picture.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        return EditorLauncher.addToGallery(picture, mimeType, orientation);
    }

    /** Plays the gallery and the photo editor's host for a request the editor made. */
    private static void answer(DoOperations editor, ShadowActivity.IntentForResult started) {
        // A pick is answered only when -Danswer is set, with a new gallery row at orientation 0;
        // otherwise the request stays unanswered.
        if (Intent.ACTION_PICK.equals(started.intent.getAction()) && System.getProperty("answer") != null) {
            shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().setData(galleryRow(System.getProperty("answer"), 0)));
        } else if (new ComponentName(editor, FeatherActivity.class).equals(started.intent.getComponent())) {
            EditorLauncher.answerFromPhotoEditor(editor, started);
        }
    }
}
