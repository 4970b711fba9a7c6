/*
 * Empty marker event that StackApiFactory posts on the default EventBus after a 401 response.
 */
package nl.cyrolia.stack.android.backend;

public class LoginErrorEvent {
}
