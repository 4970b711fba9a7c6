/*
 * Shows the upload status screen. The fragment builds a Compose view wrapped in the app theme and
 * passes it a view model that reads upload records from the repository. The view model is created
 * lazily, on first use during composition, so requireContext() there needs the fragment to be
 * attached.
 */
package nl.cyrolia.stack.android.uploads.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import nl.cyrolia.stack.android.ui.theme.StackTheme
import nl.cyrolia.stack.android.util.database.UploadStatusRepository

class UploadStatusFragment : Fragment() {
    /**
     * Calling the factory directly, instead of going through a ViewModelProvider, ties the view
     * model to this fragment instance, so a recreated fragment builds a new one and refreshes
     * again.
     */
    val viewModel: UploadStatusViewModel by lazy {
        UploadStatusViewModel.Factory(
            uploadStatusRepository = UploadStatusRepository(requireContext()),
        ).create(modelClass = UploadStatusViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(context = requireContext()).apply {
            // Disposes the composition with the view's lifecycle, so it is torn down in
            // onDestroyView and rebuilt on the next onCreateView.
            setViewCompositionStrategy(
                strategy = ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )

            setContent {
                StackTheme {
                    UploadView(
                        viewModel = viewModel,
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so there is no bundle to restore.
         */
        fun newInstance(): UploadStatusFragment {
            return UploadStatusFragment()
        }
    }

}
