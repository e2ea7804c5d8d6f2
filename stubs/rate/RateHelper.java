package rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's rate-dialog library, which no package registry serves: a plain dialog
 * asking to rate the app, whose Rate button opens the app's store page.
 */
public final class RateHelper {

    private RateHelper() {
    }

    /**
     * Shows the dialog. With finishOnClose (back on the main screen) closing the dialog also
     * finishes the activity. The stand-in shows the dialog every time, however it was asked.
     */
    public static void showRateDialog(Activity activity, boolean finishOnClose, boolean userAsked) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Do you like the app? Please rate it in the store.")
                .setPositiveButton("Rate", (d, which) -> openStorePage(activity))
                .setNegativeButton("Later", null)
                .create();
        if (finishOnClose) {
            dialog.setOnDismissListener(d -> activity.finish());
        }
        dialog.show();
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
