/*
 * Builds a token request body from a label and an expiry timestamp that is fixed at construction.
 */
package nl.cyrolia.stack.android.backend.authenticate;

import timber.log.Timber;

public class AuthenticateTokenBody {
    private final String TAG = "AuthenticateTokenBody";

    private String label;
    private long expiresAt;

    public AuthenticateTokenBody(String label){
        this.label = label;
        // The timestamp is in Unix seconds: current milliseconds divided by 1000, plus the fixed
        // offset.
        this.expiresAt = (System.currentTimeMillis()/1000) + (50 * 7 * 24 * 60 * 60); //one year in the futur
        Timber.e("one year in the futur "+expiresAt);
    }
}
