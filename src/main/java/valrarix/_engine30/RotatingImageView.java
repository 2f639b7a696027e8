/*
 * Shows its drawable turned by 0, 90, 180 or 270 degrees and sizes the view so the turned image
 * fits inside the measure specs and padding. setRotation stores an accepted angle and requests
 * layout. onMeasure then rebuilds the shared image matrix in four steps: center the drawable on
 * the origin, rotate it, shift it back by half its size, and scale it to the fitted size. The
 * aspect ratio is kept throughout.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable rotated by a multiple of 90 degrees,
 * rotating and scaling it through the image matrix.
 */

public class RotatingImageView extends ImageView {

    protected float rotation = 0f;

    protected final Matrix matrix = new Matrix();

    public RotatingImageView( final Context context ) {
        super( context );
        // MATRIX scale type makes the view draw with the matrix built in onMeasure.
        setScaleType( ScaleType.MATRIX );
    }

    @Override
    public float getRotation() {
        // Returns the stored angle; setRotation below never calls super, so the view's own
        // rotation property is left untouched.
        return rotation;
    }

    @Override
    protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
        final Drawable drawable = getDrawable();

        if (drawable == null) {
            // Without a drawable there is nothing to fit, so default measuring applies.
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            return;
        }

        final int leftBorder = getPaddingLeft();
        final int rightBorder = getPaddingRight();
        final int topBorder = getPaddingTop();
        final int bottomBorder = getPaddingBottom();

        final Matrix matrix = this.matrix;
        matrix.reset();
        // Centering first makes the rotation turn the image about its middle.
        matrix.postTranslate( drawable.getIntrinsicWidth() * -0.5f, drawable.getIntrinsicHeight() * -0.5f );
        matrix.postRotate( rotation );
        int width, height;

        // Example: a 200x100 drawable, 150 allowed width and 10 padding per side gives width 130
        // and height (int)(130*100/200+0.5) = 65.
        if (rotation == 0f || rotation == 180f) {
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();

            final int measuredWidth = View.getDefaultSize( drawableWidth, widthMeasureSpec );
            final int measuredHeight = View.getDefaultSize( drawableHeight, heightMeasureSpec );

            width = drawableWidth;
            height = drawableHeight;

            if (width + leftBorder + rightBorder > measuredWidth) {
                width = measuredWidth - leftBorder - rightBorder;
                height = (int) ((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() + 0.5f);
            }

            if (height + topBorder + bottomBorder > measuredHeight) {
                height = measuredHeight - topBorder - bottomBorder;
                width = (int) ((float) height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() + 0.5f);
            }

            // Shifting by half the unturned size moves the top-left corner to the origin; the
            // scale then maps intrinsic pixels onto the fitted width and height.
            matrix.postTranslate( drawable.getIntrinsicWidth() * 0.5f, drawable.getIntrinsicHeight() * 0.5f );
            matrix.postScale( (float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight() );
        } else {
            // Rotated by 90 or 270 degrees: the drawable's sides swap
            final int drawableHeight = drawable.getIntrinsicWidth();
            final int drawableWidth = drawable.getIntrinsicHeight();

            final int measuredWidth = View.getDefaultSize( drawableWidth, widthMeasureSpec );
            final int measuredHeight = View.getDefaultSize( drawableHeight, heightMeasureSpec );

            // The turned image's width is the drawable's intrinsic height.
            width = drawableWidth;
            height = drawableHeight;

            if (width + leftBorder + rightBorder > measuredWidth) {
                width = measuredWidth - leftBorder - rightBorder;
                // The intrinsic sides swap in these ratios because the displayed aspect is turned.
                height = (int) ((float) width * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() + 0.5f);
            }

            if (height + topBorder + bottomBorder > measuredHeight) {
                height = measuredHeight - topBorder - bottomBorder;
                width = (int) ((float) height * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() + 0.5f);
            }

            matrix.postTranslate( drawable.getIntrinsicHeight() * 0.5f, drawable.getIntrinsicWidth() * 0.5f );
            matrix.postScale( (float) width / drawable.getIntrinsicHeight(), (float) height / drawable.getIntrinsicWidth() );
        }

        setImageMatrix( matrix );
        // Padding is added back so the image area alone matches the fitted size.
        setMeasuredDimension( width + leftBorder + rightBorder, height + topBorder + bottomBorder );
    }

    @Override
    public void setRotation( final float value ) {
        // Any other angle is ignored and the previous one stays, but layout is still requested.
        if (value == 0f || value == 90f || value == 180f || value == 270f) {
            rotation = value;
        }
        requestLayout();
    }

}
