/*
 * Screen where the user enters a multi-factor code. The pre-token and username arrive as intent
 * extras. Tapping verify sends the code, stores the returned session token, and then runs
 * AuthenticateFunctions to get and persist a device token. On success it saves the username and
 * finishes with RESULT_OK. On failure it cancels the progress dialog and shows the mfaNotValid
 * view, with text chosen by HTTP status.
 */
package nl.cyrolia.stack.android.login.mfa

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BaseActivity
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.common.dialogs.RxDialog
import nl.cyrolia.stack.android.login.AuthenticateFunctions
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

import retrofit2.Response

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class MFAVerifyActivity : BaseActivity()
{
    companion object
    {
        const val INTENT_MFA_PRE_TOKEN: String = "MFAVerifyActivity.mfaPreToken"
        const val INTENT_USERNAME: String = "MFAVerifyActivity.userName"
    }

    /**
     * Carries the HTTP status of a failed verify call so mfaVerifyError can pick a message; other
     * errors carry no code.
     */
    class MfaVerificationFailedException(val code: Int, msg: String) : RuntimeException(msg);

    /**
     * Kept so the success and error handlers can cancel the dialog. It is null until the first
     * verify attempt.
     */
    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_mfa_verify)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.login_verify_title)

        val mfaPreToken = intent.getStringExtra(INTENT_MFA_PRE_TOKEN)
        val userName = intent.getStringExtra(INTENT_USERNAME)

        findViewById<Button>(R.id.verifyButton).setOnClickListener {
            val pre2FaToken = mfaPreToken
            val username = userName
            // If either extra was missing from the intent, a tap does nothing.
            if (pre2FaToken != null && username != null)
            {
                verify2FaToken(pre2FaToken, username)
            }
        }
    }

    private fun verify2FaToken(pre2FaToken: String, username: String)
    {
        val tokenValue = findViewById<EditText>(R.id.authenticationCode).text.toString().trim()

        // A blank or whitespace-only code never reaches the server; a neutral dialog asks for the
        // code instead.
        if (tokenValue.isNotBlank())
        {
            showLoginDialog()
            // The device-token step runs only after the session token has been stored on the API
            // factory. Results are moved to the main thread because both handlers touch views.
            StackApiFactory
                .getInstance()
                .stackApi
                .verify2FaToken(pre2FaToken, tokenValue)
                .flatMap { check2FaResponse(it) }
                .doOnNext { StackApiFactory.setxSessionToken(it) }
                .flatMap { AuthenticateFunctions.getDeviceTokenAndPersist() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loginSucces(username) }, { mfaVerifyError(it) })
        }
        else
        {
            RxDialog
                .createDialog(this, R.string.login_error_title, R.string.login_enter_mfa, RxDialog.DialogButton.NEUTRAL)
                .take(1)
                .subscribe {  }
        }
    }

    private fun check2FaResponse(response: Response<Void>): Observable<String>
    {
        return when
        {
            // A missing X-Sessiontoken header gives a null token. A non-2xx status becomes
            // MfaVerificationFailedException carrying that status.
            response.code() in 200..299 -> { Observable.just(response.headers()["X-Sessiontoken"]) }
            else -> { Observable.error(MfaVerificationFailedException(response.code(), "MFA verify error")) }
        }
    }

    private fun showLoginDialog()
    {
        // A new dialog is created on every attempt, so the field refers only to the latest one.
        progress = ProgressDialog(this)
        progress?.setTitle("Login")
        progress?.setMessage(getString(R.string.login_connectMessage))
        progress?.show()
    }

    private fun loginSucces(username: String)
    {
        progress?.cancel()
        LoginPreferences.setUsername(username)
        // The launching intent is passed back unchanged as the result data.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun mfaVerifyError(throwable: Throwable)
    {
        progress?.cancel()
        (throwable as? MfaVerificationFailedException)?.let {
            findViewById<TextView>(R.id.mfaNotValid).text =
                when (it.code)
                {
                    401 -> getString(R.string.login_mfaError_401)
                    412 -> getString(R.string.login_mfaError_412)
                    429 -> getString(R.string.login_mfaError_429)
                    500 -> getString(R.string.login_mfaError_500)
                    else -> getString(R.string.login_mfaError_503)
                }
        }
        findViewById<TextView>(R.id.mfaNotValid).visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return when (item.itemId)
        {
            android.R.id.home ->
            {
                finish()
                // The up button and back both use the same left_to_right/right_to_left transition.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
                true
            }
            else -> false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed()
    {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    override fun onResume()
    {
        super.onResume()
        // Focus goes to the code field on every resume. The keyboard request is posted to run 150
        // ms later on the view's queue, not immediately.
        val editText = saq.id(R.id.authenticationCode).editText
        editText.requestFocus()
        editText.postDelayed({
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }, 150)
    }
}
