/*
 * Builds and launches Android intents for opening a link, picking documents, sharing text, mailing
 * support with an optional log attachment, and opening or sending a local file. Local files reach
 * other apps as FileProvider content URIs under one authority, with FLAG_GRANT_READ_URI_PERMISSION
 * on the intent so the receiving app can read them. createAskForContentIntent returns its intent
 * for the caller to launch, while the other public helpers start an activity themselves.
 */
package nl.cyrolia.stack.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.guava.Optional;

public class IntentUtil {

    /**
     * startActivity throws ActivityNotFoundException to the caller when no installed app handles
     * the URI.
     */
    public static void openWebsite(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * ACTION_OPEN_DOCUMENT with any MIME type and CATEGORY_OPENABLE offers only documents that
     * open as a stream. EXTRA_ALLOW_MULTIPLE lets the user pick several, and they come back in the
     * result's clip data.
     */
    public static Intent createAskForContentIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(shareIntent);
    }

    public static void sendSupportMail(Context context, Optional<File> logsFileOptional) {

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/plain");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.support_email)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject));

        // The body string takes three format arguments in this order: the device SDK level, the
        // app version name and the app version code.
        mailIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(
                        R.string.support_email_body,
                        String.valueOf(Build.VERSION.SDK_INT),
                        StackApplication.Companion.getVersionName(),
                        String.valueOf(StackApplication.Companion.getVersionCode())
                )
        );

        if (logsFileOptional.isPresent()) {
            Uri.fromFile(logsFileOptional.get());
            // getUriForFile throws IllegalArgumentException if the log file lies outside the paths
            // configured for this provider authority.
            Uri fileUri = FileProvider.getUriForFile(context, "nl.cyrolia.stack.provider", logsFileOptional.get());

            mailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }

        Intent chooserIntent = Intent.createChooser(mailIntent, context.getString(R.string.support_email_chooser_title));

        context.startActivity(chooserIntent);
    }

    public static void openWith(Context context, Uri filePath, Node node) {
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        // Only the path part of the Uri is used to build the File, so filePath must point at a
        // local file.
        Uri uriForFile = FileProvider.getUriForFile(context, "nl.cyrolia.stack.provider", new File(filePath.getPath()));
        openFileIntent.setDataAndType(uriForFile, node.getMime());
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, and the read grant
        // lets the viewer open the content URI.
        openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles the node's MIME type, a long toast is shown and the
        // exception goes no further.
        try {
            context.startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.openWithError, Toast.LENGTH_LONG).show();
        }
    }

    public static void send(Context context, Uri filePath, Node node) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(node.getMime());
        Uri uriForFile = FileProvider.getUriForFile(context, "nl.cyrolia.stack.provider", new File(filePath.getPath()));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);

        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A chooser is always shown, so the user picks the receiving app each time instead of a
        // default one.
        Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.send));

        context.startActivity(chooserIntent);
    }

    /**
     * Grants read and write access to the URI to each package whose activities resolve the intent
     * with MATCH_DEFAULT_ONLY, making one grantUriPermission call per resolved activity.
     */
    private static void grantPermissionToAllPackages(Context context, Uri uriForFile, Intent sendIntent) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
