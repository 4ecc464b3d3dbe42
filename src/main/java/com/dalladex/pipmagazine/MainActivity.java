/*
 * Asks the gallery for a picture as soon as it is created and, when one comes back, opens
 * DoOperations with that picture's URI as the string extra "image_Uri"; it sets no layout of its
 * own.
 */
package com.dalladex.pipmagazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static final int RESULT_LOAD_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user picks the picture to frame from the gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Intent editor = new Intent(MainActivity.this, DoOperations.class);
            editor.putExtra("image_Uri", data.getData().toString());
            startActivity(editor);
        }
        // Runs on every answer, including a cancel or an unknown request code, so this screen
        // never stays in the back stack behind the editor.
        finish();
    }
}
