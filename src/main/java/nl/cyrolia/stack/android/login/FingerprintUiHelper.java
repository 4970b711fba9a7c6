package nl.cyrolia.stack.android.login;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

	/**
	 * Errors and hints stay visible this long before the reset runnable restores the hint state.
	 * onError() also waits this long.
	 */
	private static final long ERROR_TIMEOUT_MILLIS = 1600L;
	private static final long SUCCESS_DELAY_MILLIS = 1300L;

	private final FingerprintManager mFingerprintManager;
	private final ImageView mIcon;
	private final TextView errorTextView;
	private final Callback mCallback;
	private CancellationSignal mCancellationSignal;

	/**
	 * Set before cancel() so that the error callback caused by our own cancellation is not shown
	 * and does not trigger onError().
	 */
	private boolean mSelfCancelled;

	/**
	 * Builder class for {@link FingerprintUiHelper} which holds the {@link FingerprintManager}
	 * and takes other arguments in the {@link #build} method.
	 */
	public static class FingerprintUiHelperBuilder {

		private final FingerprintManager mFingerPrintManager;

		/**
		 * Builder constructor that gets the {@link FingerprintManager} from the application.
		 */
		public FingerprintUiHelperBuilder() {
			mFingerPrintManager = StackApplication.Companion.getApplication().getSystemService(FingerprintManager.class);
		}

		/**
		 * Build the {@link FingerprintUiHelper}
		 */
		public FingerprintUiHelper build(ImageView icon, TextView errorTextView, Callback callback) {
			return new FingerprintUiHelper(mFingerPrintManager, icon, errorTextView, callback);
		}
	}

	/**
	 * Constructor for {@link FingerprintUiHelper}. This method is expected to be called from
	 * only the {@link FingerprintUiHelperBuilder} class.
	 *
	 * @param fingerprintManager the {@link FingerprintManager}.
	 * @param icon the fingerprint icon
	 * @param errorTextView the error text
	 * @param callback the callback to trigger when the fingerprint is recognized
	 */
	private FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView,
								Callback callback) {
		mFingerprintManager = fingerprintManager;
		mIcon = icon;
		this.errorTextView = errorTextView;
		mCallback = callback;
	}

	/**
	 * Checks if fingerprint hardware is available and fingerprints are enrolled
	 * @return true if available, false otherwise
	 */
	public boolean isFingerprintAuthAvailable() {
		return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
	}

	public void startListening(FingerprintManager.CryptoObject cryptoObject) {
		// Without hardware or enrolled fingerprints this returns silently. No callback is fired
		// and the icon is left unchanged.
		if (!isFingerprintAuthAvailable()) {
			return;
		}
		mCancellationSignal = new CancellationSignal();
		// Cleared for each new session so that real errors after a restart are reported again.
		mSelfCancelled = false;
		mFingerprintManager
				.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
		mIcon.setImageResource(R.drawable.ic_fp_40px);
	}

	public void stopListening() {
		if (mCancellationSignal != null) {
			mSelfCancelled = true;
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		if (!mSelfCancelled) {
			showError(errString);
			// The icon's handler delays onError() by ERROR_TIMEOUT_MILLIS. A later success does
			// not cancel it.
			mIcon.postDelayed(() -> mCallback.onError(), ERROR_TIMEOUT_MILLIS);
		}
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		showError(helpString);
	}

	@Override
	public void onAuthenticationFailed() {
		showError(mIcon.getResources().getString(
				R.string.fingerprint_not_recognized));
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		// Stops a pending reset from clearing the success text during the SUCCESS_DELAY_MILLIS
		// wait.
		errorTextView.removeCallbacks(mResetErrorTextRunnable);
		mIcon.setImageResource(R.drawable.ic_fingerprint_success);
		errorTextView.setTextColor(
				errorTextView.getResources().getColor(R.color.fingerprint_success_color));
		errorTextView.setText(
				errorTextView.getResources().getString(R.string.fingerprint_success));
		mIcon.postDelayed(() -> mCallback.onAuthenticated(), SUCCESS_DELAY_MILLIS);
	}

	private void showError(CharSequence error) {
		mIcon.setImageResource(R.drawable.ic_fingerprint_error);
		errorTextView.setText(error);
		errorTextView.setTextColor(
				errorTextView.getResources().getColor(R.color.fingerprint_warning_color));
		// A repeated error restarts the timeout instead of adding a second reset.
		errorTextView.removeCallbacks(mResetErrorTextRunnable);
		errorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
	}

	public Runnable mResetErrorTextRunnable = new Runnable() {
		@Override
		public void run() {
			errorTextView.setTextColor(
					errorTextView.getResources().getColor(R.color.fingerprint_hint_color));
			errorTextView.setText("");
			mIcon.setImageResource(R.drawable.ic_fp_40px);
		}
	};

	/**
	 * Callback for the result of the fingerprint authentication
	 */
	public interface Callback {

		void onAuthenticated();

		void onError();
	}
}
