/*
 * Shows a screen from which a user can retry signing in with the email and password passed in the
 * launching intent, or ask for another verification email. onCreate reads both values from extras
 * keyed by SignInActivity's constants, then replaces them with the saved instance state when the
 * activity is recreated, and onSaveInstanceState writes them back under the INSTANCE_ keys. The
 * button handler routes taps to login or to the resend cloud call. login runs as a coroutine on
 * the UI dispatcher under job, and on success picks the next screen from the user's
 * "hasAcceptedTOS" flag. Two Context extensions build the launching intent, and only one of them
 * sets EXTRA_WITHOUT_BACK.
 */
package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_confirm_email.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.CurrentParseUserManager
import studio.solsanor.wasteapp.parse.ParseCloudManager
import studio.solsanor.wasteapp.parse.ParseUserConnectionManager

class ConfirmEmailActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val EXTRA_WITHOUT_BACK = "extra.without.back"
        const val INSTANCE_EMAIL = "instance.email"
        const val INSTANCE_PASSWORD = "instance.password"
    }

    private var email: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_email)

        val toolbarTitle = R.string.email_not_confirmed
        // The extra defaults to false, so back navigation stays enabled unless a caller sets the
        // flag to true.
        val isBackEnable = !intent.getBooleanExtra(EXTRA_WITHOUT_BACK, false)
        this.email = intent.getStringExtra(SignInActivity.EXTRA_EMAIL)
        this.password = intent.getStringExtra(SignInActivity.EXTRA_PASSWORD)
        // Saved state takes priority over the intent extras, so values restored after recreation
        // win over the launch values.
        if (savedInstanceState != null) {
            this.email = savedInstanceState.getString(INSTANCE_EMAIL)
            this.password = savedInstanceState.getString(INSTANCE_PASSWORD)
        }
        initToolbar(toolbarTitle, isBackEnable)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let {
            it.putString(INSTANCE_EMAIL, this.email)
            it.putString(INSTANCE_PASSWORD, this.password)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onClick(v: View) {
        // Views are matched by id, so taps from any other view that uses this listener are
        // ignored.
        when (v.id) {
            tryToLoginButton.id -> this.login()
            // Only a failure is reported; a successful resend gives no feedback on screen.
            anotherCodeButton.id -> ParseCloudManager.resendVerificationEmail(email) { _, e -> e?.let { showError(it) } }
        }
    }

    private fun initViews() {
        anotherCodeButton.setOnClickListener(this)
        tryToLoginButton.setOnClickListener(this)
    }

    /**
     * The coroutine is a child of job, so cancelling job cancels a login still in progress. The
     * button is disabled while the call runs so that a second tap cannot start another login.
     */
    private fun login() = launch(UI, parent = job) {
        tryToLoginButton.isEnabled = false
        progressBar.show()
        // login returns null on success or the ParseException that describes the failure, and the
        // when below branches on it.
        val e = ParseUserConnectionManager.login(email, password)
        progressBar.hide()
        tryToLoginButton.isEnabled = true
        when {
            e == null -> {
                // The user's first community becomes the current one before the next screen opens.
                CurrentCommunityManager.setCurrentCommunityId(applicationContext, CurrentParseUserManager.firstCommunityId)

                if (ParseUser.getCurrentUser().getBoolean("hasAcceptedTOS")) {
                    MainActivity.startActivity(this@ConfirmEmailActivity)
                } else {
                    PrivacyActivity.startActivity(this@ConfirmEmailActivity)
                }
                // finishAffinity finishes this activity and those below it in the task, so back
                // cannot return to the sign-in flow.
                finishAffinity()
            }
            // EMAIL_NOT_FOUND is shown as the "not confirmed" message rather than as a generic
            // error; viewForSnackbar must be non-null here or the !! throws.
            e.code == ParseException.EMAIL_NOT_FOUND -> Snackbar.make(viewForSnackbar!!, R.string.email_not_confirmed, Snackbar.LENGTH_LONG).show()
            else -> this@ConfirmEmailActivity.showError(e)
        }
    }
}

fun Context.startConfirmActivityWithInfo(email: String, password: String) {
    val intent = Intent(this, ConfirmEmailActivity::class.java).apply {
        putExtra(SignInActivity.EXTRA_EMAIL, email)
        putExtra(SignInActivity.EXTRA_PASSWORD, password)
    }

    startActivity(intent)
}

/**
 * Launches the same screen as startConfirmActivityWithInfo, but with back navigation disabled in
 * the toolbar.
 */
fun Context.startConfirmActivityWithInfoNoBack(email: String, password: String) {
    val intent = Intent(this, ConfirmEmailActivity::class.java).apply {
        putExtra(ConfirmEmailActivity.EXTRA_WITHOUT_BACK, true)
        putExtra(SignInActivity.EXTRA_EMAIL, email)
        putExtra(SignInActivity.EXTRA_PASSWORD, password)
    }

    startActivity(intent)
}
