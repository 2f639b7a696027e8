/*
 * On a down event it picks move or resize from where the touch lands relative to the frame view's
 * bounds, and records the start state. Each move event then drives the frame through moveBy or
 * scaleTo, and up or cancel clears the mode. setFrame must be called before touches arrive,
 * because a down event reads the frame.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the image that moves and resizes the crop frame by touch. A touch that
 * starts in the middle half of the frame moves it; one that starts elsewhere on the image resizes
 * it about its centre, by how far the finger goes from that centre. The touch mode is kept in the
 * dialog's mode field.
 */
public class CropTouchLayer extends View {
    protected static final int MODE_NONE = 0;
    protected static final int MODE_MOVE = 1;
    protected static final int MODE_RESIZE = 2;

    protected final CropDialog dialog;
    protected AspectFrameView frame;
    /** The margins between this layer's edges (those of the image view) and the image. */
    protected final Rect margins = new Rect();
    /**
     * Touch position at the previous event, so each move passes only the change since then.
     */
    protected float lastX, lastY;
    /**
     * Frame centre, touch distance from it and frame scale, all taken at the down event that
     * started a resize.
     */
    protected float centerX, centerY, startDistance, startScale;

    public CropTouchLayer(final CropDialog dialog, final Context context) {
        super(context);
        this.dialog = dialog;
    }

    public void setFrame(final AspectFrameView view) {
        frame = view;
    }

    public void setFrameMargins(final int left, final int top, final int right, final int bottom) {
        margins.set(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch in the margins, outside the image, returns false, so this view does not
                // take the gesture and gets none of its later events.
                if (x < margins.left || y < margins.top || x > getWidth() - margins.right
                        || y > getHeight() - margins.bottom) {
                    return false;
                }
                // The frame's position relative to this layer, from the difference of the two
                // views' lefts and tops.
                final float left = frame.getLeft() - getLeft();
                final float top = frame.getTop() - getTop();
                final float width = frame.getWidth();
                final float height = frame.getHeight();
                // Example: a frame 200 wide at left 100 moves for x between 150 and 250; a touch
                // outside that band resizes it.
                if (x > left + width / 4 && x < left + width * 3 / 4 && y > top + height / 4 && y < top + height * 3 / 4) {
                    dialog.mode = MODE_MOVE;
                } else {
                    dialog.mode = MODE_RESIZE;
                    centerX = left + width / 2;
                    centerY = top + height / 2;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startScale = frame.getScale();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dialog.mode == MODE_MOVE) {
                    frame.moveBy(x - lastX, y - lastY);
                } else if (dialog.mode == MODE_RESIZE && startDistance > 0) {
                    // Scale follows the ratio of distances: starting 50 px from the centre at
                    // scale 0.5 and dragging to 100 px asks for 1.0, which scaleTo clamps. The
                    // startDistance check avoids dividing by zero.
                    frame.scaleTo(startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dialog.mode = MODE_NONE;
                return true;
        }
        return false;
    }

}
