/*
 * Shows an AlertDialog with a colour preview strip and four sliders, each running from 0 to 255,
 * for alpha, red, green and blue, all set from the starting colour. Each slider change rebuilds
 * the colour from all four sliders and repaints the preview. OK hands the current colour to the
 * listener, and the dismiss callback runs whenever the dialog closes, after OK or Cancel alike.
 * show() must run before any slider changes, because it creates the sliders that onProgressChanged
 * reads.
 */
package colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog that picks a colour with one slider for each channel, starting from the given colour.
 * The opacity slider shows only when the dialog is asked for it.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so one count is shared by every dialog in the process; the first show() returns 1.
     */
    private static int lastId = 0;
    private final Context context;
    private final boolean showAlpha;
    private final ColorPickerListener listener;
    /**
     * Indexed alpha, red, green, blue; all four stay null until show() fills them.
     */
    private final SeekBar[] channels = new SeekBar[4];
    private final View preview;
    /**
     * Sliders change this even when Cancel later throws the choice away; only OK passes it to the
     * listener.
     */
    private int color;

    public ColorPickerDialog(Context context, int color, boolean showAlpha, ColorPickerListener listener) {
        this.context = context;
        this.color = color;
        this.showAlpha = showAlpha;
        this.listener = listener;
        preview = new View(context);
        preview.setBackgroundColor(color);
    }

    public int show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The width and height given to addView are pixels, so the preview strip is 120 px tall at
        // any density.
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        // The channels are alpha, red, green and blue, each from 0 to 255.
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(this);
            // Index 0 is alpha: it is still created and set from the colour when hidden, so a
            // hidden alpha keeps the starting opacity.
            if (i > 0 || showAlpha) {
                layout.addView(channels[i]);
            }
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onColorSelected(color);
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDialogDismissed();
                    }
                })
                .show();
        lastId = lastId + 1;
        return lastId;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all four sliders whatever moved; e.g. 255, 255, 0, 0 gives 0xFFFF0000, opaque red.
        color = Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
        preview.setBackgroundColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
