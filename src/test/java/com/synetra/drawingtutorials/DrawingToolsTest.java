/*
 * Tests the drawing tools on tutorial 0: the brush and the eraser, the brush-size dial and its
 * panel, the colour picker, undo and redo, and New drawing. Each test checks strokes by rendering
 * the drawing view, or the canvas layout beneath it, into a bitmap and reading single pixels.
 */
package com.synetra.drawingtutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class DrawingToolsTest extends AppTest {

    static View drawing(Detail detail) {
        return detail.findViewById(R.id.drawing);
    }

    @Test
    public void brushDrawsInThePaintColourAndEraserClearsOnlyTheStrokes() {
        Detail detail = open(0).get();
        View drawing = drawing(detail);
        // The stroke is drawn in the drawing view's own coordinates and read back at the same
        // point in the canvas layout.
        int x = drawing.getWidth() / 2;
        int y = drawing.getHeight() / 2;
        detail.brushButton.performClick();
        stroke(drawing, x - 50, x + 50, y);
        // Black, because AppTest's @Before resets the paint colour before each test.
        assertEquals(Color.BLACK, render(detail.canvasLayout).getPixel(x, y));

        detail.eraseButton.performClick();
        stroke(drawing, x - 50, x + 50, y);
        // A pixel of 0 is fully transparent, so the eraser cleared the black on the drawing layer
        // while the step image below still shows.
        assertEquals(0, render(drawing).getPixel(x, y));
        assertEquals(DetailScreenTest.FLOWER_1, render(detail.canvasLayout).getPixel(x, y));
    }

    @Test
    public void sliderSetsTheBrushSizeAndThePanelCloses() {
        Detail detail = open(0).get();
        detail.brushSizeButton.performClick();
        settle();
        assertEquals(View.VISIBLE, detail.brushPanel.getVisibility());
        assertEquals(View.VISIBLE, detail.dimLayout.getVisibility());

        // A touch on the right of the dial is a quarter turn: 10 of 40.
        View slider = detail.findViewById(R.id.seek_brush_size);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth(), slider.getHeight() / 2f);
        float density = detail.getResources().getDisplayMetrics().density;
        // The dial reading of 10 becomes a 10 dp preview, e.g. 20 px at density 2.
        assertEquals(Math.round(10 * density), detail.brushPreview.getLayoutParams().width);

        // Both the close button and a tap on the dim layer must hide the brush panel.
        detail.closeMenuButton.performClick();
        assertEquals(View.GONE, detail.brushPanel.getVisibility());
        detail.brushSizeButton.performClick();
        detail.dimLayout.performClick();
        assertEquals(View.GONE, detail.brushPanel.getVisibility());

        View drawing = drawing(detail);
        int x = drawing.getWidth() / 2;
        // A level stroke of width w covers about w rows in the column through its middle, so the
        // count of mostly opaque rows gives the brush width in px.
        stroke(drawing, x - 50, x + 50, 100);
        Bitmap bitmap = render(drawing);
        int painted = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                painted++;
            }
        }
        assertEquals(Math.round(10 * density), painted);
    }

    /**
     * Walks the view tree depth-first in child order, so the sliders come back in layout order.
     */
    static ArrayList<SeekBar> seekBars(View view, ArrayList<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static ArrayList<SeekBar> channels(AlertDialog dialog) {
        return seekBars(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>());
    }

    @Test
    public void pickedColourPaintsTheNextStrokeAndAnOpenPickerComesBack() {
        ActivityController<Detail> controller = open(0);
        Detail detail = controller.get();
        detail.colorButton.performClick();
        AlertDialog dialog = latestDialog();
        ArrayList<SeekBar> channels = channels(dialog);
        // Four sliders means the alpha one is shown; the picker opens on black, so alpha is 255
        // and red is 0.
        assertEquals(4, channels.size());
        assertEquals(255, channels.get(0).getProgress());
        assertEquals(0, channels.get(1).getProgress());
        // Red at 255 with alpha 255 gives Color.RED, which OK passes on.
        channels.get(1).setProgress(255);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // Cancel keeps the colour.
        detail.colorButton.performClick();
        dialog = latestDialog();
        // Blue at 255 with Cancel is thrown away, so the next stroke is still plain red.
        channels(dialog).get(3).setProgress(255);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        View drawing = drawing(detail);
        stroke(drawing, 50, 150, 100);
        assertEquals(Color.RED, render(drawing).getPixel(100, 100));

        // A picker left open across a recreate must come back on the picked red, not on the
        // cancelled blue.
        detail.colorButton.performClick();
        idle();
        controller.recreate();
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(255, channels(dialog).get(1).getProgress());
        assertEquals(0, channels(dialog).get(3).getProgress());
    }

    /**
     * Undo removes only the later stroke, at y 200; redo brings it back.
     */
    @Test
    public void undoTakesBackTheLastStrokeAndRedoPutsItBack() {
        Detail detail = open(0).get();
        View drawing = drawing(detail);
        stroke(drawing, 50, 150, 100);
        stroke(drawing, 50, 150, 200);
        detail.undoButton.performClick();
        Bitmap bitmap = render(drawing);
        assertEquals(Color.BLACK, bitmap.getPixel(100, 100));
        assertEquals(0, bitmap.getPixel(100, 200));
        detail.redoButton.performClick();
        assertEquals(Color.BLACK, render(drawing).getPixel(100, 200));
    }

    /**
     * Cancel on the confirm dialog keeps the stroke, and Yes clears it.
     */
    @Test
    public void newDrawingClearsOnYesAndKeepsOnCancel() {
        Detail detail = open(0).get();
        View drawing = drawing(detail);
        stroke(drawing, 50, 150, 100);
        detail.newDrawingLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, render(drawing).getPixel(100, 100));
        detail.newDrawingLayout.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, render(drawing).getPixel(100, 100));
    }
}
