/*
 * Holds a new user's name, email, password and profile picture path.
 */
package studio.solsanor.wasteapp.parse

data class SignUpUser(val firstname : String, val lastname : String, val email : String, val password : String, val profilePicturePath : String)
