/*
 * Counts app launches in private shared preferences and shows a three-button rate dialog once the
 * count reaches the threshold. The count and a stop flag are the only state: "rate" and "no
 * thanks" set the flag, "remind later" zeroes the count, and each button then calls the matching
 * callback method. A prompt closed without a button leaves the count at or above the threshold, so
 * it returns on the next launch.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been opened LAUNCHES_UNTIL_PROMPT times. "Remind later"
 * starts the count again; "rate" opens the app's store page, and it and "no thanks" end the prompt
 * for good. Texts are the app's strings rate_title, rate_message, rate_rate, rate_later and
 * rate_nothanks.
 */
public class RatePrompt
{
    public static final String PREFS_NAME = "rate_prompt";
    public static final int LAUNCHES_UNTIL_PROMPT = 3;

    /**
     * Counts one launch and shows the prompt when it is due.
     *
     * @return the dialog shown, or null when none is due.
     */
    public static AlertDialog onLaunch(final Activity activity, final RateDialogCallback callback)
    {
        // Read on every launch; keys are "dontshowagain" (boolean) and "launchcount" (int).
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
        {
            return null;
        }

        final int launches = prefs.getInt("launchcount", 0) + 1;
        // The launch is saved before the threshold check, so launches that show no dialog still
        // count; commit writes synchronously.
        prefs.edit().putInt("launchcount", launches).commit();
        // With a threshold of 3, launches 1 and 2 return null and launch 3 shows the dialog.
        if (launches < LAUNCHES_UNTIL_PROMPT)
        {
            return null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(text(activity, "rate_title"))
                .setMessage(text(activity, "rate_message"))
                .setPositiveButton(text(activity, "rate_rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // The flag is saved before opening the store, so the prompt ends even if
                        // no store app can open the link.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        try
                        {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log2.warn("No store app to rate in");
                        }
                        // Runs whether or not the store page opened.
                        callback.onRate();
                    }
                })
                .setNeutralButton(text(activity, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // Zeroing the count means the prompt returns after another three launches.
                        prefs.edit().putInt("launchcount", 0).commit();
                        callback.onRemindLater();
                    }
                })
                .setNegativeButton(text(activity, "rate_nothanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        callback.onNoThanks();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    private static String text(Context context, String name)
    {
        // Looks up the string by name in the app's own package at call time.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
