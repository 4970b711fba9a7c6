/*
 * Caches a FavoriteImages object as Gson JSON under one key of the private "STACK" shared
 * preferences, and hides it on read once it has expired.
 */
package nl.cyrolia.stack.android.util.preferences

import android.content.Context
import nl.cyrolia.stack.android.backend.GsonFactory
import nl.cyrolia.stack.android.widgets.FavoriteImages

object PreferencesCache {
    private const val favImaqesCacheKey = "favoriteImages"

    fun cacheFavoriteImages(context: Context, item: FavoriteImages) {
        val sp = context.getSharedPreferences("STACK", Context.MODE_PRIVATE)
        val serializedObject = GsonFactory.getInstance().gson.toJson(item)
        // commit writes synchronously, so the cache is on disk when this returns, while removal
        // below uses the asynchronous apply.
        sp.edit()
            .putString(favImaqesCacheKey, serializedObject)
            .commit()
    }

    fun removeFavoriteImages(context: Context) {
        val sp = context.getSharedPreferences("STACK", Context.MODE_PRIVATE)
        sp.edit().remove(favImaqesCacheKey).apply()
    }


    fun getFavoriteImages(context: Context, nowMillis: Long): FavoriteImages? {
        val sp = context.getSharedPreferences("STACK", Context.MODE_PRIVATE)
        val serializedData: String? = sp.getString(favImaqesCacheKey, null)

        // A missing string gives null. A parsed object for which isNotExpired(nowMillis) is false
        // also gives null, but it stays stored until removeFavoriteImages runs.
        return serializedData?.let {
            GsonFactory.getInstance().gson.fromJson(serializedData, FavoriteImages::class.java)
                .takeIf { favoriteImages ->
                    favoriteImages.isNotExpired(nowMillis)
                }
        }
    }

    fun getFavImaqesCacheKey(): String {
        return favImaqesCacheKey
    }

}
