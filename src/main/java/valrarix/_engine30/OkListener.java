/*
 * Click handler that turns the crop frame, drawn over the rotated image, into a region of the
 * unrotated source bitmap, cuts that region out, turns it to match what was shown, stores it in
 * the dialog's croppedBitmap and closes the dialog. When the dialog has no source bitmap it only
 * closes.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Crops the framed region of the image, as shown (rotated), and closes the dialog.
 */
public class OkListener implements View.OnClickListener {
    protected final CropDialog dialog;

    public OkListener(final CropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        final Bitmap source = dialog.sourceBitmap;
        if (source != null) {
            final float rotation = dialog.cropView.getRotation();
            // The frame lies on the image as shown; turning it back about the middle gives the
            // same region on the source bitmap.
            final RectF region = dialog.cropFrame.getFrame();
            final Matrix matrix = new Matrix();
            // For a 90° turn, a frame over the shown left half, (0, 0, 0.5, 1), maps back to (0,
            // 0.5, 1, 1), the source's bottom half; mapRect keeps the axis-aligned bounds.
            matrix.setRotate(-rotation, 0.5f, 0.5f);
            matrix.mapRect(region);
            // Fractions scale to pixels; for a 400x300 source that region gives left 0, top 150,
            // width 400 and height 150.
            final int left = Math.round(region.left * source.getWidth());
            final int top = Math.round(region.top * source.getHeight());
            final int width = Math.round(region.right * source.getWidth()) - left;
            final int height = Math.round(region.bottom * source.getHeight()) - top;
            // The second setRotate replaces the first, so the cut pixels turn forward by the shown
            // angle.
            matrix.setRotate(rotation);
            dialog.croppedBitmap = Bitmap.createBitmap(source, left, top, width, height, matrix, true);
            // createBitmap hands back an immutable source itself when nothing is cut or turned,
            // and the next start recycles croppedBitmap, which must not be the caller's bitmap.
            if (dialog.croppedBitmap == source) {
                dialog.croppedBitmap = source.copy(source.getConfig(), false);
            }
        }
        dialog.dismiss();
    }
}
