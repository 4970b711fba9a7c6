/*
 * Obtains a device token from the authenticate endpoint, stores it and rebuilds the shared API
 * instance. It then loads the current user and stores that user's files node id. Callers subscribe
 * to getDeviceTokenAndPersist. A non-2xx authenticate response or a failing /me call ends the
 * stream with an error.
 */
package nl.cyrolia.stack.android.login

import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.authenticate.AuthenticateTokenBody
import nl.cyrolia.stack.android.backend.users.Me
import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

import retrofit2.Response

import rx.Observable

object AuthenticateFunctions
{
    private const val TAG = "AuthenticateFunctions"

    fun getDeviceTokenAndPersist(): Observable<Me>
    {
        return getDeviceToken()
            .doOnNext {
                LoginPreferences.setDeviceToken(it)
                // The instance is rebuilt after the token is saved, so the /me request below goes
                // through an instance created after that save.
                StackApiFactory.updateInstance()
            }
            .flatMap {
                // If /me fails, the error is passed on to the subscriber.
                StackApiFactory
                    .getInstance()
                    .stackApi
                    .me
                    .doOnNext { LoginPreferences.setFilesNodeId(it.filesNodeID) }
                    .onErrorResumeNext { Observable.error<Me>(it) }
            }
    }

    private fun getDeviceToken(): Observable<String>
    {
        val body = AuthenticateTokenBody("stack-android")
        return StackApiFactory()
            .stackApi
            .authenticate(body)
            .flatMap { checkDeviceToken(it) }
    }

    internal fun checkDeviceToken(response: Response<Void>): Observable<String>
    {
        return when
        {
            // Any 2xx status counts as success, for example 204. If the X-AppToken header is
            // absent, the emitted token is null.
            response.code() in 200..299 ->
            {
                Log.d(TAG, "devicetoken received")
                Observable.just(response.headers()["X-AppToken"])
            }
            else -> { Observable.error(RuntimeException("Login Error")) }
        }
    }
}
