/*
 * Tests the Detail screen as opened from the home list on tutorial 0. They cover stepping through
 * the images, cycling the layers, drag, pinch and turn gestures on the step image, the side and
 * tool panels, the first-run tour, and Back. Each test gets a fresh Detail from open(), which also
 * waits for the step image to load.
 */
package com.synetra.drawingtutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class DetailScreenTest extends AppTest {

    /**
     * Centre pixels of the first and second step images of tutorial 0, as centreColour samples
     * them.
     */
    static final int FLOWER_1 = 0xFFFBC02D;
    static final int FLOWER_2 = 0xFFD81B60;

    @Test
    public void nextAndPreviousMoveThroughTheStepsAndHideAtTheEnds() {
        Detail detail = open(0).get();
        assertEquals(View.GONE, detail.prevStepButton.getVisibility());
        assertEquals(FLOWER_1, centreColour(detail.canvasImage.getDrawable()));

        // The counter reads step index over last index, so "1/2" after one Next and "2/2" at the
        // end mean tutorial 0 has three steps, 0 to 2.
        detail.nextStepButton.performClick();
        waitFor(detail.canvasImage);
        assertEquals("1/2", detail.counterText.getText().toString());
        assertEquals(View.VISIBLE, detail.prevStepButton.getVisibility());
        assertEquals(FLOWER_2, centreColour(detail.canvasImage.getDrawable()));

        detail.nextStepButton.performClick();
        assertEquals("2/2", detail.counterText.getText().toString());
        assertEquals(View.GONE, detail.nextStepButton.getVisibility());

        // Going back from step 2 must load the step 1 image again, so the same colour as after the
        // first Next is expected.
        detail.prevStepButton.performClick();
        waitFor(detail.canvasImage);
        assertEquals("1/2", detail.counterText.getText().toString());
        assertEquals(View.VISIBLE, detail.nextStepButton.getVisibility());
        assertEquals(FLOWER_2, centreColour(detail.canvasImage.getDrawable()));
    }

    /**
     * Three presses go image hidden, then drawing hidden, then both shown, each with its own
     * swatch colour.
     */
    @Test
    public void changeCyclesDrawingOnlyImageOnlyAndBoth() {
        Detail detail = open(0).get();
        detail.panelToggleLayout.performClick();
        assertLayers(detail, View.GONE, View.VISIBLE, 0xFFFB8C00);
        detail.panelToggleLayout.performClick();
        assertLayers(detail, View.VISIBLE, View.GONE, 0xFF1E88E5);
        detail.panelToggleLayout.performClick();
        assertLayers(detail, View.VISIBLE, View.VISIBLE, 0xFF43A047);
    }

    /**
     * Checks the image and drawing visibilities and the swatch colour for one state of the cycle.
     */
    private static void assertLayers(Detail detail, int image, int drawing, int swatch) {
        assertEquals(image, detail.canvasImage.getVisibility());
        assertEquals(drawing, detail.findViewById(R.id.drawing).getVisibility());
        assertEquals(swatch, centreColour(detail.backgroundSwatch.getBackground()));
    }

    @Test
    public void moveDragsTheStepImageAndZoomScalesAndTurnsIt() {
        Detail detail = open(0).get();
        // A copy, so later changes to the view's matrix leave this baseline as it is.
        Matrix fitted = new Matrix(detail.canvasImage.getImageMatrix());

        detail.moveModeButton.performClick();
        // A drag from (100, 100) to (130, 80) must shift the image by exactly (30, -20) on top of
        // the fitted matrix.
        touch(detail.canvasImage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(detail.canvasImage, MotionEvent.ACTION_MOVE, 130, 80);
        touch(detail.canvasImage, MotionEvent.ACTION_UP, 130, 80);
        Matrix moved = new Matrix(fitted);
        moved.postTranslate(30, -20);
        assertEquals(moved, detail.canvasImage.getImageMatrix());

        detail.zoomButton.performClick();
        // Two fingers 100 px apart, centred on (150, 100), spread to 200 px apart about the same
        // centre: a scale of 2 about (150, 100).
        touch(detail.canvasImage, MotionEvent.ACTION_DOWN, 100, 100);
        // The index of the new pointer rides in the action bits, here pointer 1.
        touch(detail.canvasImage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(detail.canvasImage, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        Matrix zoomed = new Matrix(moved);
        zoomed.postScale(2, 2, 150, 100);
        assertEquals(zoomed, detail.canvasImage.getImageMatrix());

        // A third finger turns the image as the first two turn.
        touch(detail.canvasImage, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100, 150, 200);
        // Finger 0 moves to (150, 0) and finger 1 to (150, 200), so the line between them turns
        // from level to upright, a quarter turn, at the same 200 px span. At scale 2, a quarter
        // turn gives a skew entry near ±2, so any value above 1 shows the turn took place.
        touch(detail.canvasImage, MotionEvent.ACTION_MOVE, 150, 0, 150, 200, 150, 200);
        float[] values = new float[9];
        detail.canvasImage.getImageMatrix().getValues(values);
        assertTrue(Math.abs(values[Matrix.MSKEW_X]) > 1);
    }

    /**
     * Rotate shows the side panel with undo and redo; the tools toggle opens the tool panel, and
     * collapse closes it.
     */
    @Test
    public void rotateOpensAndClosesTheSidePanelAndTheToggleTheMenu() {
        Detail detail = open(0).get();
        detail.rotateButton.performClick();
        settle();
        assertEquals(View.VISIBLE, detail.sidePanel.getVisibility());
        assertEquals(View.VISIBLE, detail.undoButton.getVisibility());
        assertEquals(View.VISIBLE, detail.redoButton.getVisibility());

        detail.toolsToggleLayout.performClick();
        settle();
        assertEquals(View.VISIBLE, detail.toolPanel.getVisibility());
        detail.collapseLayout.performClick();
        settle();
        assertEquals(View.GONE, detail.toolPanel.getVisibility());
        // Two presses with no settle between them must leave the panel closed.
        detail.toolsToggleLayout.performClick();
        detail.toolsToggleLayout.performClick();
        assertEquals(View.GONE, detail.toolPanel.getVisibility());

        // Closing the side panel closes the menu too.
        detail.toolsToggleLayout.performClick();
        detail.rotateButton.performClick();
        settle();
        assertEquals(View.GONE, detail.sidePanel.getVisibility());
        assertEquals(View.GONE, detail.undoButton.getVisibility());
        assertEquals(View.GONE, detail.toolPanel.getVisibility());
    }

    /**
     * The tour starts on the rotate hint, and each tap on the preview image moves it on. Opening
     * the side panel starts its part on the brush-size hint, and six taps reach the tools-toggle
     * hint. The "Follow" preferences then hold appName "tattoo", and the menu part stores "menu"
     * once its label is tapped.
     */
    @Test
    public void tourWalksTheToolsAndIsKeptOnceFinishedOrSkipped() {
        Detail detail = open(0).get();
        assertEquals(View.VISIBLE, detail.overlayLayout.getVisibility());
        assertEquals(detail.getString(R.string.hint_rotate), detail.captionText.getText().toString());
        detail.previewImage.performClick();
        assertEquals(View.GONE, detail.overlayLayout.getVisibility());

        detail.rotateButton.performClick();
        settle();
        assertEquals(View.VISIBLE, detail.overlayLayout.getVisibility());
        assertEquals(detail.getString(R.string.hint_brush_size), detail.captionText.getText().toString());
        for (int i = 0; i < 6; i++) {
            detail.previewImage.performClick();
        }
        assertEquals(detail.getString(R.string.hint_tools_toggle), detail.captionText.getText().toString());
        SharedPreferences prefs = detail.getSharedPreferences("Follow", 0);
        assertEquals("tattoo", prefs.getString("appName", ""));
        detail.previewImage.performClick();

        detail.toolsToggleLayout.performClick();
        settle();
        assertEquals(View.VISIBLE, detail.overlayLayout.getVisibility());
        assertEquals(detail.getString(R.string.hint_menu), detail.captionText.getText().toString());
        detail.followLabel.performClick();
        assertEquals(View.GONE, detail.overlayLayout.getVisibility());
        assertEquals("menu", prefs.getString("menu", ""));

        // A second Detail in the same test reads the stored preferences, so neither part of the
        // tour shows again.
        Detail again = open(0).get();
        assertEquals(View.GONE, again.overlayLayout.getVisibility());
        again.rotateButton.performClick();
        again.toolsToggleLayout.performClick();
        settle();
        assertEquals(View.GONE, again.overlayLayout.getVisibility());
    }

    @Test
    public void backClosesTheScreen() {
        Detail detail = open(0).get();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }
}
