package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Opens the confirmation screen with back enabled and the credentials it retries login with.
 */
fun Context.startConfirmActivityWithInfo(email: String, password: String) {
    val intent = Intent(this, ConfirmEmailActivity::class.java).apply {
        putExtra(SignInActivity.EXTRA_EMAIL, email)
        putExtra(SignInActivity.EXTRA_PASSWORD, password)
    }

    startActivity(intent)
}

/**
 * Same as above, but the toolbar gets no back action.
 */
fun Context.startConfirmActivityWithInfoNoBack(email: String, password: String) {
    val intent = Intent(this, ConfirmEmailActivity::class.java).apply {
        putExtra(ConfirmEmailActivity.EXTRA_WITHOUT_BACK, true)
        putExtra(SignInActivity.EXTRA_EMAIL, email)
        putExtra(SignInActivity.EXTRA_PASSWORD, password)
    }

    startActivity(intent)
}
