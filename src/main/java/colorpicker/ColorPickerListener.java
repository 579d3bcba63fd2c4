/*
 * Callbacks from ColorPickerDialog: the colour picked on OK, and every close.
 */
package colorpicker;

public interface ColorPickerListener {

    void onColorSelected(int color);

    void onDialogDismissed();
}
