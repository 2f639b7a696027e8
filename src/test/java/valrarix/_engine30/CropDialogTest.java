/*
 * Robolectric tests of the crop dialog: each test loads a 200x100 bitmap whose pixels hold their
 * own coordinates, shows the dialog, and drives it with real touch events on the overlay layer and
 * with button clicks. It then reads back the frame, the rotation and the cropped bitmap. After
 * every input the main looper is idled, so posted layout and dismissal finish before the asserts
 * run. Crop geometry is checked by reading the result's corner pixels back as source coordinates.
 * The last test measures the turning image view on its own.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import syvavo.thor2wp.R;

@RunWith(RobolectricTestRunner.class)
// Native graphics: the legacy shadows neither turn pixels nor read the nine-patch padding.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropDialogTest {
    private Activity activity;
    private CropDialog dialog;
    private View layer;
    /** 200x100, each pixel's colour holding its own x (green) and y (blue). */
    private Bitmap source;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] colors = new int[200 * 100];
        for (int i = 0; i < colors.length; i++) {
            // x = i % 200 goes in the green byte and y = i / 200 in the blue byte, and both stay
            // under 256, so no channel overflows: pixel (45, 25), for example, is 0xff002d19.
            colors[i] = 0xff000000 | (i % 200) << 8 | i / 200;
        }
        source = Bitmap.createBitmap(colors, 200, 100, Bitmap.Config.ARGB_8888);
        dialog = new CropDialog(activity);
        // The drags go to the parent's third child, the layer over the image, not to the crop view
        // itself.
        layer = ((ViewGroup) dialog.cropView.getParent()).getChildAt(2);
    }

    private void show() {
        dialog.setSourceBitmap(source);
        dialog.show();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags on the touch layer from (x0, y0) to (x1, y1), given from the framed region's top left. */
    private boolean drag(float x0, float y0, float x1, float y1) {
        // Subtracting the layer's origin turns a point given against the frame's padded content
        // into layer coordinates. It is recomputed on each call, so a drag after a move starts
        // from the moved frame.
        final float left = dialog.cropFrame.getLeft() + dialog.cropFrame.getPaddingLeft() - layer.getLeft();
        final float top = dialog.cropFrame.getTop() + dialog.cropFrame.getPaddingTop() - layer.getTop();
        // Only the down event's result is returned, because it tells whether the layer took the
        // gesture at all.
        final boolean down = layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + x0, top + y0, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + x1, top + y1, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + x1, top + y1, 0));
        idle();
        return down;
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Asserts the crop's top-left and bottom-right pixels come from these source pixels. */
    private void assertCorners(Bitmap crop, int x0, int y0, int x1, int y1) {
        assertEquals(0xff000000 | x0 << 8 | y0, crop.getPixel(0, 0));
        assertEquals(0xff000000 | x1 << 8 | y1, crop.getPixel(crop.getWidth() - 1, crop.getHeight() - 1));
    }

    @Test
    public void okCropsTheMovedAndResizedFrame() {
        show();
        // The square frame starts over x 50..150; its middle moves it 30 px left.
        drag(50, 50, 20, 50);
        // A corner dragged halfway to the middle halves it about its centre (70, 50).
        drag(5, 5, 27.5f, 27.5f);
        // After the move the frame spans x 20..120. The corner shrink leaves a 50x50 square at x
        // 45..95 and y 25..75, so the crop's last pixel is (94, 74).
        click(R.id.dialog_image_editor_ok);
        final Bitmap crop = dialog.getCroppedBitmap();
        assertEquals(50, crop.getWidth());
        assertEquals(50, crop.getHeight());
        assertCorners(crop, 45, 25, 94, 74);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotateResetCancelAndHelp() {
        show();
        click(R.id.dialog_image_editor_rotate_cw);
        assertEquals(90f, dialog.cropView.getRotation(), 0);
        final RotatingImageView view = dialog.cropView;
        // Turned a quarter, the view lays out its content 100 wide and 200 tall, swapping the
        // bitmap's sides.
        assertEquals(100, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        assertEquals(200, view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        click(R.id.dialog_image_editor_rotate_ccw);
        click(R.id.dialog_image_editor_rotate_ccw);
        // 90 minus two quarters is -90, which is reported as 270, so the rotation stays within
        // 0..360.
        assertEquals(270f, dialog.cropView.getRotation(), 0);
        drag(50, 50, 0, 50);
        click(R.id.dialog_image_editor_reset);
        assertEquals(0f, dialog.cropView.getRotation(), 0);
        // Reset drops both the turn and the earlier drag. The frame returns to the middle square,
        // given in fractions of the image: x 0.25..0.75 of the width (source x 50..150) and the
        // full height.
        assertEquals(new RectF(0.25f, 0, 0.75f, 1), dialog.cropFrame.getFrame());

        click(R.id.dialog_image_editor_help);
        assertEquals(activity.getString(R.string.dialog_image_editor_help_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(R.id.dialog_image_editor_cancel);
        assertFalse(dialog.isShowing());
        // Cancel dismisses the dialog without producing a result.
        assertNull(dialog.getCroppedBitmap());
    }

    @Test
    public void zeroAspectFollowsTheBitmapAndRestartRecyclesTheResult() {
        dialog.setAspectRatio(0);
        show();
        // An aspect of 0 takes the bitmap's own 2:1 shape, so the frame covers the whole image and
        // OK returns all 200x100 pixels.
        assertEquals(new RectF(0, 0, 1, 1), dialog.cropFrame.getFrame());
        click(R.id.dialog_image_editor_ok);
        final Bitmap crop = dialog.getCroppedBitmap();
        assertEquals(200, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // Showing the dialog again recycles the last result and clears it, but never recycles the
        // source bitmap the caller handed in.
        dialog.show();
        assertTrue(crop.isRecycled());
        assertFalse(source.isRecycled());
        assertNull(dialog.getCroppedBitmap());
    }

    @Test
    public void okCropsTheImageAsTurned() {
        show();
        click(R.id.dialog_image_editor_rotate_cw);
        click(R.id.dialog_image_editor_ok);
        // Shown turned clockwise the image is 100x200; the square in its middle is source x
        // 50..149, its top left source pixel (50, 99).
        final Bitmap crop = dialog.getCroppedBitmap();
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // A clockwise turn maps shown (x, y) to source (y, 99 - x), so the shown bottom-right
        // pixel (99, 149) is source (149, 0).
        assertCorners(crop, 50, 99, 149, 0);
    }

    @Test
    public void frameStaysOnTheImageAndWithinItsScales() {
        dialog.setMinScale(0.4f);
        show();
        // (-55, -5) lies 5 px left of the image and beyond the frame at x 50, so the layer refuses
        // the down event.
        assertFalse("a touch on the margin is not the frame's", drag(-55, -5, 0, 0));
        // Moving the middle by (-150, +100) would take the frame off the image. It stops at the
        // left edge, and being full height already it cannot move down.
        drag(50, 50, -100, 150);
        assertEquals(new RectF(0, 0, 0.5f, 1), dialog.cropFrame.getFrame());
        drag(5, 5, 45, 45);
        // The grab point is 45 px from the centre, and moving it 40 inwards asks for a scale of
        // 5/45, about 0.11. That is clamped to the minimum of 0.4.
        assertEquals(0.4f, dialog.cropFrame.getScale(), 0);
        // At scale 0.4 the frame is 40 px wide, so (45, -5) is just outside its top-right corner
        // yet still grabs it. Dragging far outwards stops at the upper bound of 1.
        drag(45, -5, -500, -500);
        assertEquals(1f, dialog.cropFrame.getScale(), 0);
    }

    @Test
    public void turnedImageMeasuresToItsTurnedSize() {
        final RotatingImageView view = new RotatingImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        view.setRotation(90f);
        // The 45-degree turn does not undo the quarter turn's size swap: measured without limits,
        // the view reports 200x100 for a 100x200 bitmap.
        view.setRotation(45f);
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }
}
