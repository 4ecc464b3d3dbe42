// Host stand-in: Robolectric's own shadow of MediaStore.Images.Media.getBitmap returns a blank
// 100x100 bitmap whatever the URI. This one decodes the URI's stream, as the phone does.
// Registered in robolectric.properties.
package com.dalladex.pipmagazine;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaGetBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
