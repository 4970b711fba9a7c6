package nl.cyrolia.stack.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import rx.subscriptions.CompositeSubscription;

/**
 * Basic fragment that takes care of subscriptions and a SuperAndroidQuery Object.
 */
public class BaseFragment extends Fragment {

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    protected View view;
    public SuperAndroidQuery saq;

    public BaseFragment() {
        super();
    }

    /**
     * Can avoid theming quirks by initializing the fragment with the inflated layoutId.
     */
    public BaseFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the subscription set on each create, so a fragment recreated after onDestroy
        // gets a fresh one.
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Inflates the layout and creates the saq Object.
     * @param inflater Directly from the onCreateView method.
     * @param container Directly from the onCreateView method.
     * @param savedInstanceState Directly from the onCreateView method.
     * @param layoutId the id of the layout to use.
     * @return the inflated view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {
        // Passes false because the fragment attaches the returned view itself.
        view = inflater.inflate(layoutId, container, false);
        // saq stays null unless this overload runs; inflating through the layoutId constructor
        // does not create it.
        saq = new SuperAndroidQuery(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribes everything added since onCreate.
        compositeSubscription.clear();
    }
}
