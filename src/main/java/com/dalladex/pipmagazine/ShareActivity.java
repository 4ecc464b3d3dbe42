/*
 * Shows a saved picture and offers it to other apps. The file URI arrives as the string extra
 * "imageToShare-uri" and is parsed once into imageToShareUri. The preview and the share button
 * both use that same field.
 */
package com.dalladex.pipmagazine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class ShareActivity extends AppCompatActivity {

    Uri imageToShareUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // DoOperations passes the saved PNG's file URI
        imageToShareUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView sharedImageView = findViewById(R.id.sharedImage);
        sharedImageView.setImageURI(imageToShareUri);

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type is fixed to PNG because SaveAndShareTest expects the editor to save PNG
                // files.
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, imageToShareUri);
                // createChooser makes the system show the app picker every time, titled by the
                // share string resource, instead of reusing a default app.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
