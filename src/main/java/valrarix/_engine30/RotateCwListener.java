/*
 * Click handler that turns the crop view a quarter turn clockwise by adding 90 degrees.
 */
package valrarix._engine30;

import android.view.View;

/**
 * Turns the image a quarter turn clockwise.
 */
public class RotateCwListener implements View.OnClickListener {
    protected final CropDialog dialog;

    public RotateCwListener(final CropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // The modulo wraps the angle, so 270 becomes 0 instead of 360.
        dialog.cropView.setRotation((dialog.cropView.getRotation() + 90f) % 360f);
    }
}
