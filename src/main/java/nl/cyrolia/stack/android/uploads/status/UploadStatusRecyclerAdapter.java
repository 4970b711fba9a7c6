/*
 * A RecyclerView adapter that shows one UploadStatusRowView per SingleUpload, taking rows from the
 * list it was given and rendering each through the shared Formatter. The list is held by
 * reference, not copied, so changes to it appear only after the usual RecyclerView notify calls.
 */
package nl.cyrolia.stack.android.uploads.status;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import nl.cyrolia.stack.android.util.formatters.Formatter;

public class UploadStatusRecyclerAdapter extends RecyclerView.Adapter<UploadStatusRecyclerAdapter.UploadStatusViewHolder> {

    private final List<SingleUpload> uploads;
    private final Formatter<SingleUpload> formatter;

    public UploadStatusRecyclerAdapter(List<SingleUpload> uploads, Formatter<SingleUpload> formatter) {
        // A null list becomes an empty list, so the adapter reports 0 items.
        this.uploads = uploads == null ? Collections.emptyList() : uploads;
        this.formatter = formatter;
    }

    @NonNull
    @Override
    public UploadStatusViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parameter i is the view type; it is ignored because every row is a new
        // UploadStatusRowView.
        return new UploadStatusViewHolder(new UploadStatusRowView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull UploadStatusViewHolder uploadStatusViewHolder, int i) {
        SingleUpload singleUpload = uploads.get(i);
        // All rendering is delegated to the row view, which updates a recycled row in place with
        // the upload at this position.
        uploadStatusViewHolder.uploadStatusRowView.update(singleUpload, formatter);
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    public static class UploadStatusViewHolder extends RecyclerView.ViewHolder {

        final UploadStatusRowView uploadStatusRowView;

        public UploadStatusViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder, which always passes in an
            // UploadStatusRowView.
            uploadStatusRowView = (UploadStatusRowView) itemView;
        }
    }
}
