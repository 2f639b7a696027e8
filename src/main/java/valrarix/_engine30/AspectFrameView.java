/*
 * Sizes and places a crop box of fixed aspect ratio inside the area its parent lays it out in.
 * Scale, centre and ratio are kept as fractions of that area, and each setter calls requestLayout.
 * layout then turns them into the view's real bounds through getFrame.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame. Its parent gives it the area over the image; it places itself inside that area
 * as a box of its aspect ratio, from the largest box that fits (scale 1) down to its minimum scale,
 * around a centre the touch layer moves. The part inside the background's padding is the framed
 * region.
 */
public class AspectFrameView extends View {
    /**
     * Width over height of the box in pixels.
     */
    protected float aspectRatio = 1;
    protected float minScale = 0.2f;
    protected float scale = 1;
    protected float centerX = 0.5f;
    protected float centerY = 0.5f;
    /** Size inside the padding of the area given at the last layout. */
    protected int areaWidth = 0;
    protected int areaHeight = 0;

    public AspectFrameView(final Context context) {
        super(context);
    }

    public void setAspectRatio(final float value) {
        aspectRatio = value;
        requestLayout();
    }

    public void setMinScale(final float value) {
        minScale = value;
        // Clamps the current scale again against the new minimum.
        scaleTo(scale);
    }

    public float getScale() {
        return scale;
    }

    public void scaleTo(final float value) {
        scale = Math.max(minScale, Math.min(1f, value));
        requestLayout();
    }

    /** Moves the frame by a distance in pixels; it stops at the area's edges. */
    public void moveBy(final float dx, final float dy) {
        final RectF frame = getFrame();
        // Starts from the clamped frame's centre, not the stored one, so dragging past an edge
        // builds up no hidden offset; the pixel distance becomes a fraction of the area.
        centerX = frame.centerX() + (areaWidth > 0 ? dx / areaWidth : 0);
        centerY = frame.centerY() + (areaHeight > 0 ? dy / areaHeight : 0);
        requestLayout();
    }

    public void reset() {
        scale = 1;
        centerX = 0.5f;
        centerY = 0.5f;
        requestLayout();
    }

    /**
     * @return the framed region as fractions (0 to 1) of the area inside the padding.
     */
    public RectF getFrame() {
        float width = scale;
        float height = scale;
        if (areaWidth > 0 && areaHeight > 0) {
            // Example: area 400 by 200, ratio 1, scale 1: 400 > 200, so width becomes 200 / 400 =
            // 0.5 and height stays 1, a 200 by 200 box; a centre of 0.5 then puts left at 0.25.
            if (areaWidth > areaHeight * aspectRatio) {
                width *= areaHeight * aspectRatio / areaWidth;
            } else {
                height *= areaWidth / aspectRatio / areaHeight;
            }
        }
        // Clamping keeps the box inside 0..1 whatever the centre is.
        final float left = Math.max(0f, Math.min(1f - width, centerX - width / 2));
        final float top = Math.max(0f, Math.min(1f - height, centerY - height / 2));
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public void layout(final int l, final int t, final int r, final int b) {
        areaWidth = r - l - getPaddingLeft() - getPaddingRight();
        areaHeight = b - t - getPaddingTop() - getPaddingBottom();
        final RectF frame = getFrame();
        // Each side moves in by the part of the area outside the frame, so the view keeps its
        // padding around the framed region.
        super.layout(l + Math.round(frame.left * areaWidth), t + Math.round(frame.top * areaHeight),
                r - Math.round((1f - frame.right) * areaWidth), b - Math.round((1f - frame.bottom) * areaHeight));
    }
}
