package com.synetra.drawingtutorials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The drawing layer over the tutorial image. Each stroke keeps the colour, width and mode it was
 * drawn with; eraser strokes clear what was drawn on this layer only.
 */
public class DrawinggView extends View {

    /**
     * Static: one colour for every drawing view. A change applies only to strokes begun after it.
     */
    private static int paintColor = Color.BLACK;
    public boolean drawingEnabled = true;
    /**
     * In pixels, converted from dp.
     */
    private float brushSize;
    private boolean erase = false;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * The redo stack. Undo pushes onto it, and a new stroke empties it.
     */
    private final ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>();

    /**
     * Each stroke owns its Paint, so later colour, size or eraser changes leave finished strokes
     * as they were.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public DrawinggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: 5 dp at density 2 gives a 10-pixel brush.
        setBrushSize(5);
    }

    public static void setPaintColor(int color) {
        paintColor = color;
    }

    // The size comes in dp, as the brush-size slider gives it.
    public void setBrushSize(float size) {
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    public void setEraser(boolean isErase) {
        erase = isErase;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Moves the newest stroke onto the redo stack. Does nothing when there is nothing to
            // undo.
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    public void startNew() {
        strokes.clear();
        undoneStrokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strokes are drawn on a layer of their own, so the eraser clears them and not what
        // lies under this view.
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            // Not consumed, so the touch goes on to other views.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Only ACTION_DOWN starts a stroke. Every other action extends the newest one, so a stroke
        // must have been started first.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Stroke stroke = new Stroke();
            stroke.paint.setColor(paintColor);
            stroke.paint.setStrokeWidth(brushSize);
            stroke.paint.setStyle(Paint.Style.STROKE);
            stroke.paint.setStrokeCap(Paint.Cap.ROUND);
            stroke.paint.setStrokeJoin(Paint.Join.ROUND);
            if (erase) {
                // CLEAR wipes what the path covers on this view's layer and paints nothing.
                stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            stroke.path.moveTo(x, y);
            strokes.add(stroke);
            // Drawing anew drops the redo history.
            undoneStrokes.clear();
        } else {
            // Follows the first pointer only.
            strokes.get(strokes.size() - 1).path.lineTo(x, y);
        }
        invalidate();
        return true;
    }
}
