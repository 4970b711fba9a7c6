/*
 * Broadcast receiver that, when NetworkUtil.isWifiEnabled() reports true, starts a ten-second
 * timer on the io scheduler and then reports NetworkUtil.isWifiEnabledAndActive(true) to the
 * listener. Each qualifying broadcast cancels the previous timer. A burst of broadcasts therefore
 * gives a single callback, ten seconds after the last one.
 */
package nl.cyrolia.stack.android.instantupload.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.util.network.NetworkUtil

import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ConnectivityChangeReceiver(val connectivityChangeListener : ConnectivityChangeListener) : BroadcastReceiver()
{
    companion object
    {
        private const val TAG = "ConnectivityChangeReceiver"
    }

    private var compositeSubscription = CompositeSubscription()

    override fun onReceive(context : Context, intent : Intent)
    {
        Log.d(TAG, "Wifi broadcast trigger")
        if (NetworkUtil.isWifiEnabled())
        {
            // Clearing unsubscribes any pending timer, so only the latest broadcast reaches the
            // listener. Unlike unsubscribe(), clear() leaves the CompositeSubscription usable for
            // the add below.
            compositeSubscription.clear()
            compositeSubscription.add(
                Observable
                    .timer(10, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .take(1)
                    .subscribe({ checkMediaToUploadIfWifiIsAvailable(context) }, { Log.e(TAG, it.message)})
            )
        }
    }

    private fun checkMediaToUploadIfWifiIsAvailable(context: Context)
    {
        connectivityChangeListener.onConnectivityChanged(NetworkUtil.isWifiEnabledAndActive(true))
    }
}
