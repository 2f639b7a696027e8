/*
 * Renders widget text into an offscreen bitmap. Callers set paint attributes and call drawText any
 * number of times; each call draws on the canvas and also appends the text to a running
 * description. applyTo then pushes the finished bitmap and the space-joined description into one
 * image view of a RemoteViews. Paint state carries over between draws, so each draw uses whatever
 * color, size, alignment and typeface were last set.
 */
package valrarix._engine30.appwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.RemoteViews;

/**
 * Text drawn into a bitmap for a widget's image view, so the widget can show any font and size. The
 * view's content description reads the texts drawn, for screen readers.
 */
public class TextBitmap {
    protected final BaseAppWidget owner;
    protected final Bitmap bitmap;
    protected final Canvas canvas;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Texts drawn so far, joined by single spaces. Nothing in this class clears it, so one
     * instance serves one rendering.
     */
    protected final StringBuilder texts = new StringBuilder();

    /**
     * @param opaque - a bitmap without alpha (RGB_565) instead of a transparent ARGB_8888 one
     */
    public TextBitmap(final BaseAppWidget owner, final int width, final int height, final boolean opaque) {
        this.owner = owner;
        // RGB_565 has no alpha channel, so an opaque bitmap covers whatever is behind the view.
        this.bitmap = Bitmap.createBitmap(width, height, opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
    }

    public void setColor(final int color) {
        paint.setColor(color);
    }

    public void setTextSize(final float size) {
        paint.setTextSize(size);
    }

    public void setTextAlign(final Align align) {
        paint.setTextAlign(align);
    }

    public void setTypeface(final Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void getTextBounds(final String text, final Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    /**
     * Draws text with its baseline at y, placed at x by the current alignment.
     */
    public void drawText(final String text, final float x, final float y) {
        canvas.drawText(text, x, y, paint);
        // A space goes only between texts: drawing "12" then "45" gives "12 45".
        texts.append(texts.length() > 0 ? " " : "").append(text);
    }

    /**
     * Sets the paint to color, size, align and typeface, then draws text.
     */
    public void drawText(final String text, final float x, final float y, final int color, final float size, final Align align, final Typeface typeface) {
        setColor(color);
        setTextSize(size);
        setTextAlign(align);
        setTypeface(typeface);
        drawText(text, x, y);
    }

    public void applyTo(final RemoteViews views, final int viewId) {
        views.setImageViewBitmap(viewId, bitmap);
        views.setContentDescription(viewId, texts.toString());
    }
}
