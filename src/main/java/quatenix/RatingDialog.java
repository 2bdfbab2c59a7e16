/*
 * Decides on each call whether to prompt for an app-store rating and shows a three-button dialog
 * when one is due. showRatingIfDue counts calls and records the first-call time in private
 * preferences, and it prompts once both thresholds are met. The Rate and No buttons set a flag
 * that stops all later prompts and counting. Remind me later leaves the counters as they are, so
 * the next call prompts again.
 */
package quatenix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public abstract class RatingDialog {
    public static void showRatingIfDue(Context context) {
        final String app_prefs = "com.voids.notcampro";
        boolean rateNow = false;

        SharedPreferences prefs = context.getSharedPreferences(app_prefs, Context.MODE_PRIVATE);

        // Once the flag is set, counting stops too, because the method returns before making any
        // edit.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // 0 means no first launch was recorded yet, so the current time becomes the first-launch
        // time.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least three days and three launches before prompting
        final long daysUntilPrompt = 3;
        // Three days is 259,200,000 ms.
        final long millisecondsUntilPrompt = daysUntilPrompt * 24 * 60 * 60 * 1000;

        final long launchesUntilPrompt = 3;

        // Both conditions must hold. For example, a fifth call on day two still waits, and the
        // next call after day three prompts.
        if (launch_count >= launchesUntilPrompt) {
            if (System.currentTimeMillis() >= date_firstLaunch + millisecondsUntilPrompt) {
                rateNow = true;
            }
        }

        if (rateNow) {
            showRatingDialog(context, editor);
        }

        // apply writes the count and date now. The dialog buttons may later commit the same editor
        // with the flag added.
        editor.apply();
    }

    public static void onRatePressed(final SharedPreferences.Editor editor, final Context context, DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        try {
            // Opens the store listing through a market URI. ActivityNotFoundException means no app
            // on the device handles that URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.voids.notcampro")));
        } catch (ActivityNotFoundException e) {
            // No app store on the device: nothing opens and the dialog closes.
        }
        dialog.dismiss();
    }

    /**
     * Changes no preference, so the dialog appears again on the next call while the thresholds
     * stay met.
     */
    public static void onLaterPressed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onNoPressed(final SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        dialog.dismiss();
    }

    public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {
        final String app_name = "NoteCam Pro - photo with Map info and notes [GPS CameraStamp]";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Rate " + app_name)
                .setMessage(
                        String.format(
                                "If you enjoy using %s, please take a moment to rate it. Thanks for your support!",
                                app_name))
                .setPositiveButton(
                        String.format("Rate %s", app_name),
                        (dialog, which) -> onRatePressed(editor, context, dialog, which))
                .setNeutralButton(
                        "Remind me later",
                        (dialog, which) -> onLaterPressed(dialog, which))
                .setNegativeButton(
                        "No, thanks",
                        (dialog, which) -> onNoPressed(editor, dialog, which))
                .create().show();
    }
}
