/*
 * Shows one upload as a list row with its name, a status line, a progress bar styled by status,
 * and delete, cancel and try-again buttons. The constructor inflates the layout and wires each
 * button to post a delete, cancel or retry event on the default EventBus. update binds an upload
 * and redraws every part of the row from it. The click listeners read the singleUpload field at
 * click time, so a recycled row reports the upload last passed to update, and a click before any
 * update posts an event carrying null.
 */
package nl.cyrolia.stack.android.uploads.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.uploads.status.events.CancelUploadEvent;
import nl.cyrolia.stack.android.uploads.status.events.DeleteUploadEvent;
import nl.cyrolia.stack.android.uploads.status.events.RetryUploadEvent;
import nl.cyrolia.stack.android.util.ScreenDensityUtil;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.formatters.Formatter;

import org.greenrobot.eventbus.EventBus;

public class UploadStatusRowView extends RelativeLayout {

    private final ProgressBar uploadProgress;
    private final SuperAndroidQuery saq;

    /**
     * Set only by update, and read by the three click listeners when a button is pressed.
     */
    private SingleUpload singleUpload;

    public UploadStatusRowView(Context context) {
        this(context, null);
    }

    public UploadStatusRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, and saq then finds views inside it by id.
        View contentView = View.inflate(context, R.layout.upload_status_row_view, this);
        this.saq = new SuperAndroidQuery(contentView);
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.default_list_item_background));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(getResources().getDimensionPixelSize(R.dimen.upload_row_padding),
                getResources().getDimensionPixelSize(R.dimen.upload_row_padding),
                getResources().getDimensionPixelSize(R.dimen.upload_row_padding),
                getResources().getDimensionPixelSize(R.dimen.upload_row_padding));

        uploadProgress = saq.id(R.id.uploadProgress).getView(ProgressBar.class);

        saq.id(R.id.deleteUpload).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DeleteUploadEvent(singleUpload));
            }
        });

        saq.id(R.id.cancelUpload).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CancelUploadEvent(singleUpload));
            }
        });

        saq.id(R.id.tryAgain).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RetryUploadEvent(singleUpload));
            }
        });
    }

    public void update(SingleUpload singleUpload, Formatter<SingleUpload> formatter) {
        this.singleUpload = singleUpload;
        saq.id(R.id.name).text(getName(singleUpload));

        // Delete and cancel never show together: only an in-progress upload can be cancelled, and
        // any other status can only be deleted.
        saq.id(R.id.deleteUpload).visibleOrGone(singleUpload.getStatus() != UploadStatus.IN_PROGRESS);
        saq.id(R.id.cancelUpload).visibleOrGone(singleUpload.getStatus() == UploadStatus.IN_PROGRESS);
        updateTryAgain(singleUpload);
        adjustModifedMarginBottom(singleUpload);

        // The status enum supplies the drawable resource for this upload, so the bar's look
        // follows the status.
        uploadProgress.setProgressDrawable(ContextCompat.getDrawable(getContext(), singleUpload.getStatus().getProgressDrawable(singleUpload)));
        uploadProgress.setProgress(singleUpload.getProgress());

        StringBuilder subtext = new StringBuilder();
        // The caller's formatter describes both success and failure, an in-progress upload gets a
        // fixed uploading string, and any other status leaves the line empty before the instant
        // suffix.
        switch (singleUpload.getStatus()) {
            case SUCCESS:
                subtext.append(formatter.format(singleUpload));
                break;
            case FAILED:
                subtext.append(formatter.format(singleUpload));
                break;
            case IN_PROGRESS:
                subtext.append(getContext().getString(R.string.uploading_in_progress));
                break;
            default:
                subtext.append("");
        }
        // For example, an instant upload in progress shows the uploading text, a space and the
        // instant label in parentheses; with an empty base the line starts with that space.
        if (singleUpload.isInstantUpload()) {
            subtext.append(" (");
            subtext.append(getContext().getString((R.string.upload_type_instant)));
            subtext.append(")");
        }

        saq.id(R.id.modified).text(subtext.toString());
    }

    /**
     * Returns an empty string for a null upload or a null name, so the name view is never given
     * null.
     */
    private String getName(SingleUpload singleUpload) {
        if (singleUpload != null && singleUpload.getName() != null) {
            // Instant uploads carry a prefix that is not shown to the user
            if (singleUpload.getName().startsWith("__instantupload__")) {
                // 17 is the length of the prefix, so a name like __instantupload__photo.jpg is
                // shown as photo.jpg.
                return singleUpload.getName().substring(17);
            }
            return singleUpload.getName();
        }
        return "";
    }

    /**
     * Try-again shows for a paused upload, or for a recoverable error while some parts are not yet
     * uploaded. Its label reads resume when paused and try again otherwise, and it is set even
     * when the button is hidden.
     */
    private void updateTryAgain(SingleUpload singleUpload) {
        saq.id(R.id.tryAgain).visibleOrGone(singleUpload.isPaused()
                || (singleUpload.isRecoverableError() && !singleUpload.areAllPartsSuccessfullyUploaded()));
        String buttonText = singleUpload.isPaused() ? getResources().getString(R.string.upload_resume) : getResources().getString(R.string.upload_try_again);
        saq.id(R.id.tryAgain).text(buttonText);
    }

    /**
     * A failed row gets a 4 dp bottom margin under the status line and any other row gets 16 dp;
     * at density 2.0 that is 8 px versus 32 px.
     */
    private void adjustModifedMarginBottom(SingleUpload singleUpload) {
        int bottomMargin;
        if (singleUpload.isFailed()) {
            bottomMargin = ScreenDensityUtil.convertToPixels(4, getContext());
        } else {
            bottomMargin = ScreenDensityUtil.convertToPixels(16, getContext());
        }
        View view = saq.id(R.id.modified).getView();
        // The cast assumes the status view sits directly in a RelativeLayout. setLayoutParams is
        // called again because changing bottomMargin alone does not request a new layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }
}
