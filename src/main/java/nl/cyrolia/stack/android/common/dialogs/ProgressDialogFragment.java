/*
 * A dialog fragment that inflates a spinner layout and fills its text view from a string resource
 * id. The id travels in the arguments Bundle, so the message is still there when the system
 * recreates the fragment.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.databinding.ProgressDialogFragmentBinding;

/**
 * Shows a spinner with a message while a request runs. The caller dismisses it when the request
 * ends.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * The key that newInstance stores the resource id under and onCreateView reads it back from.
     */
    private static final String MESSAGE = "message";

    public static ProgressDialogFragment newInstance(@StringRes int message) {
        Bundle args = new Bundle();
        args.putInt(MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressDialogFragmentBinding binding = ProgressDialogFragmentBinding.inflate(inflater, container, false);
        // requireArguments throws if the fragment was built without newInstance, because then no
        // Bundle was set.
        binding.progressInfoText.setText(requireArguments().getInt(MESSAGE));
        return binding.getRoot();
    }
}
