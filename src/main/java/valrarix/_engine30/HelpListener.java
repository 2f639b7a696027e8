/*
 * Click handler that opens a plain alert showing the help string, found by name among the given
 * package's string resources, with one OK button that only closes it.
 */
package valrarix._engine30;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Shows the help text (string dialog_image_editor_help_text, looked up by name like the dialog's
 * other resources).
 */
public class HelpListener implements View.OnClickListener {
    protected final Context context;
    protected final Resources resources;
    protected final String pack;

    public HelpListener(final CropDialog dialog, final Context context, final Resources resources, final String pack) {
        this.context = context;
        this.resources = resources;
        this.pack = pack;
    }

    @Override
    public void onClick(final View view) {
        // The resource id is looked up on every click and setMessage loads that id's text, so
        // whichever package name was passed in decides which string appears.
        new AlertDialog.Builder(context)
                .setMessage(resources.getIdentifier("dialog_image_editor_help_text", "string", pack))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
