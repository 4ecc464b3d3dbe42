/*
 * Builds a picture-in-picture photo screen: one image is shown as the background, a blurred and
 * masked copy of an image is shown in front of it, and a decorative frame is drawn on top.
 * onCreate loads the image named by the "image_Uri" extra through checkImageRotation and
 * scaleImage and seeds three bitmaps from it; updateForegroundImage chains blurSelectedImage,
 * cropImage and maskImage, and each frame button swaps both the top frame and the mask before
 * rendering again. Replacement images come back through onActivityResult from the gallery picker
 * or the Aviary editor, told apart by four request codes. Interstitial ads from two networks are
 * kept in static holders on MyApplicationClass and shown through a local broadcast once one has
 * loaded. saveImage draws the root layout into a PNG in external storage and then opens
 * ShareActivity with its URI.
 */
package com.dalladex.pipmagazine;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as the click listener for the 24 frame buttons, told apart by view id in onClick, and as a
 * touch listener whose method consumes every event it receives.
 */
public class DoOperations extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request code for ShareActivity; onActivityResult has no branch for it, so the share result
     * is ignored.
     */
    private static final int Save_OnResume = 25;
    /**
     * Set by loadAdmobFullScreenAd and shown by the back button once loaded; the same object is
     * also stored in MyApplicationClass.
     */
    InterstitialAd admobInterstitialAd;
    /**
     * foregroundBitmap stays sharp and unmasked, and every render starts from it;
     * aviForegroundBitmap is a separate copy that is sent to the editor; foregroundMaskBitmap is
     * the current frame's mask and stays null until a frame is picked or a gallery foreground
     * arrives.
     */
    Bitmap backgroundBitmap, foregroundBitmap, aviForegroundBitmap, foregroundMaskBitmap;
    /**
     * This is used to check whether the ad has already been shown.
     */
    boolean adShown = false;
    /**
     * Request codes that onActivityResult uses to tell which screen returned: 21 is the gallery
     * pick for the foreground, 22 the gallery pick for the background, 23 the editor for the
     * foreground and 24 the editor for the background.
     */
    private static final int RESULT_Background_LOAD_IMAGE = 22;
    private static final int RESULT_Foreground_LOAD_IMAGE = 21;
    private static final int RESULT_Foreground_Aviary_LOAD_IMAGE = 23;
    private static final int RESULT_Background_Aviary_LOAD_IMAGE = 24;
    /**
     * originalBitmap is a full-size decode of the incoming image, used when the scaled decode
     * gives null; screenShotBitmap holds the last captured layout.
     */
    Bitmap originalBitmap, screenShotBitmap;
    /**
     * scaleImage reads sourceImageUri through checkImageRotation, so it must point at the wanted
     * image before that call; savedImageUri is the file URI of the last saved PNG.
     */
    Uri sourceImageUri, savedImageUri;
    String imageUriString;
    RelativeLayout changeImagesLayout, galleryEditLayout;
    ImageView backgroundImageView, topImageView, foregroundImageView;
    ImageButton foreAndBackButton, aviForeAndBackButton, foreAndAviButton, backAndAviButton, chooseBackButton, doneButton, touchToBackButton, frameButton1, frameButton2, frameButton3, frameButton4, frameButton5, frameButton6, frameButton7, frameButton8, frameButton9, frameButton10, frameButton11, frameButton12, frameButton13, frameButton14, frameButton15, frameButton16, frameButton17, frameButton18, frameButton19, frameButton20, frameButton21, frameButton22, frameButton23, frameButton24, toggleEditButton;

    /**
     * Both flags start true and the shown code never changes them, so opening either panel always
     * rewires the shared buttons.
     */
    Boolean isForegroundGalleryMode = true;
    Boolean isForegroundAviaryMode = true;

    /**
     * Reused by ScaleListener, which overwrites it with the current scale on every pinch step.
     */
    Matrix scaleMatrix;
    ScaleGestureDetector scaleGestureDetector;

    /**
     * Static, so it keeps its value across instances; onCreate sets it to the display width, and
     * scaleImage treats it as the longest side allowed before downsampling.
     */
    static int screenWidth;

    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * Requests the permission on Android M and later.
     *
     * @return whether the permission is already granted
     */
    private boolean checkPermissionWriteExtStorage(int requestCode) {
        // Below Android M the permission is granted at install, so the method returns true; on M
        // and later it returns true only when already granted, and otherwise starts the request
        // and returns false, with the answer arriving later in onRequestPermissionsResult under
        // requestCode.
        boolean permission_granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                permission_granted = true;
            }
        } else {
            permission_granted = true;
        }
        return permission_granted;
    }

    /**
     * Same flow as the write check, for read access; onRequestPermissionsResult has no case for
     * this request code, so a denial here shows no message.
     */
    private boolean checkPermissionReadExtStorage(int requestCode) {
        boolean permission_granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            } else {
                permission_granted = true;
            }
        } else {
            permission_granted = true;
        }
        return permission_granted;
    }

    // Reads the stored rotation of the image
    private int getOrientation(DoOperations context, Uri photoUri) {
        // Asks the media provider for the orientation column of the URI; a result that is not
        // exactly one row gives -1, which scaleImage treats as no rotation.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Decodes an image shrunk to fit screenWidth and turned upright, then re-encodes and decodes
     * it again; the stream is opened twice because the first pass only reads the size.
     */
    private Bitmap scaleImage(DoOperations context, Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth = 0;
        int rotatedHeight = 0;
        int rotation = getOrientation(context, photoUri);

        // For a 90 or 270 degree rotation the stored width and height swap, so the size check
        // below measures the picture as it will be displayed.
        if (rotation == 270 || rotation == 90) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        // Downsample when either side exceeds screenWidth. Example: screenWidth 1080 and a
        // 4000x3000 picture give ratios 3.70 and 2.78, so inSampleSize becomes 3; the decoder
        // rounds that down to a power of two and decodes at half size, 2000x1500.
        if (rotatedWidth > screenWidth || rotatedHeight > screenWidth) {
            float widthRatio = ((float) rotatedWidth) / ((float) screenWidth);
            float heightRatio = ((float) rotatedHeight) / ((float) screenWidth);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The cast truncates, so any largest ratio below 2 gives 1 and the picture is decoded
            // at full size.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        // Both -1 from getOrientation and 0 skip this step; a positive angle rotates the decoded
        // pixels with filtering.
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        // The bitmap is re-encoded at quality 100 in the source's own format and decoded back; a
        // type other than PNG or JPEG writes nothing, so decodeByteArray gets an empty array and
        // the method returns null.
        String type = context.getContentResolver().getType(photoUri);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (type.equals("image/png")) {
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } else if (type.equals("image/jpg") || type.equals("image/jpeg")) {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        byte[] byteArray = stream.toByteArray();
        stream.close();

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public void showBackDialog() {

        // The dialog confirms leaving the screen: Yes finishes the activity, No only closes the
        // dialog.
        final Dialog dialog = new Dialog(this, R.style.Theme_IAPTheme);
        dialog.setContentView(R.layout.dialogbox_back);

        Button Button_yes = dialog.findViewById(R.id.dialogButtonyes);
        Button Button_no = dialog.findViewById(R.id.dialogButton_no);

        Button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        Button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Uses buttons that dosetup looks up, so onCreate calls dosetup before adsetup, which calls
     * this method.
     */
    public void setupChangeImages() {
        changeImagesLayout = findViewById(R.id.changeImages);
        changeImagesLayout.setVisibility(View.INVISIBLE);

        // The two panels share foreAndAviButton and backAndAviButton: opening the panel from this
        // button points them at the gallery pickers, while opening it from aviForeAndBackButton
        // points them at the editor, so they follow whichever panel was opened last.
        foreAndBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                overridePendingTransition(R.anim.slide_in_fromright, R.anim.slide_out_fromright);
                changeImagesLayout.setVisibility(View.VISIBLE);
                if (isForegroundGalleryMode) {
                    foreAndAviButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectImageForForeground(v);
                        }
                    });
                    backAndAviButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectImageForBackground(v);
                        }
                    });
                }

            }
        });

        // Opening the panel from here points the shared buttons at the editor launchers for the
        // foreground and background.
        aviForeAndBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overridePendingTransition(R.anim.slide_in_fromright, R.anim.slide_out_fromright);
                changeImagesLayout.setVisibility(View.VISIBLE);
                if (isForegroundAviaryMode) {
                    foreAndAviButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAviaryForForegroundImage(v);
                        }
                    });
                    backAndAviButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAviaryForBackgroundImage(v);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows an ad if one is already loaded, then registers for the load notification so a load
     * that finishes later can still show one.
     */
    public void adsetup() {
        showFullscreenAd_Share();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver_share,
                new IntentFilter("AdLoadedNotification_share"));

        setupChangeImages();
    }

    /**
     * Receives the ad-loaded notification and shows the full screen ad if none was shown yet
     */
    private BroadcastReceiver mMessageReceiver_share = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ad loaders send this notification with adLoaded true; the receiver is
            // unregistered once an ad has been shown, so later loads, including the reloads after
            // an ad closes, do not show another through here.
            boolean message = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");

            if (message) {
                if (!adShown) {
                    showFullscreenAd_Share();
                }
            }
        }
    };

    /**
     * Blur the image in place with the given radius
     */
    public Bitmap blurSelectedImage(Bitmap bitmap, int radius) {

        // The intrinsic blur runs only on API 17 and later; radius 16, as passed by
        // updateForegroundImage, lies within the intrinsic's accepted range of up to 25. U8_4
        // matches four-channel bitmaps such as ARGB_8888.
        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(
                rs, bitmap, Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            script.setInput(input);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            script.setRadius(radius);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            script.forEach(output);
        }
        // The output overwrites the pixels of the passed bitmap, which must be mutable;
        // updateForegroundImage passes a fresh copy for this reason.
        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

    public Bitmap checkImageRotation(String filename) {
        Bitmap newbitmap = null;
        try {
            ExifInterface exif = new ExifInterface(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scaled decode reads sourceImageUri; filename is used only when scaleImage throws, as
        // a path for a plain full-size decode.
        try {
            newbitmap = scaleImage(this, sourceImageUri);
        } catch (Exception ex) {
            // If filename is not a readable file path, such as the URI string that onCreate
            // passes, this decode returns null.
            newbitmap = BitmapFactory.decodeFile(filename);
        }

        return newbitmap;
    }

    /**
     * crop the given takenbitmap into desired size
     *
     * @param takenBitmap
     * @param newWidth
     * @param newHeight
     * @return the cropped bitmap
     */
    public Bitmap cropImage(Bitmap takenBitmap, int newWidth, int newHeight) {
        // Center-crop: scale to cover the target, then center. Example: a 1000x500 bitmap into
        // 600x800 gives scale max(0.6, 1.6) = 1.6, a 1600x800 draw rectangle, left -500 and top 0,
        // so only the middle 600 columns land in the result.
        final int width = takenBitmap.getWidth();
        final int height = takenBitmap.getHeight();
        final float scale = Math.max((float) newWidth / width, (float) newHeight / height);

        final float scaledWidth = scale * width;
        final float scaledHeight = scale * height;
        final float left = (newWidth - scaledWidth) / 2;
        final float top = (newHeight - scaledHeight) / 2;

        final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The result takes the source's config; the parts of the draw rectangle outside it are
        // clipped away by the canvas.
        final Bitmap croppedBitmap = Bitmap.createBitmap(newWidth, newHeight, takenBitmap.getConfig());
        final Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(takenBitmap, null, targetRect, null);
        return croppedBitmap;
    }

    /**
     * Must run after setContentView because it looks up the views; galleryEditLayout starts hidden
     * until toggleEditButton is pressed.
     */
    public void dosetup() {
        this.chooseBackButton = findViewById(R.id.chooseback);
        this.doneButton = findViewById(R.id.done);
        this.foreAndBackButton = findViewById(R.id.ForeandBack_img);
        this.aviForeAndBackButton = findViewById(R.id.AviForeandBack_img);
        this.foreAndAviButton = findViewById(R.id.ForeandAviImg);
        this.backAndAviButton = findViewById(R.id.BackandAviImg);
        toggleEditButton = findViewById(R.id.imgButton0);
        frameButton1 = findViewById(R.id.imgButton1);
        frameButton2 = findViewById(R.id.imgButton2);
        frameButton3 = findViewById(R.id.imgButton3);
        frameButton4 = findViewById(R.id.imgButton4);
        frameButton5 = findViewById(R.id.imgButton5);
        frameButton6 = findViewById(R.id.imgButton6);
        frameButton7 = findViewById(R.id.imgButton7);
        frameButton8 = findViewById(R.id.imgButton8);
        frameButton9 = findViewById(R.id.imgButton9);
        frameButton10 = findViewById(R.id.imgButton10);
        frameButton11 = findViewById(R.id.imgButton11);
        frameButton12 = findViewById(R.id.imgButton12);
        frameButton13 = findViewById(R.id.imgButton13);
        frameButton14 = findViewById(R.id.imgButton14);
        frameButton15 = findViewById(R.id.imgButton15);
        frameButton16 = findViewById(R.id.imgButton16);
        frameButton17 = findViewById(R.id.imgButton17);
        frameButton18 = findViewById(R.id.imgButton18);
        frameButton19 = findViewById(R.id.imgButton19);
        frameButton20 = findViewById(R.id.imgButton20);
        frameButton21 = findViewById(R.id.imgButton21);
        frameButton22 = findViewById(R.id.imgButton22);
        frameButton23 = findViewById(R.id.imgButton23);
        frameButton24 = findViewById(R.id.imgButton24);
        touchToBackButton = findViewById(R.id.touchToback);
        galleryEditLayout = findViewById(R.id.galleryEdit);
        galleryEditLayout.setVisibility(View.INVISIBLE);

        toggleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles only between VISIBLE and INVISIBLE; a layout set to GONE is left as it
                // is.
                if (galleryEditLayout.getVisibility() == View.VISIBLE) {
                    galleryEditLayout.setVisibility(View.INVISIBLE);
                } else if (galleryEditLayout.getVisibility() == View.INVISIBLE) {
                    galleryEditLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        touchToBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the image-change panel without choosing anything.
                changeImagesLayout.setVisibility(View.INVISIBLE);
            }
        });
        // onCreate later replaces this listener with one that also sets a transition.
        chooseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onBackPressed only opens the confirm dialog, so a loaded interstitial is shown
                // over it.
                onBackPressed();
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                }
            }
        });
        // All 24 frame buttons share the activity's onClick.
        frameButton1.setOnClickListener(this);
        frameButton2.setOnClickListener(this);
        frameButton3.setOnClickListener(this);
        frameButton4.setOnClickListener(this);
        frameButton5.setOnClickListener(this);
        frameButton6.setOnClickListener(this);
        frameButton7.setOnClickListener(this);
        frameButton8.setOnClickListener(this);
        frameButton9.setOnClickListener(this);
        frameButton10.setOnClickListener(this);
        frameButton11.setOnClickListener(this);
        frameButton12.setOnClickListener(this);
        frameButton13.setOnClickListener(this);
        frameButton14.setOnClickListener(this);
        frameButton15.setOnClickListener(this);
        frameButton16.setOnClickListener(this);
        frameButton17.setOnClickListener(this);
        frameButton18.setOnClickListener(this);
        frameButton19.setOnClickListener(this);
        frameButton20.setOnClickListener(this);
        frameButton21.setOnClickListener(this);
        frameButton22.setOnClickListener(this);
        frameButton23.setOnClickListener(this);
        frameButton24.setOnClickListener(this);
    }

    /**
     * Inserts the bitmap into the media store under the title "tempimage" and returns its content
     * URI string, or null if the insert fails; both editor launchers check for that null.
     */
    public String getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "tempimage", null);
    }

    /**
     * Capture the root layout as a bitmap
     *
     * @return the captured bitmap, or null if capturing failed
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            RelativeLayout relative = this
                    .findViewById(R.id.rootRelative);
            // The white background fills any transparent areas, so the captured picture has no
            // see-through pixels.
            relative.setBackgroundColor(Color.WHITE);
            // Uses the last measured size; an unmeasured layout has size zero, createBitmap
            // throws, and the method returns null.
            bitmap = Bitmap.createBitmap(relative.getMeasuredWidth(),
                    relative.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            relative.draw(c);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                    + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Admob Full screen ad
     */
    public void loadAdmobFullScreenAd() {
        // The ad is published to MyApplicationClass at the end of this method, before it has
        // loaded, so showFullscreenAd_Share does not start a second load while this one is
        // pending.
        admobInterstitialAd = new InterstitialAd(DoOperations.this);
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        admobInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();
        admobInterstitialAd.loadAd(adRequest);
        // Closing an ad starts a new load; each completed load republishes the ad and sends the
        // same notification the Facebook loader sends.
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();
                admobInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("Ad loaded admob !!!!!!!!!!!!!!");
                MyApplicationClass.interstitialAd_admob = admobInterstitialAd;
                Intent intent = new Intent("AdLoadedNotification_share");
                intent.putExtra("adLoaded", true);
                LocalBroadcastManager.getInstance(DoOperations.this).sendBroadcast(intent);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        MyApplicationClass.interstitialAd_admob = admobInterstitialAd;
    }

    // Facebook full screen ad
    public void loadFacebookFullScreenAd() {
        // The Facebook interstitial follows the same pattern as the AdMob one: stored in
        // MyApplicationClass at once, reloaded after it is dismissed, and announced with the
        // AdLoadedNotification_share broadcast when loaded.
        final com.facebook.ads.InterstitialAd interstitialad = new com.facebook.ads.InterstitialAd(DoOperations.this, "YOUR_FACEBOOK_PLACEMENT_ID");
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        interstitialad.loadAd();
        interstitialad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                System.out.println("Dismissed  ^^^^^^^^^^^^^^^");
                interstitialad.loadAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                System.out.println("ad loaded^^^^^^^^^^^^^^^");

                MyApplicationClass.interstitialAd_facebook = interstitialad;
                Intent intent = new Intent("AdLoadedNotification_share");
                intent.putExtra("adLoaded", true);
                LocalBroadcastManager.getInstance(DoOperations.this).sendBroadcast(intent);


            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        MyApplicationClass.interstitialAd_facebook = interstitialad;

    }

    /**
     * Scales the picture to the mask's size, then draws the mask with DST_IN, which keeps each
     * picture pixel at the mask's alpha there: opaque mask areas show the picture and transparent
     * ones leave the result clear.
     */
    public Bitmap maskImage(Bitmap foregroundBitmap, Bitmap foregroundMaskBitmap) {
        foregroundBitmap = Bitmap.createScaledBitmap(foregroundBitmap,
                foregroundMaskBitmap.getWidth(), foregroundMaskBitmap.getHeight(),
                true);
        Bitmap result = Bitmap.createBitmap(foregroundMaskBitmap.getWidth(),
                foregroundMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(foregroundBitmap, 0, 0, null);
        mCanvas.drawBitmap(foregroundMaskBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("################");
        // Gallery result for the foreground: the DATA column of the picked URI gives a file path
        // that checkImageRotation uses only as its fallback, while sourceImageUri feeds the scaled
        // decode.
        if (requestCode == RESULT_Foreground_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {

            sourceImageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(sourceImageUri,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();

            /****** Check rotation for taken image *************/
            Bitmap bitmapSelectedImage = checkImageRotation(filePath);

            foregroundBitmap = bitmapSelectedImage;
            // aviForegroundBitmap is a separate copy of the unblurred picture, which the editor
            // receives.
            aviForegroundBitmap = bitmapSelectedImage.copy(bitmapSelectedImage.getConfig(), true);

            // Until a frame is clicked the mask is still null, so the first frame's mask is used,
            // matching the frame shown at start.
            if (foregroundMaskBitmap == null) {
                foregroundMaskBitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.frame_mask_1);
            }


            // Renders from the sharp bitmap; the blur is applied to a copy inside
            // updateForegroundImage.
            updateForegroundImage(foregroundBitmap, foregroundMaskBitmap);

        } else if (requestCode == RESULT_Background_LOAD_IMAGE && resultCode == RESULT_OK) {

            sourceImageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(sourceImageUri,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();

            /****** Check rotation for taken image *************/
            Bitmap bitmapSelectedImage = checkImageRotation(filePath);
            // The background keeps its own mutable copy of the picked image, so the view and later
            // edits work on a bitmap separate from the decode.
            backgroundBitmap = bitmapSelectedImage.copy(bitmapSelectedImage.getConfig(), true);
            updateBackgroundImage(backgroundBitmap);
        } else if (requestCode == RESULT_Foreground_Aviary_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap;
            try {

                // The editor's result is read as a bitmap through the media store; a load error is
                // only printed and leaves the screen as it was.
                Uri imageuri = Uri.parse("file://" + data.getData());
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageuri);

                if (bitmap != null) {
                    System.out.println("Image is there");
                    if (foregroundMaskBitmap == null) {
                        foregroundMaskBitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.frame_mask_1);
                    }
                    updateForegroundImage(bitmap, foregroundMaskBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == RESULT_Background_Aviary_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap;
            try {

                // Same handling for the background editor result: a bitmap that loads is shown,
                // and errors are only printed.
                Uri imageuri = Uri.parse("file://" + data.getData());
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageuri);

                if (bitmap != null) {
                    System.out.println("Image is there");

                    updateBackgroundImage(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens the confirm dialog instead of finishing at once.
        showBackDialog();
    }

    @Override
    public void onClick(View v) {
        // Hides both option panels, then loads the overlay and mask pair for the pressed frame;
        // with no matching id, frame stays null, which clears the overlay, and the current mask is
        // kept.
        Bitmap frame = null;
        galleryEditLayout.setVisibility(View.INVISIBLE);
        changeImagesLayout.setVisibility(View.INVISIBLE);
        switch (v.getId()) {
            case R.id.imgButton1:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_1);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_1);
                break;
            case R.id.imgButton2:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_2);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_2);
                break;
            case R.id.imgButton3:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_3);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_3);
                break;
            case R.id.imgButton4:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_4);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_4);

                break;
            case R.id.imgButton5:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_5);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_5);
                break;
            case R.id.imgButton6:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_6);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_6);
                break;
            case R.id.imgButton7:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_7);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_7);
                break;
            case R.id.imgButton8:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_8);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_8);
                break;
            case R.id.imgButton9:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_9);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_9);
                break;
            case R.id.imgButton10:
                frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_10);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_10);
                break;
            case R.id.imgButton11:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_11);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_11);
                break;
            case R.id.imgButton12:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_12);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_12);
                break;
            case R.id.imgButton13:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_13);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_13);
                break;

            case R.id.imgButton14:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_14);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_14);
                break;
            case R.id.imgButton15:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_15);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_15);
                break;
            case R.id.imgButton16:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_16);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_16);
                break;
            case R.id.imgButton17:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_17);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_17);
                break;
            case R.id.imgButton18:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_18);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_18);
                break;
            case R.id.imgButton19:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_19);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_19);
                break;
            case R.id.imgButton20:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_20);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_20);
                break;
            case R.id.imgButton21:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_21);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_21);
                break;
            case R.id.imgButton22:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_22);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_22);
                break;
            case R.id.imgButton23:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_23);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_23);
                break;
            case R.id.imgButton24:
                frame = BitmapFactory
                        .decodeResource(getResources(), R.drawable.frame_24);
                foregroundMaskBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.frame_mask_24);
                break;
            default:
                break;
        }

        updateTopImageView(frame);

        // Redraws from the sharp foregroundBitmap with the new mask, so frames can be switched
        // again and again without blurring the picture twice.
        this.updateForegroundImage(foregroundBitmap, foregroundMaskBitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.do_operations);

        // Full-screen flag hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backgroundImageView = findViewById(R.id.bottom);
        foregroundImageView = findViewById(R.id.top);
        topImageView = findViewById(R.id.Frame);
        // dosetup must run before the listeners below and adsetup use its buttons.
        dosetup();
        // Load the image passed in by the caller
        imageUriString = this.getIntent().getStringExtra("image_Uri");

        // Without the extra, the whole image setup below is skipped.
        if (imageUriString != null) {
            sourceImageUri = Uri.parse(imageUriString);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;

            RelativeLayout root_relative_layout = findViewById(R.id.rootRelative);
            // The root layout starts square; updateForegroundImage later sets its height to four
            // thirds of the width.
            root_relative_layout.getLayoutParams().width = widthPixels;
            root_relative_layout.getLayoutParams().height = widthPixels;

            // screenWidth and sourceImageUri must both be set before checkImageRotation, because
            // scaleImage reads them.
            screenWidth = widthPixels;
            scaleMatrix = new Matrix();

            scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());


            // The URI string is passed as the fallback path.
            Bitmap image = checkImageRotation(imageUriString);

            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(sourceImageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // A full-size decode of the same image, used when the scaled one is null; if the
            // stream could not be opened, decodeStream gets null and returns null as well.
            originalBitmap = BitmapFactory.decodeStream(stream);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The background takes the decoded bitmap itself, while the foreground and the editor
            // copy each get their own copy, so the three can change independently.
            if (image == null) {
                backgroundBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            } else {
                backgroundBitmap = image;
            }


            if (image == null) {
                aviForegroundBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            } else {
                aviForegroundBitmap = image.copy(image.getConfig(), true);
            }

            if (image == null) {
                foregroundBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            } else {
                foregroundBitmap = image.copy(image.getConfig(), true);
            }

            updateBackgroundImage(backgroundBitmap);

            // The starting mask stays local; foregroundMaskBitmap remains null until a frame is
            // clicked, and a gallery foreground picked before that falls back to the first mask.
            Bitmap initialMask = BitmapFactory.decodeResource(getResources(),
                    R.drawable.frame_mask_1);
            updateForegroundImage(foregroundBitmap, initialMask);

            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_1);

            // The first frame overlay goes straight onto the top view, matching the first mask
            // above.
            topImageView.setImageBitmap(frame);

        }


        TextView appname = findViewById(R.id.pipeditor);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/back_to_black_demo_regular.ttf");
        appname.setTypeface(tf);
        // Either check may start a permission request; the answers arrive in
        // onRequestPermissionsResult.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        // Starts ad loading, registers the ad receiver and wires the image-change panels.
        adsetup();

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        // Replaces the back-button listener set in dosetup, adding the enter and leave transition.
        chooseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops ad notifications from reaching this activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver_share);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the write request is handled; the read request code falls through with no action.
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Environment.getExternalStorageDirectory().canWrite();
                } else {
                    // A denial shows a lasting message with an ENABLE action that opens this app's
                    // system settings page, where storage access can be granted.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                            "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);

                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                return;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes every event it receives.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pinch gestures anywhere on the activity reach ScaleListener through this detector, and
        // every event is reported as handled.
        scaleGestureDetector.onTouchEvent(ev);

        //handle touch
        return true;
    }

    /**
     * Sends the background bitmap to the Aviary editor through the media store and does nothing if
     * the insert fails; the result returns under request code 24.
     */
    public void openAviaryForBackgroundImage(View v) {
        String imageUri = getImageUri(DoOperations.this, backgroundBitmap);
        if (imageUri == null) {
            return;
        }
        // These names, passed in the tools-list extra, choose which editor tools are offered.
        String[] selectedTools = {
                "BLUR",
                "EFFECTS",
                "SHARPNESS",
                "CROP",
                "ORIENTATION",
                "TEXT"
        };

        Intent newIntent = new Intent(DoOperations.this, FeatherActivity.class);
        newIntent.setData(Uri.parse(imageUri));
        newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_KEY_SECRET");
        newIntent.putExtra("tools-list", selectedTools);
        changeImagesLayout.setVisibility(View.INVISIBLE);
        // Hides the panel before the editor opens, so it is closed on return.
        startActivityForResult(newIntent, RESULT_Background_Aviary_LOAD_IMAGE);
    }

    public void openAviaryForForegroundImage(View v) {
        // The unblurred copy of the foreground picture is sent.
        String imageUri = getImageUri(DoOperations.this, aviForegroundBitmap);
        if (imageUri == null) {
            return;
        }
        // The foreground gets a different tool set from the background; its result returns under
        // request code 23.
        String[] selectedTools = {
                "EFFECTS",
                "CROP",
                "WHITEN",
                "TEXT",
                "BLEMISH",
                "ORIENTATION",
                "SPLASH",
                "VIGNETTE",
                "COLOR"
        };

        Intent newIntent = new Intent(DoOperations.this, FeatherActivity.class);
        newIntent.setData(Uri.parse(imageUri));
        newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_KEY_SECRET");
        newIntent.putExtra("tools-list", selectedTools);
        changeImagesLayout.setVisibility(View.INVISIBLE);
        startActivityForResult(newIntent, RESULT_Foreground_Aviary_LOAD_IMAGE);
    }


    /**
     * Save the image to external storage
     */
    public void saveBitmap(Bitmap finalBitmap) {

        // A null or recycled bitmap is skipped, leaving savedImageUri as it was.
        if (finalBitmap != null) {
            if (!finalBitmap.isRecycled()) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/PIPMagazine");
                dir.mkdirs();
                // The name uses the current time in milliseconds, so a new save does not write over
                // an earlier file.
                long newImageNumber = System.currentTimeMillis();
                // The name has the form PIPMagazine_<milliseconds>.png inside the PIPMagazine
                // folder.
                String fileName = String.format("%s_%d.png", "PIPMagazine", newImageNumber);

                File file = new File(dir, fileName);

                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } catch (Exception e) {

                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Registers the file with the media store by its path, so gallery apps can list
                // it.
                ContentValues newImageValues = new ContentValues(3);
                newImageValues.put(MediaStore.Images.ImageColumns.TITLE, "PIPMagazine");
                newImageValues.put(MediaStore.Images.ImageColumns.MIME_TYPE,
                        "image/png");
                newImageValues.put(MediaStore.Images.ImageColumns.DATA,
                        file.getAbsolutePath());
                // Kept as a file URI for saveImage, which hands it to ShareActivity.
                savedImageUri = Uri.fromFile(file.getAbsoluteFile());

                getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        newImageValues);
            }
        }
    }

    public void saveImage(View v) {

        // The screenshot is drawn from the laid-out views, so the saved picture matches what is on
        // screen, including the frame and both images.
        screenShotBitmap = getScreenShot();
        saveBitmap(screenShotBitmap);

        Intent share = new Intent(DoOperations.this, ShareActivity.class);
        // ShareActivity gets the saved file's URI as a string extra.
        share.putExtra("imageToShare-uri", savedImageUri.toString());
        startActivityForResult(share, Save_OnResume);
        overridePendingTransition(R.anim.slide_in_fromright, R.anim.slide_out_fromright);


    }

    //showgallery to choose background
    public void selectImageForBackground(View v) {
        // Gallery pick limited to images; the result returns under request code 22.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setDataAndType(Uri.parse(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                getPath()), "image/*");
        changeImagesLayout.setVisibility(View.INVISIBLE);
        startActivityForResult(galleryIntent, RESULT_Background_LOAD_IMAGE);
    }

    public void selectImageForForeground(View v) {
        // Same picker for the foreground; the result returns under request code 21.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setDataAndType(Uri.parse(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                getPath()), "image/*");
        changeImagesLayout.setVisibility(View.INVISIBLE);
        startActivityForResult(galleryIntent, RESULT_Foreground_LOAD_IMAGE);
    }

    /**
     * Show the ad after loading
     */
    public void showFullscreenAd_Share() {
        // The holders are read before any load starts, so on the first call both are null and
        // nothing is shown; the loads then notify mMessageReceiver_share, which calls this method
        // again.
        System.out.println("isadshowvalue................................................" + adShown);
        com.facebook.ads.InterstitialAd facebook_interstitial_ad = MyApplicationClass.interstitialAd_facebook;
        if (facebook_interstitial_ad == null) {
            loadFacebookFullScreenAd();
        }
        InterstitialAd admob_interstitial_ad = MyApplicationClass.interstitialAd_admob;
        if (admob_interstitial_ad == null) {
            loadAdmobFullScreenAd();
        }

        // The Facebook ad is tried first when both are loaded. Showing either one sets adShown and
        // unregisters the receiver, so no further notification shows another.
        if (facebook_interstitial_ad != null && facebook_interstitial_ad.isAdLoaded()) {
            adShown = true;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver_share);
            facebook_interstitial_ad.show();
        } else if (admob_interstitial_ad != null && admob_interstitial_ad.isLoaded()) {
            adShown = true;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver_share);
            admob_interstitial_ad.show();
        } else {
            adShown = false;
            System.out.println("######################################");
        }
    }

    /**
     * Each call attaches a new Touch listener to the background view.
     */
    public void updateBackgroundImage(Bitmap currentBitmap) {

        backgroundImageView.setImageBitmap(currentBitmap);

        backgroundImageView.setOnTouchListener(new Touch());
    }

    public void updateForegroundImage(Bitmap currentBitmap,
                                      Bitmap foregroundMaskBitmap) {
        // The foreground area keeps a 600:800 ratio. Example: a 1080-pixel-wide screen gives 1080
        // / 600 * 800 = 1440, so the root layout becomes 1080x1440.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;

        float newHeight = (widthPixels / (float) 600) * 800;
        System.out.println("Height ====" + newHeight + " " + widthPixels);

        RelativeLayout relativeLayout = findViewById(R.id.rootRelative);
        relativeLayout.getLayoutParams().width = widthPixels;
        relativeLayout.getLayoutParams().height = (int) newHeight;


        // The blur is written back into the bitmap passed in, so a copy is blurred and the
        // caller's bitmap, such as foregroundBitmap, stays sharp for the next frame change.
        currentBitmap = blurSelectedImage(currentBitmap.copy(currentBitmap.getConfig(), true), 16);
        // Crops to the layout size, then maskImage rescales the result to the mask's own size, so
        // the mask resource decides the final pixel size.
        currentBitmap = cropImage(currentBitmap, widthPixels, (int) newHeight);
        Bitmap result = maskImage(currentBitmap, foregroundMaskBitmap);
        if (result != null) {
            foregroundImageView.setImageBitmap(result);
        }


    }

    public void updateTopImageView(Bitmap currentBitmap) {
        // A null bitmap clears the overlay.
        topImageView.setImageBitmap(currentBitmap);
    }

    /**
     * Pinch-zoom for the background view; scaleFactor lives in this one listener instance, so the
     * zoom carries over from one gesture to the next.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float scaleFactor = 1.f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Each pinch step compounds the scale, which is clamped to 0.1 to 5.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            // Example: at 4.0, a pinch step of 1.5 gives 6.0, which is clamped to 5.0 and set as
            // the background view's image matrix.
            scaleMatrix.setScale(scaleFactor, scaleFactor);
            backgroundImageView.setImageMatrix(scaleMatrix);
            return true;
        }

    }

}
