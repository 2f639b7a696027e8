/*
 * Click handler that undoes the user's edits: it sets the crop view's rotation back to 0 and asks
 * the crop frame to reset itself.
 */
package valrarix._engine30;

import android.view.View;

/**
 * Puts the image upright and the frame back to its largest, centred.
 */
public class ResetListener implements View.OnClickListener {
    protected final CropDialog dialog;

    public ResetListener(final CropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.cropView.setRotation(0f);
        dialog.cropFrame.reset();
    }
}
