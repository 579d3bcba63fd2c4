package com.synetra.drawingtutorials;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the app in Robolectric from the launcher, opens the first
 * tutorial through the list and writes a PNG of each screen under target/screens.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        ListView list = homeList();
        // The cast holds only while the list's context is the Activity itself; a wrapped context
        // would throw ClassCastException.
        save((Activity) list.getContext(), "1-home.png");
        Detail detail = open(0).get();
        save(detail, "2-tutorial-tour.png");
        detail.previewImage.performClick();
        detail.rotateButton.performClick();
        settle();
        detail.toolsToggleLayout.performClick();
        settle();
        save(detail, "3-tutorial-tools.png");
    }

    private static void save(Activity activity, String name) throws IOException {
        // The relative path resolves against the test's working directory.
        File folder = new File("target/screens");
        folder.mkdirs();
        FileOutputStream stream = new FileOutputStream(new File(folder, name));
        // PNG is lossless, so the quality value of 100 has no effect.
        render(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Wrote " + new File(folder, name).getAbsolutePath());
    }
}
