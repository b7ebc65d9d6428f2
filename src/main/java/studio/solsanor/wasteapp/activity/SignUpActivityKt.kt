@file:JvmName("SignUpActivityKt")

package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Opens the sign-up screen without extras, so no picture path is set.
 */
fun Context.startSignUpActivity() {
    val signUpIntent = Intent(this, SignUpActivity::class.java)
    startActivity(signUpIntent)
}
