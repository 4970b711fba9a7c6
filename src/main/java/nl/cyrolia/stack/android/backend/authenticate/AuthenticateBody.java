/*
 * Carries username and password for authentication, with sessionDuration preset to 3600; the class
 * has no accessors.
 */
package nl.cyrolia.stack.android.backend.authenticate;

public class AuthenticateBody {
    private long sessionDuration = 3600;
    private String username;
    private String password;

    public AuthenticateBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
