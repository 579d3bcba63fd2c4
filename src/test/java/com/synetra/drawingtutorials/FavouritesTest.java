/*
 * Tests the favourite heart, saving the canvas to the gallery folder, and sharing it. A heart's
 * state is checked on a freshly opened Detail, so it must come back from storage. Saving is
 * checked through the written file, the media-scan broadcast and the toast text.
 */
package com.synetra.drawingtutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FavouritesTest extends AppTest {

    /**
     * Heart drawable colours, read at the centre by centreColour.
     */
    static final int SELECTED = 0xFFE53935;
    static final int UNSELECTED = 0xFFBDBDBD;

    /**
     * Opens a new Detail for the position, so the colour shows the stored favourite state.
     */
    static int heart(int position) {
        return centreColour(open(position).get().favoriteButton.getDrawable());
    }

    @Test
    public void heartStoresTheTutorialAndRemovesItAgain() {
        Detail detail = open(0).get();
        assertEquals(UNSELECTED, centreColour(detail.favoriteButton.getDrawable()));
        detail.favoriteButton.performClick();
        assertEquals(SELECTED, centreColour(detail.favoriteButton.getDrawable()));
        // Only tutorial 0 was marked, so tutorial 1 stays unselected.
        assertEquals(SELECTED, heart(0));
        assertEquals(UNSELECTED, heart(1));

        detail = open(0).get();
        detail.favoriteButton.performClick();
        assertEquals(UNSELECTED, centreColour(detail.favoriteButton.getDrawable()));
        assertEquals(UNSELECTED, heart(0));
    }

    @Test
    public void saveWritesTheCanvasToTheGalleryOnYesOnly() throws IOException {
        Detail detail = open(0).get();
        stroke(detail.findViewById(R.id.drawing), 50, 150, 100);
        // The save folder is named after the app, in external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), detail.getString(R.string.app_name));

        detail.saveLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // No must write nothing, not even create the folder.
        assertFalse(folder.exists());

        detail.saveLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        File[] saved = folder.listFiles();
        // Exactly one file; it is as wide as the canvas layout and holds the black stroke at (100,
        // 100).
        assertEquals(1, saved.length);
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(detail.canvasLayout.getWidth(), bitmap.getWidth());
        assertEquals(Color.BLACK, bitmap.getPixel(100, 100));
        Application application = RuntimeEnvironment.getApplication();
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    // On API 33 the legacy write permission is never granted, so the dialog shows without it; a
    // write that fails, here with a file where the folder should be, is not told as a success.
    @Test
    public void saveOnApi33AsksNoPermissionAndReportsAFailedWrite() throws IOException {
        Detail detail = open(0).get();
        // A plain file at the folder's path means the folder cannot be made, so the write fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), detail.getString(R.string.app_name)).createNewFile());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            detail.saveLayout.performClick();
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        } finally {
            // Restores the real API level so the other tests do not run as API 33.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
    }

    // The shared file sits in the app's own cache, so no media permission is asked for.
    @Test
    public void shareHandsTheCanvasToAChooser() {
        Detail detail = open(0).get();
        detail.shareLayout.performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and its stream URI comes from the
        // app's FileProvider authority.
        Uri image = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.synetra.drawingtutorials.fileProvider", image.getAuthority());
        assertTrue(new File(detail.getCacheDir(), "images/image.png").exists());
    }
}
