/*
 * Login screen that first checks a server address and then signs the user in. checkHost tidies the
 * typed address, stores it and probes it with a throwaway authenticate call. hostSucces or
 * hostError then enable or disable the login button, which login() requires. login() chains
 * authenticate, checkUserLogin and the device-token step on an Rx Observable, ending in
 * loginSucces or loginError on the main thread. When the server asks for a second factor,
 * checkUserLogin hands over to MFAVerifyActivity and the flow resumes in onActivityResult.
 */
package nl.cyrolia.stack.android.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.UUID;

import nl.capaxit.bundlestatelib.state.annotations.IntentExtra;
import nl.cyrolia.stack.Constants;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.PrivacyOnboardDialogFragment;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.authenticate.AuthenticateBody;
import nl.cyrolia.stack.android.common.dialogs.RxDialog;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.guava.Strings;
import nl.cyrolia.stack.android.login.mfa.MFAVerifyActivity;
import nl.cyrolia.stack.android.login.multiuser.InsertUserUseCase;
import nl.cyrolia.stack.android.servicelocator.RealServiceLocator;
import nl.cyrolia.stack.android.util.IntentUtil;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.compat.WindowCompatUtil;
import nl.cyrolia.stack.android.util.database.UserRepository;
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.util.preferences.PrivacyPreferences;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class AccountActivity extends AppCompatActivity {

	private static final String TAG = "AccountActivity";
	/**
	 * Intent extras read by fillInExistingStackAddressAndUsername; both must be present for either
	 * to be used.
	 */
	public static final String EXISTING_STACK_ADDRESS = "existingStackAddress";
	public static final String EXISTING_USERNAME = "existingUsername";
	public static final String CHANGE_PASSWORD_ONLY = "change_password_only";
	private boolean showPassword;
	private SuperAndroidQuery saq;
	private EditText hostnameInput;
	private ProgressDialog progress;
	@IntentExtra(name = CHANGE_PASSWORD_ONLY)
	private boolean changePasswordOnly;
	/**
	 * Request code for MFAVerifyActivity, matched in onActivityResult to finish login after the
	 * second factor.
	 */
	public static final int REQUEST_CODE = 200;

	private UserRepository userRepository;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userRepository = new UserRepository(this, () -> UUID.randomUUID().toString(),  new RealtimeProvider());

		saq = new SuperAndroidQuery(this);
		WindowCompatUtil.setStatusBarColor(this,getWindow(),R.color.colorPrimary);
		setContentView(R.layout.activity_account);
		if (Constants.isEnableProtection()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		saq.id(R.id.newByStack).clicked(v -> IntentUtil.openWebsite(this, getString(R.string.login_newToStackUrl)));
		saq.id(R.id.newByStack).getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					Toast.makeText(StackApplication.Companion.getContext(), "Secure Flag Removed", Toast.LENGTH_SHORT).show();
				} else {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
					Toast.makeText(StackApplication.Companion.getContext(), "Secure Flag reset", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		hostnameInput = saq.id(R.id.hostnameInput).getEditText();

		if (LoginPreferences.getStackWebadres(this).isPresent()) {
			hostnameInput.setText(LoginPreferences.getStackWebadres(this).get());
		}

		if (LoginPreferences.getUsername().isPresent()) {
			saq.id(R.id.username).text(LoginPreferences.getUsername().get());
		}

		hostnameInput.setOnEditorActionListener(hostNextListener());
		hostnameInput.setOnFocusChangeListener(hostnameInputFocusChangeListener());

		saq.id(R.id.password).getEditText().setOnEditorActionListener(passwordReadyListener());
		saq
			.id(R.id.passwordVisibilityToggle)
			.clicked(togglePasswordVisibility());
		saq
			.id(R.id.loginButton)
			.clicked(v -> login());

		// In password-only mode the address and username fields are locked, and the host is probed
		// so the login button can be enabled.
		if (changePasswordOnly) {
			saq.id(R.id.hostnameInput).enabled(false);
			saq.id(R.id.username).enabled(false);
			checkHost();
		}

		// A stored address is probed on each start, so together with the calls above and in
		// fillAndCheckHost the host can be probed more than once.
		if (LoginPreferences.getStackWebadres(this).isPresent()) {
			checkHost();
		}

		if (!hasBeenPrivacyOnboarded()) {
			PrivacyOnboardDialogFragment dialogFragment = new PrivacyOnboardDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "privacyOnboardDialog");
		}
		populateUserSelector();
		// Runs last, so intent extras overwrite the stored address and username filled in above.
		fillInExistingStackAddressAndUsername();
	}

	private void fillInExistingStackAddressAndUsername() {
		String existingStack = getIntent().getStringExtra(EXISTING_STACK_ADDRESS);
		String existingUsername = getIntent().getStringExtra(EXISTING_USERNAME);
		// If only one extra is given, nothing is filled in or checked.
		if (existingStack != null && existingUsername != null) {
			fillAndCheckHost(existingStack, existingUsername);
		}
	}

	private void fillAndCheckHost(String stackAddress, String existingUsername) {
		hostnameInput.setText(stackAddress);
		saq.id(R.id.username).getView(AppCompatEditText.class).setText(existingUsername);
		checkHost();
	}

	private void populateUserSelector() {
	}

	boolean hasBeenPrivacyOnboarded() {
		Context baseContext = getBaseContext();
		return PrivacyPreferences.isPrivacyOnboardDone(baseContext);
	}

	private void login() {
		// The login button is enabled by hostSucces and disabled by hostError, so this waits for a
		// successful host check and a well-formed URL.
		if (URLUtil.isValidUrl(hostnameInput.getText().toString()) && saq.id(R.id.loginButton).getView().isEnabled()) {

			Timber.i("Login");
			String username = saq.id(R.id.username).getTextView().getText().toString();
			String password = saq.id(R.id.password).getTextView().getText().toString();

			// An empty username or password skips the network call and shows a dialog instead.
			if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
				saq.id(R.id.credentialsFeedback).invisible();
				showLoginDialog();
				// Only onNext is handled, so when checkUserLogin returns an empty stream for the
				// MFA path the chain completes without calling loginSucces or loginError. Any
				// error, including a non-2xx status, ends in loginError.
				authenticate(username, password)
					.flatMap(r -> checkUserLogin(r, username))
					.flatMap(r -> AuthenticateFunctions.INSTANCE.getDeviceTokenAndPersist())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(me -> loginSucces(username),
						throwable -> {
							Timber.d("credentials are wrong");
							loginError();
						});
			} else {
				// take(1) ends the subscription after the first button event.
				RxDialog.createDialog(
						this,
						R.string.login_error_title,
						R.string.login_enter_data,
						RxDialog.DialogButton.NEUTRAL)
					.take(1)
					.subscribe();
			}
		}
	}

	private Observable<Void> checkUserLogin(Response<Void> response, String username) {
		// Any status outside 200..299, for example 401 or 500, becomes an error and ends in
		// loginError.
		if (response.code() < 200 || response.code() >= 300) {
			return Observable.error(new RuntimeException("Login Error"));
		}

		Timber.d("credentials are correct");

		// The header must equal "true" exactly; a missing header gives null and takes the
		// session-token branch.
		if ("true".equals(response.headers().get("X-2fa-Required"))) {
			startMfaVerificationActivity(response, username);

			// An empty stream stops the chain here, so the device token is not fetched on the MFA
			// path.
			return Observable.empty();
		} else {
			// MFA is not necessary, save the X-Sessiontoken
			StackApiFactory.setxSessionToken(response.headers().get("X-Sessiontoken"));
		}

		// Emitting one item lets the following flatMap fetch the device token.
		return Observable.just(null);
	}



	private void startMfaVerificationActivity(Response<Void> response, String username) {
		// This runs inside flatMap before observeOn(mainThread), so it may be off the main thread;
		// posting to the main looper moves the dialog and activity work there.
		new Handler(Looper.getMainLooper()).post(() -> {

			// Need to cancel the progress dialog
			progress.cancel();

			Intent intent = new Intent(this, MFAVerifyActivity.class);
			intent.putExtra("MFAVerifyActivity.mfaPreToken", response.headers().get("X-Pre2FAToken"));
			intent.putExtra("MFAVerifyActivity.userName", username);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
		});
	}

	private Observable<Void> checkWebLogin(Response<Void> response) {
		// Only a 401 counts as a reachable server for the dummy credentials; a 200 or 404 is
		// treated as a host error.
		if (response.code() != 401) {
			return Observable.error(new RuntimeException("Login Error"));
		}
		Timber.d("weblogin oke");
		return Observable.just(null);
	}

	private Observable<Response<Void>> authenticate(String username, String password) {
		AuthenticateBody authenticateBody = new AuthenticateBody(username, password);
		return new StackApiFactory().getStackApi().authenticate(authenticateBody);
	}


	private void showLoginDialog() {
		// A new dialog is made on each login, and the field is cancelled by loginSucces,
		// loginError and the MFA hand-off.
		progress = new ProgressDialog(this);
		progress.setTitle("Login");
		progress.setMessage(getString(R.string.login_connectMessage));
		progress.show();
	}

	private void loginSucces(String username) {
		progress.cancel();
		LoginPreferences.setUsername(username);

		Optional<String> stackWebadres = LoginPreferences.getStackWebadres(this);

		// The account is recorded through InsertUserUseCase only when an address is stored.
		if (stackWebadres.isPresent()) {
			new InsertUserUseCase(this, RealServiceLocator.INSTANCE).execute(
				stackWebadres.get(),
				username
			);
		}

		// Finishing removes this screen, so Back from MainActivity does not return to login.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void loginError() {
		progress.cancel();
		saq.id(R.id.credentialsFeedback).visible();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the MFA screen proceeds; any other result leaves the user here.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

	}

	private void checkHost() {
		saq.id(R.id.hostProgress).visible();
		saq.id(R.id.hostnameFeedback).invisible();
		saq.id(R.id.secureMessage).invisible();
		String string = saq.id(R.id.hostnameInput).getTextView().getText().toString().trim();
		// Strip characters that are not allowed in a hostname
		String regex = "[\\s\\?#\\[\\]@!$&'()*+,;=]|%(?![0-9a-fA-F]{2})";
		string = string.replaceAll(regex, "");

		if (string.contains("http://")) {
			string = string.replace("http://", "https://");
		}
		if (!string.contains("//")) {
			string = "https://" + string;
		}

		if (string.endsWith("/")) {
			string = string.replaceAll("/+$","");
		}

		// A value with no dot is treated as a short name and gets the default domain appended.
		if (!string.contains(".")) {
			string = string + ".stack.storage";
		}

		// Writes the tidied value back so the user sees what is probed.
		saq.id(R.id.hostnameInput).text(string);

		// Fails only when both checks fail.
		if (!string.matches("https://.+") && !URLUtil.isValidUrl(string)) {
			hostError();
			return;
		}

		try {
			Timber.i("checkHost: %s", string);
			// The address is stored before updateInstance and the probe; hostError clears it again
			// if the probe fails, so a bad host is not left saved.
			LoginPreferences.setStackWebadres(string);
			StackApiFactory.updateInstance();
			// A 401 for dummy credentials means the host is a reachable stack
			authenticate("bla", "bla")
				.flatMap(this::checkWebLogin)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(r -> {
						hostSucces();
						StackApiFactory.updateInstance();
					},
					throwable -> hostError());
		} catch (Throwable e) {
			hostError();
		}
	}

	private void hostError() {
		// Clearing the address also makes StartActivity send the user back here on the next
		// launch.
		LoginPreferences.setStackWebadres(null);
		saq.id(R.id.hostProgress).invisible();
		saq.id(R.id.secureMessage).invisible();
		// Shows a retry control that reruns the whole check.
		saq.id(R.id.checkHost).visible().clicked(v -> checkHost());
		saq.id(R.id.hostnameFeedback).text(R.string.login_host_couldntFindHost).visible();
		saq.id(R.id.loginButton).enabled(false);
	}

	private void hostSucces() {
		Timber.i("hostSuccess");
		saq.id(R.id.secureMessage).visible();
		saq.id(R.id.hostProgress).invisible();
		saq.id(R.id.checkHost).gone();
		saq.id(R.id.loginButton).enabled(true);
		saq.id(R.id.username).getEditText().requestFocus();
	}

	private TextView.OnEditorActionListener hostNextListener() {
		return (v, actionId, event) -> {
			// Only the Next action is consumed; other editor actions go on to default handling.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				checkHost();
				return true;
			}
			return false;
		};
	}

	private TextView.OnEditorActionListener passwordReadyListener() {
		return (v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				login();
				return true;
			}
			return false;
		};
	}

	private View.OnFocusChangeListener hostnameInputFocusChangeListener() {
		return (v, hasFocus) -> {
			// Leaving the address field re-probes the host with whatever was typed.
			if (!hasFocus) {
				checkHost();
			}
		};
	}

	private View.OnClickListener togglePasswordVisibility() {
		return (v) -> {
			// Each click flips the flag, swapping both the icon and whether the password text is
			// masked.
			showPassword = !showPassword;
			saq
				.id(R.id.passwordVisibilityToggle)
				.image(showPassword ? R.drawable.ic_hide : R.drawable.ic_view);
			saq
				.id(R.id.password)
				.getEditText()
				.setInputType(showPassword ?
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		};
	}
}
