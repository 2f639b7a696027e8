/*
 * Click handler that turns the crop view a quarter turn counter-clockwise by adding 270 degrees.
 */
package valrarix._engine30;

import android.view.View;

/**
 * Turns the image a quarter turn counter-clockwise.
 */
public class RotateCcwListener implements View.OnClickListener {
    protected final CropDialog dialog;

    public RotateCcwListener(final CropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // Adding 270 rather than subtracting 90 keeps the angle within 0 to 360 for a non-negative
        // start: 0 becomes 270, 90 becomes 0.
        dialog.cropView.setRotation((dialog.cropView.getRotation() + 270f) % 360f);
    }
}
