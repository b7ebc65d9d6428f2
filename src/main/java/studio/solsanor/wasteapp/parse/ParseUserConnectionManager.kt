/*
 * Handles Parse account sign-up, login and logout for the app. Sign-up and login run on CommonPool
 * and return a ParseException on failure or null on success, instead of throwing. After a
 * successful login, afterLogin syncs every LBSyncOperator manager first and only then does the
 * rest of the setup: it starts the notification listeners, stores the UserPublic record, links the
 * push installation to the user and refreshes the user. Logout uses callbacks: the "logout" cloud
 * function must succeed before afterLogout ends the local session and tears down sync and
 * preferences.
 */
package studio.solsanor.wasteapp.parse

import android.content.Context
import android.preference.PreferenceManager
import com.solsanor.lbsynchronization.LBSyncOperator
import com.parse.FunctionCallback
import com.parse.LogOutCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.io.File
import kotlin.coroutines.experimental.suspendCoroutine
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import studio.solsanor.wasteapp.extensions.callCloudFunctionAsync
import studio.solsanor.wasteapp.extensions.fetchAsync
import studio.solsanor.wasteapp.extensions.fetchIfNeededAsync
import studio.solsanor.wasteapp.extensions.logInAsync
import studio.solsanor.wasteapp.extensions.saveAsync
import studio.solsanor.wasteapp.extensions.signUpAsync
import studio.solsanor.wasteapp.model.UserPublic

object ParseUserConnectionManager {

    /**
     * The picture file is saved before the user, so profilePicture points at a stored file. The
     * email also serves as the username. A ParseException from either save becomes the return
     * value, and other exception types escape through await.
     */
    suspend fun signup(user: SignUpUser): ParseException? {
        return async(CommonPool) {
            try {

                val pictureFile = ParseFile(File(user.profilePicturePath))
                pictureFile.saveAsync()

                val userParse = ParseUser()
                userParse.email = user.email
                userParse.setPassword(user.password)
                userParse.username = user.email
                userParse.put("first_name", user.firstname)
                userParse.put("last_name", user.lastname)
                userParse.put("profilePicture", pictureFile)
                userParse.signUpAsync()
            } catch (e: ParseException) {
                return@async e
            }
            null
        }.await()
    }

    internal suspend fun afterLogin(user: ParseUser): ParseException? {
        // suspendCoroutine turns the callback from syncAllManagers into a suspending call. Each
        // branch resumes exactly once: a sync error is wrapped in a ParseException, and otherwise
        // the launched block resumes with the first ParseException or null.
        return suspendCoroutine { continuation ->
            LBSyncOperator.syncAllManagers { error ->
                if (error != null)
                    continuation.resume(ParseException(error))
                else {
                    // Running in continuation.context keeps the follow-up suspend calls in the
                    // caller's context.
                    launch(continuation.context) {
                        try {
                            LBSyncOperator.startServerNotificationListeners()
                            val userPublicObject = user.getParseObject("userPublic").fetchIfNeededAsync<ParseObject>()
                            UserPublic.save(UserPublic(userPublicObject))

                            // Proceed with PUSH notifications
                            val installation = ParseInstallation.getCurrentInstallation()

                            // The installation gets a "user" value only when a current user
                            // exists. Its saveInBackground is not awaited, so a failure there
                            // never reaches the caller.
                            ParseUser.getCurrentUser()?.let {
                                installation.put("user", it)
                            }
                            installation.saveInBackground()

                            // Refresh current parse user
                            val params = ParseCloudManager.getDefaultParams()
                            // The cloud function's result is discarded, and only a thrown
                            // ParseException affects the outcome. The current user is then fetched
                            // again from the server.
                            callCloudFunctionAsync<Any?>("login", params)
                            val userDb = ParseUser.getCurrentUser()
                            userDb.fetchAsync<ParseUser>()
                        } catch (e: ParseException) {
                            continuation.resume(e)
                            return@launch
                        }
                        continuation.resume(null)
                    }
                }
            }
        }
    }

    /**
     * When nobody is logged in, the callback receives null right away. When the cloud call fails,
     * the error goes to the callback and the local session is left untouched.
     */
    fun logout(context: Context, callback: LogOutCallback? = null) {
        if (ParseUser.getCurrentUser() != null) {
            // Call the Parse Cloud function "logout"
            val params = ParseCloudManager.getDefaultParams()
            ParseCloud.callFunctionInBackground<Void>("logout", params, object : FunctionCallback<Void> {
                override fun done(result: Void?, e: ParseException?) {
                    if (e == null)
                        afterLogout(context, callback)
                    else
                        callback?.done(e)
                }
            })
        } else
            callback?.done(null)
    }

    internal fun afterLogout(context: Context, callback: LogOutCallback? = null) {
        // Cached query results are cleared before the session ends, so later queries cannot serve
        // them.
        ParseQuery.clearAllCachedResults()
        ParseUser.logOutInBackground(object : LogOutCallback {
            override fun done(e: ParseException?) {
                if (e != null)
                    callback?.done(e)
                else {
                    // Push
                    val installation = ParseInstallation.getCurrentInstallation()
                    installation.remove("user")
                    installation.saveInBackground()

                    // Stop sync
                    LBSyncOperator.stopServerNotificationListeners()
                    LBSyncOperator.cancelAllRequests()

                    // Clear default preferences file
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .clear()
                            .apply()
                    // Success is reported once the teardown steps have started, not once the
                    // installation save has finished.
                    callback?.done(null)
                }
            }
        })
    }

    suspend fun login(username: String, password: String): ParseException? {
        return async(CommonPool) {
            try {
                // afterLogin's result becomes login's result, and a failed logInAsync is returned
                // as its ParseException.
                val user = logInAsync(username, password)
                afterLogin(user)
            } catch(e: ParseException) {
                e
            }
        }.await()
    }
}
