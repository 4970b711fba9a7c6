/*
 * Reads and writes onboarding and review-prompt state: a review task counter, whether the review
 * prompt is done, the date a review was taken, and whether the cast onboarding was seen. All
 * values live in the STACK preferences file and are written synchronously with commit.
 */
package nl.cyrolia.stack.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OnboardPreferences extends AbstractPreferences {

    public static final String REVIEW_TASK_COUNTER = "review_task_counter";
    public static final String REVIEW_PROMPT_DONE = "review_prompt_done";
    public static final String SEEN_CAST_ONBOARD = "seen_cast_onboard";

    public static final String REVIEW_TAKEN_DATE = "review_taken_date";

    /**
     * Starts at 0 when never set.
     */
    public static int reviewTaskCounter(final Context context) {
        return get().getInt(REVIEW_TASK_COUNTER, 0);
    }

    public static void setReviewTaskCounter(final Context context, int counter) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putInt(REVIEW_TASK_COUNTER, counter);
        editor.commit();
    }

    public static boolean isReviewPromptDone(final Context context) {
        return get().getBoolean(REVIEW_PROMPT_DONE, false);
    }

    /**
     * Writes REVIEW_PROMPT_DONE, the flag isReviewPromptDone reads. PrivacyPreferences has a
     * method with the same name that uses a different key.
     */
    public static void setPrivacyOnboardDone(final Context context, final boolean onboarDone) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(REVIEW_PROMPT_DONE, onboarDone);
        editor.commit();
    }

    public static String reviewTakenDate(final Context context) {
        // Null until a date is stored; the string comes back exactly as it was given.
        return get().getString(REVIEW_TAKEN_DATE, null);
    }

    public static void setReviewTakenDate(final Context context, final String date) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(REVIEW_TAKEN_DATE, date);
        editor.commit();
    }

    public static void setSeenCastOnboard(Context context, boolean b) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(SEEN_CAST_ONBOARD, b);
        editor.commit();
    }

    public static boolean getSeenCastOnboard(Context context) {
        // False until setSeenCastOnboard stores true.
        return get().getBoolean(SEEN_CAST_ONBOARD, false);
    }

}
