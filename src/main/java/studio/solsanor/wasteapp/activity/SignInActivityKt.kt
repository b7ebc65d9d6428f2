@file:JvmName("SignInActivityKt")

package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Starts [SignInActivity].
 */
fun Context.startSignInActivity() {
    // No extras, so both fields start empty.
    startActivity(Intent(this, SignInActivity::class.java))
}

/**
 * Starts [SignInActivity] with email and password.
 */
fun Context.startSignInActivityWithInfo(email: String, password: String) {
    // Read back in initViews to prefill both fields.
    startActivity(Intent(this, SignInActivity::class.java).putExtra(SignInActivity.EXTRA_EMAIL, email)
        .putExtra(SignInActivity.EXTRA_PASSWORD, password))
}
