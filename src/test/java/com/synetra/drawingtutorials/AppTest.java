package com.synetra.drawingtutorials;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.FutureTask;

/**
 * Opens the app as a user does, from the launcher's list, and holds the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    // A new process starts with the default paint colour.
    @Before
    public void resetPaintColour() {
        // The colour is a static field that outlives a test. Without this, a colour picked in one
        // test would paint the next.
        DrawinggView.setPaintColor(Color.BLACK);
    }

    static ListView homeList() {
        // setup runs create, start and resume. The idle then runs the posted fragment transaction.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The home list is the only child of the content frame.
        return (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Taps the tutorial at position in the home list and opens the Detail that the tap starts.
    static ActivityController<Detail> open(int position) {
        ListView list = homeList();
        list.performItemClick(null, position, position);
        // The activity is not started by Robolectric. Its intent is taken here and the Detail is
        // built by hand.
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        ActivityController<Detail> controller = Robolectric.buildActivity(Detail.class, intent).setup();
        // Order matters: the favourite state first, then the step image, then the delayed posts.
        finishBackgroundWork();
        waitFor(controller.get().canvasImage);
        settle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lets delayed posts and animations run to their end.
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The favourite state loads in an AsyncTask: a task queued behind it has run once it is done.
    static void finishBackgroundWork() {
        FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        // The serial executor runs tasks one by one in order. The marker finishing means every
        // earlier task has run, and the idle delivers their results.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            marker.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    // Glide decodes the step image on its own threads.
    static void waitFor(android.widget.ImageView view) {
        // At most 200 tries of 10 ms, about two seconds. It goes on even with no drawable, and the
        // caller's checks then fail.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static int centreColour(Drawable drawable) {
        // The copy takes the bounds, so the drawable on screen keeps its own.
        Drawable copy = drawable.getConstantState().newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        copy.setBounds(0, 0, 48, 48);
        copy.draw(new Canvas(bitmap));
        // The middle of the 48 by 48 bitmap.
        return bitmap.getPixel(24, 24);
    }

    static Bitmap render(View view) {
        // The view must be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Sends a touch with one pointer for each x, y pair.
    static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are both 0. Pointer ids run 0, 1, 2 in order.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // A horizontal finger stroke at height y.
    static void stroke(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        // The midpoint move makes the path more than a single point.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }
}
