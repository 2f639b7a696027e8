package valrarix._engine30;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * An image crop dialog.
 */
public class CropDialog extends Dialog {
    /**
     * The source bitmap belongs to the caller; only croppedBitmap is recycled here.
     */
    protected RotatingImageView cropView;
    protected AspectFrameView cropFrame;
    protected Bitmap sourceBitmap = null;
    protected Bitmap croppedBitmap = null;
    protected float aspectRatio = 1;
    protected float currentAspect = 1;
    protected int mode = 0;

    /**
     * Create a CropDialog using default layout from resources.
     *
     * @param context the context to use for the dialog.
     */
    public CropDialog(final Context context) {
        // Resources are looked up by name, so the app must ship layout dialog_image_editor and
        // drawable crop_frame. getIdentifier returns 0 when a name is missing, and loading id 0
        // throws.
        this(
                context,
                context.getResources().getIdentifier("dialog_image_editor", "layout", context.getPackageName()),
                context.getResources().getDrawable(context.getResources().getIdentifier("crop_frame", "drawable", context.getPackageName())),
                false, 0);
    }

    /**
     * Create a CropDialog with custom layout parameters.  This will create a dialog styled like in the default layout file
     * (see: layout/dialog_image_editor.xml), thus the layout parameter will need to have similar view names in it's elements.
     *
     * @param context        the context to use for the Dialog.
     * @param layout         resource ID to the layout to use.
     * @param cropFrameStyle the Drawable to use as a NinePatch for the crop frame.
     * @param hideTitle      if set to true, no title bar will be used.
     * @param styleResId     style resource to use.
     */
    public CropDialog(final Context context, final int layout, final Drawable cropFrameStyle, final boolean hideTitle,
                      final int styleResId) {
        super(context, styleResId);

        // Window features must be requested before setContentView.
        if (hideTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // buildLayout looks up views in the inflated layout, so the content must be set first.
        setContentView(layout);
        buildLayout(layout, cropFrameStyle);
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Sets the aspect ratio of the frame.
     *
     * @param value Aspect ratio as width/height.  A value of 1 would crop to a square.  A value of 0 would keep
     *              the aspect ratio of the selected image.
     */
    public void setAspectRatio(final float value) {
        // The raw value is kept so a later setSourceBitmap knows whether to follow the image's
        // shape. cropFrame exists once the constructor has finished.
        aspectRatio = value;
        if (aspectRatio > 0.0f) {
            currentAspect = aspectRatio;
        } else {
            if (sourceBitmap != null) {
                // Example: a 1920x1080 bitmap gives 1.778.
                currentAspect = ((float) sourceBitmap.getWidth()) / ((float) sourceBitmap.getHeight());
            } else {
                currentAspect = 1;
            }
        }
        cropFrame.setAspectRatio(currentAspect);
    }

    /**
     * Builds the layout.
     *
     * @param layout Resource id to use for this layout.
     */
    @SuppressLint("NewApi")
    protected void buildLayout(final int layout, final Drawable frame) {
        final Context context = getContext();
        final Resources resources = context.getResources();
        final String pack = context.getPackageName();
        final RelativeLayout imageLayout =
                (RelativeLayout) findViewById(resources.getIdentifier("dialog_image_editor_image_layout", "id", pack));

        final int marginLeft = resources.getDimensionPixelSize(
                resources.getIdentifier("dialog_image_editor_margin_left", "dimen", pack));
        final int marginRight = resources.getDimensionPixelSize(
                resources.getIdentifier("dialog_image_editor_margin_right", "dimen", pack));
        final int marginTop = resources.getDimensionPixelSize(
                resources.getIdentifier("dialog_image_editor_margin_top", "dimen", pack));
        final int marginBottom = resources.getDimensionPixelSize(
                resources.getIdentifier("dialog_image_editor_margin_bottom", "dimen", pack));

        // Image
        cropView = new RotatingImageView(context);
        // Finds an id unused in this dialog's hierarchy, because the frame and touch layer align
        // to the image view by that id.
        int imageId = layout + 1;
        while (findViewById(imageId) != null) {
            ++imageId;
        }
        cropView.setId(imageId);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cropView.setLayoutParams(layoutParams);
        imageLayout.addView(cropView);

        // Image crop frame
        cropFrame = new AspectFrameView(context);

        // setBackground exists from API 16; older versions need the deprecated call, which is why
        // NewApi is suppressed.
        if (Build.VERSION.SDK_INT <= 15) {
            cropFrame.setBackgroundDrawable(frame);
        } else {
            cropFrame.setBackground(frame);
        }
        cropFrame.setAspectRatio(currentAspect);
        // Zero size plus alignment on all four sides stretches the frame to the image view's
        // bounds, inset by the margins.
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;
        layoutParams.topMargin = marginTop;
        layoutParams.bottomMargin = marginBottom;
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
        cropFrame.setLayoutParams(layoutParams);
        imageLayout.addView(cropFrame);

        // Separate touch listener layer that sits on top of the Crop Frame to handle the touch events.
        final CropTouchLayer cropTouchLayer = new CropTouchLayer(this, context);
        cropTouchLayer.setFrame(cropFrame);
        cropTouchLayer.setFrameMargins(marginLeft, marginTop, marginRight, marginBottom);
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);

        cropTouchLayer.setLayoutParams(layoutParams);
        imageLayout.addView(cropTouchLayer);

        final Rect padding = new Rect();
        // The frame drawable must be a NinePatchDrawable or this cast throws; a null background
        // leaves the padding at zero.
        NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) cropFrame.getBackground();
        if (ninePatchDrawable != null) {
            ninePatchDrawable.getPadding(padding);
        }
        // Margins plus the nine-patch padding keep the picture inside the frame's inner border.
        cropView.setPadding(
                marginLeft + padding.left,
                marginTop + padding.top,
                marginRight + padding.right,
                marginBottom + padding.bottom
        );

        final View rotateCcw =
                findViewById(resources.getIdentifier("dialog_image_editor_rotate_ccw", "id", pack));
        final View rotateCw =
                findViewById(resources.getIdentifier("dialog_image_editor_rotate_cw", "id", pack));
        final View help =
                findViewById(resources.getIdentifier("dialog_image_editor_help", "id", pack));
        final View cancel =
                findViewById(resources.getIdentifier("dialog_image_editor_cancel", "id", pack));
        final View reset =
                findViewById(resources.getIdentifier("dialog_image_editor_reset", "id", pack));
        final View ok =
                findViewById(resources.getIdentifier("dialog_image_editor_ok", "id", pack));

        // All six button ids must exist in the layout; a missing one makes findViewById return
        // null and this call throws.
        rotateCcw.setOnClickListener(new RotateCcwListener(this));
        rotateCw.setOnClickListener(new RotateCwListener(this));
        help.setOnClickListener(new HelpListener(this, context, resources, pack));
        cancel.setOnClickListener(new CancelListener(this));
        reset.setOnClickListener(new ResetListener(this));
        ok.setOnClickListener(new OkListener(this));
    }

    /**
     * Set the image to use for the crop layer.
     *
     * @param bitmap Bitmap to use as source for the image.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        cropView.setImageBitmap(sourceBitmap);
        // With a fixed aspect ratio, the frame is left as it was.
        if (aspectRatio <= 0.0f) {
            if (sourceBitmap != null)
                currentAspect = ((float) sourceBitmap.getWidth()) / ((float) sourceBitmap.getHeight());
            else
                currentAspect = 1;
            cropFrame.setAspectRatio(currentAspect);
        }
    }

    /**
     * Returns the cropped image bitmap.
     *
     * @return the cropped Bitmap, or null if there is none.
     */
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /**
     * Set the minimum scale of the crop frame to use when adjusting it's size.
     *
     * @param scale Minimum scale value to use.
     */
    public void setMinScale(final float scale) {
        cropFrame.setMinScale(scale);
    }

    /**
     * Recycles and clears any previously cropped bitmap when the dialog is started.
     * Overridden from the base Dialog class.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each show recycles the previous result, so any bitmap taken from getCroppedBitmap must
        // be used or copied before the dialog is started again.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }
        croppedBitmap = null;
    }

}
