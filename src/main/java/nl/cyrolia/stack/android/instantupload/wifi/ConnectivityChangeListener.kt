/*
 * Callback contract that receives one Boolean saying whether Wi-Fi is now connected.
 */
package nl.cyrolia.stack.android.instantupload.wifi

interface ConnectivityChangeListener
{
    fun onConnectivityChanged(wifiConnected: Boolean)
}
