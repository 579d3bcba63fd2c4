package com.synetra.drawingtutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FavouritesTest extends AppTest {

    static final int SELECTED = 0xFFE53935;
    static final int UNSELECTED = 0xFFBDBDBD;

    static int heart(int position) {
        return centreColour(open(position).get().favoriteButton.getDrawable());
    }

    @Test
    public void heartStoresTheTutorialAndRemovesItAgain() {
        Detail detail = open(0).get();
        assertEquals(UNSELECTED, centreColour(detail.favoriteButton.getDrawable()));
        detail.favoriteButton.performClick();
        assertEquals(SELECTED, centreColour(detail.favoriteButton.getDrawable()));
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
        File folder = new File(Environment.getExternalStorageDirectory(), detail.getString(R.string.app_name));

        detail.saveLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(folder.exists());

        detail.saveLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(detail.canvasLayout.getWidth(), bitmap.getWidth());
        assertEquals(Color.BLACK, bitmap.getPixel(100, 100));
        Application application = RuntimeEnvironment.getApplication();
        Intent scan = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheCanvasToAChooserOnlyWithThePermission() {
        Detail detail = open(0).get();
        detail.shareLayout.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        detail.shareLayout.performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.synetra.drawingtutorials.fileProvider", image.getAuthority());
        assertTrue(new File(detail.getCacheDir(), "images/image.png").exists());
    }
}
