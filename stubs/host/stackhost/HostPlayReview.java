// Stand-in of the Play Store's in-app review service, which this host lacks (the served review
// library's own manager answers "Play Store not found" without it): ReviewManagerFactory hands out
// the library's FakeReviewManager, which gives a review info and completes the flow without a UI.
package stackhost;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReviewManagerFactory.class)
public class HostPlayReview {

    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
