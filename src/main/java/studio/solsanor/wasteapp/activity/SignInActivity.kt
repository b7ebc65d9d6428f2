/*
 * Signs a user in to Parse with email and password, then sends them on to the next screen. The
 * fields can be prefilled from intent extras, which the two Context extensions at the bottom set.
 * The activity is its own listener for text changes, the keyboard send action and the login
 * button. Both the send action and the button call login, which runs on the UI thread under the
 * inherited job and branches on the exception the Parse call returns.
 */
package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_sign_in.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.CurrentParseUserManager
import studio.solsanor.wasteapp.parse.ParseErrorManager
import studio.solsanor.wasteapp.parse.ParseUserConnectionManager
import studio.solsanor.wasteapp.utils.StringUtils

/**
 * `Activity` for signing in.
 */
class SignInActivity : BaseActivity(), TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        initViews()
        setPrivacyPolicyTextView()
    }

    private fun setPrivacyPolicyTextView() {
        StringUtils
            .clickableStyleFormattedString(this, privacyPolicyTextView, R.string.privacy_policy, R.string.privacy_privacy_policies_text)
        privacyPolicyTextView.setOnClickListener {
            startPdfActivityForPrivacy()
        }
    }

    private fun initViews() {
        // The watcher is attached before the fields are prefilled, so the setText calls below
        // already trigger onTextChanged.
        emailEditText.addTextChangedListener(this)
        emailTextInputLayout.initTextWatcher()
        emailTextInputLayout.setRequired(false)

        passwordEditText.addTextChangedListener(this)
        passwordEditText.setOnEditorActionListener(this)
        passwordTextInputLayout.initTextWatcher()
        passwordTextInputLayout.setRequired(false)

        loginButton.setOnClickListener(this)
        // Prefilled values enable the button right away through onTextChanged, because the
        // listeners are already attached.
        emailEditText.setText(intent.getStringExtra(EXTRA_EMAIL))
        passwordEditText.setText(intent.getStringExtra(EXTRA_PASSWORD))

        initLoadingDialog(R.string.onboarding_dialog_signin_title, R.string.onboarding_dialog_signin_content)
    }

    /**
     * The button is disabled and loading is shown around the suspending login call, so a second
     * tap can't start a parallel attempt.
     */
    private fun login() = launch(UI, parent = job) {
        loginButton.isEnabled = false
        val email = emailEditText.text.toString()
        val password = passwordEditText.text.toString()
        showLoading(true)
        // A null result means success; any failure comes back as the exception rather than being
        // thrown.
        val e = ParseUserConnectionManager.login(email, password)
        showLoading(false)
        loginButton.isEnabled = true
        if (e == null) {
            // The community id must be stored before the next screen starts.
            CurrentCommunityManager.setCurrentCommunityId(applicationContext, CurrentParseUserManager.firstCommunityId)
            // The user's hasAcceptedTOS flag decides between the main screen and the privacy
            // screen.
            if (ParseUser.getCurrentUser().getBoolean("hasAcceptedTOS")) {
                MainActivity.startActivity(this@SignInActivity)
            } else {
                PrivacyActivity.startActivity(this@SignInActivity)
            }
            // finishAffinity clears the task, so Back can't return to sign-in.
            finishAffinity()
        } else if (e.code == 205) {
            startConfirmActivityWithInfo(email, password)
        } else {
            showError(e)
            // The fields are marked only when ParseErrorManager classifies the error as invalid
            // credentials.
            showInvalidCredentials(e)
        }
    }

    private fun showInvalidCredentials(e: ParseException) {
        if (ParseErrorManager.isInvalidCredentials(e)) {
            emailTextInputLayout.setErrorString(R.string.signin_error_email)
            passwordTextInputLayout.setErrorString(R.string.signin_error_password)
            emailTextInputLayout.forceShowError()
            passwordTextInputLayout.forceShowError()
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // For example, email "a" with an empty password keeps the button disabled.
        loginButton.isEnabled = emailEditText.text.isNotEmpty() && passwordEditText.text.isNotEmpty()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the send action logs in; returning false lets other actions keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            login()
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.loginButton -> {
                login()
            }
        }
    }

    companion object {
        /**
         * These keys are shared with startSignInActivityWithInfo.
         */
        const val EXTRA_EMAIL = "extra.email"
        const val EXTRA_PASSWORD = "extra.password"
    }
}

/**
 * Starts [SignInActivity].
 */
fun Context.startSignInActivity() {
    // Without extras, both fields start empty.
    startActivity(Intent(this, SignInActivity::class.java))
}

/**
 * Starts [SignInActivity] with email and password.
 */
fun Context.startSignInActivityWithInfo(email: String, password: String) {
    startActivity(Intent(this, SignInActivity::class.java).putExtra(SignInActivity.EXTRA_EMAIL, email)
        .putExtra(SignInActivity.EXTRA_PASSWORD, password))
}
