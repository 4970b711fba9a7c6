/*
 * Shows toast messages for errors and information, logging any given throwable through Timber.
 * showErrorDialog counts the failure kinds in a list of ActionStatus values and builds a single
 * toast message from those counts.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.ActionStatus;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Strings;

import timber.log.Timber;

public final class DialogHelper {

    private static final String TAG = "DialogHelper";



    /**
     * Display an error toast with given text and log the throwable
     */
    public static void showError(Context context, @StringRes int errorMessage, Throwable throwable) {
        // A null throwable skips logging; the toast is shown either way.
        if (throwable != null) {
            Timber.e(throwable);
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Display an information toast with given text
     */
    public static void showInfo(Context context, @StringRes int infoMessage) {
        Toast.makeText(context, infoMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Display an error toast with given text for the result of a node action
     */
    public static void showErrorDialog(Context context, List<ActionStatus> statuses, @StringRes int errorType) {
        // For example, [SUCCESS, ERROR_EXISTING, ERROR_EXISTING, ERROR_UNKNOWN] gives errorExist 2
        // and errorUnknown 1; SUCCESS entries are not counted.
        int errorExist  = new FArrayList<>(statuses)
            .filter(element -> element == ActionStatus.ERROR_EXISTING)
            .size();
        int errorUnknown = new FArrayList<>(statuses)
            .filter(element -> element == ActionStatus.ERROR_UNKNOWN)
            .size();

        StringBuilder stringBuilder = new StringBuilder();

        if (errorExist > 0) {
            stringBuilder.append(context.getString(R.string.node_action_error_exist, String.valueOf(errorExist)));
        }
        if (errorUnknown > 0) {
            // errorType is a string resource naming the action. It is inserted into the
            // server-error text together with the count.
            stringBuilder.append(context.getString(R.string.node_action_error_server, context.getString(errorType), String.valueOf(errorUnknown)));
        }

        String message = stringBuilder.toString();

        // When neither count is above zero, the message is empty and no toast appears, so an
        // all-success list stays silent.
        if (!Strings.isNullOrEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
