/*
 * A click listener that cancels the CropDialog it was given, whatever view was clicked.
 */
package valrarix._engine30;

import android.view.View;

/**
 * Closes the dialog with no cropped bitmap.
 */
public class CancelListener implements View.OnClickListener {
    protected final CropDialog dialog;

    public CancelListener(final CropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.cancel();
    }
}
