/*
 * Holds typed references to the five views of the instant video upload settings layout. Callers
 * either inflate the layout into an existing parent through inflate, which then binds against that
 * parent, or call bind on a view that already contains the layout. Both paths end in bind, which
 * looks up each required id in turn and fails fast with the missing id's resource name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

/**
 * 即时视频上传设置布局绑定类，对应 view_settings_instantvideoupload.xml
 */
public final class ViewSettingsInstantvideouploadBinding implements ViewBinding {
    /**
     * When the binding is created through inflate, this is the parent that was passed in, not a
     * view produced by the inflater.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RelativeLayout instantVideoUpload;

    @NonNull
    public final AppCompatCheckBox instantVideoUploadCheckBox;

    @NonNull
    public final LinearLayout instantVideoUploadDetails;

    @NonNull
    public final TextView uploadPath;

    @NonNull
    public final FrameLayout uploadPathLayout;

    private ViewSettingsInstantvideouploadBinding(@NonNull View rootView, @NonNull RelativeLayout instantVideoUpload,
            @NonNull AppCompatCheckBox instantVideoUploadCheckBox,
            @NonNull LinearLayout instantVideoUploadDetails, @NonNull TextView uploadPath,
            @NonNull FrameLayout uploadPathLayout) {
        this.rootView = rootView;
        this.instantVideoUpload = instantVideoUpload;
        this.instantVideoUploadCheckBox = instantVideoUploadCheckBox;
        this.instantVideoUploadDetails = instantVideoUploadDetails;
        this.uploadPath = uploadPath;
        this.uploadPathLayout = uploadPathLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSettingsInstantvideouploadBinding inflate(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout's views are added straight into parent, and parent becomes the binding root,
        // so there is no detached mode and a null parent is rejected before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated content to parent, so bind(parent) below
        // finds the new children under it.
        inflater.inflate(R.layout.view_settings_instantvideoupload, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewSettingsInstantvideouploadBinding bind(@NonNull View rootView) {
        // id is set before every lookup so that, after a break, it still names the view that was
        // not found.
        int id;
        missingId: {
            id = R.id.instantVideoUpload;
            RelativeLayout instantVideoUpload = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (instantVideoUpload == null) {
                break missingId;
            }

            id = R.id.instantVideoUploadCheckBox;
            AppCompatCheckBox instantVideoUploadCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
            if (instantVideoUploadCheckBox == null) {
                break missingId;
            }

            id = R.id.instantVideoUploadDetails;
            LinearLayout instantVideoUploadDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (instantVideoUploadDetails == null) {
                break missingId;
            }

            id = R.id.uploadPath;
            TextView uploadPath = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (uploadPath == null) {
                break missingId;
            }

            id = R.id.uploadPathLayout;
            FrameLayout uploadPathLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (uploadPathLayout == null) {
                break missingId;
            }

            return new ViewSettingsInstantvideouploadBinding(rootView, instantVideoUpload,
                    instantVideoUploadCheckBox, instantVideoUploadDetails, uploadPath, uploadPathLayout);
        }
        // Example: if the checkbox lookup fails, id still holds R.id.instantVideoUploadCheckBox,
        // and getResourceName turns it into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
