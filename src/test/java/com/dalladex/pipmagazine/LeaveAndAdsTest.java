/*
 * Checks leaving the editor, the answer to the storage-permission request, and the full-screen
 * ads. Back and the chooseback button both open a confirm dialog: "no" keeps the editor open and
 * "yes" finishes it. A denied write request shows a snackbar whose red action opens the app's
 * settings page; a granted one shows nothing. Tests that place their own ads call setUpHost, load
 * the ads, and store them in the MyApplicationClass statics before the editor opens. A local
 * "AdLoadedNotification_share" broadcast is what tells the editor an ad is ready.
 */
package com.dalladex.pipmagazine;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveAndAdsTest {

    private static final String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void leavingAsksFirst() throws Exception {
        DoOperations editor = EditorLauncher.openEditorOnPicture();

        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialogButton_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        // The AdMob ad was loaded when the editor opened. The test expects pressing chooseback to
        // use it up, so it no longer reports loaded.
        assertTrue(editor.admobInterstitialAd.isLoaded());
        editor.findViewById(R.id.chooseback).performClick();
        assertFalse(editor.admobInterstitialAd.isLoaded());
        // chooseback raises a fresh dialog, so the latest one is fetched again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deniedStorageShowsSnackbarThatOpensSettings() throws Exception {
        DoOperations editor = EditorLauncher.openEditorOnPicture();

        // The test expects 51 as the request code of the editor's storage write request; only the
        // grant array changes between tests.
        editor.onRequestPermissionsResult(51, WRITE_STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs anything the result handler posted before the views are searched.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = editor.findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", message.getText().toString());
        TextView enable = editor.findViewById(R.id.snackbar_action);
        assertEquals(Color.RED, enable.getCurrentTextColor());
        enable.performClick();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens on this app's own package, where its permission switches are.
        assertEquals(Uri.parse("package:com.dalladex.pipmagazine"), settings.getData());
    }

    @Test
    public void grantedStorageShowsNothing() throws Exception {
        DoOperations editor = EditorLauncher.openEditorOnPicture();

        editor.onRequestPermissionsResult(51, WRITE_STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // With no snackbar in the view tree, findViewById returns null.
        assertNull(editor.findViewById(R.id.snackbar_text));
    }

    @Test
    public void openingEditorLoadsBothAdsAndShowsOne() throws Exception {
        DoOperations editor = EditorLauncher.openEditorOnPicture();

        assertNotNull(MyApplicationClass.interstitialAd_facebook);
        assertNotNull(MyApplicationClass.interstitialAd_admob);
        // adShown is set once the editor has shown one of the two ads loaded at open.
        assertTrue(editor.adShown);
    }

    @Test
    public void facebookAdIsPreferredAndShownOnce() throws Exception {
        EditorLauncher.setUpHost();
        // Display counters: index 0 for the Facebook ad and index 1 for the AdMob ad.
        final int[] shown = new int[2];
        com.facebook.ads.InterstitialAd facebook = new com.facebook.ads.InterstitialAd(
                RuntimeEnvironment.getApplication(), "placement");
        facebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                shown[0]++;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebook.loadAd();
        InterstitialAd admob = new InterstitialAd(RuntimeEnvironment.getApplication());
        admob.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[1]++;
            }
        });
        admob.loadAd(new AdRequest.Builder().build());
        // Lets both loads finish before the ads are stored for the editor to find.
        shadowOf(Looper.getMainLooper()).idle();
        MyApplicationClass.interstitialAd_facebook = facebook;
        MyApplicationClass.interstitialAd_admob = admob;

        DoOperations editor = EditorLauncher.openEditor(EditorLauncher.addToGallery(
                EditorLauncher.writePicture("picture.png", 20, 20, Bitmap.CompressFormat.PNG,
                        Color.RED), "image/png", 0));
        // Reloading and announcing a loaded ad while the editor is open checks that an editor that
        // already showed an ad does not show a second one.
        facebook.loadAd();
        LocalBroadcastManager.getInstance(editor).sendBroadcast(
                new Intent("AdLoadedNotification_share").putExtra("adLoaded", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown[0]);
        // The AdMob ad was loaded too but never opened, so the Facebook ad is the one chosen when
        // both are ready.
        assertEquals(0, shown[1]);
        assertTrue(editor.adShown);
    }

    @Test
    public void closedEditorShowsNoAdThatLoadsLater() throws Exception {
        EditorLauncher.setUpHost();
        com.facebook.ads.InterstitialAd facebook = new com.facebook.ads.InterstitialAd(
                RuntimeEnvironment.getApplication(), "placement");
        MyApplicationClass.interstitialAd_facebook = facebook;
        MyApplicationClass.interstitialAd_admob = new InterstitialAd(RuntimeEnvironment.getApplication());
        Uri picture = EditorLauncher.addToGallery(EditorLauncher.writePicture("picture.png", 20, 20,
                Bitmap.CompressFormat.PNG, Color.RED), "image/png", 0);
        // Built directly with the "image_Uri" extra, skipping MainActivity, and with neither ad
        // loaded, so no ad can show at open.
        ActivityController<DoOperations> editor = Robolectric.buildActivity(DoOperations.class,
                new Intent().putExtra("image_Uri", picture.toString())).setup();
        assertFalse(editor.get().adShown);
        // The test expects that after destroy a later load and broadcast no longer make this
        // editor show the ad.
        editor.pause().stop().destroy();

        facebook.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("AdLoadedNotification_share").putExtra("adLoaded", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.get().adShown);
        // The ad is still loaded and unshown, so it is left for another screen.
        assertTrue(facebook.isAdLoaded());
    }
}
