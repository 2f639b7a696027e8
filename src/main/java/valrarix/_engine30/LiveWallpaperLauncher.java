/*
 * Opens the system preview for one live wallpaper service when some activity handles that request,
 * and otherwise falls back to the general live-wallpaper picker with a long toast telling the user
 * how to find the wallpaper. Both paths add the new-task flag, so the caller may pass any context,
 * not only an activity.
 */
package valrarix._engine30;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Opens the system's live-wallpaper preview for one wallpaper service, or, where no preview can
 * open it, the live-wallpaper picker with instructions for finding it there.
 */
public class LiveWallpaperLauncher
{
    /**
     * @param packageName        the package holding the service.
     * @param serviceClassSuffix the service's class name after the package, from its first dot.
     * @param instructions       shown over the picker.
     */
    public static void launch(Context context, String packageName, String serviceClassSuffix, String instructions)
    {
        Intent preview = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The class name is the package joined directly to the suffix, so a suffix of ".Service"
        // in package "a.b" names "a.b.Service".
        preview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(packageName, packageName + serviceClassSuffix));
        preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checking resolution first avoids starting an intent no activity handles, which would
        // throw ActivityNotFoundException.
        if (preview.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(preview);
            return;
        }

        Intent picker = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        picker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(picker);
        // The toast is shown after the picker starts so it appears over it.
        Toast.makeText(context, instructions, Toast.LENGTH_LONG).show();
    }
}
