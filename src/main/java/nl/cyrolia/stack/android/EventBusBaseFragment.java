package nl.cyrolia.stack.android;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseFragment that receives EventBus events while it is resumed.
 */
public class EventBusBaseFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
