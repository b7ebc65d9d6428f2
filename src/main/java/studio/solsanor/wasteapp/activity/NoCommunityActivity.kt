/*
 * Shows a screen for a user who belongs to no community, with the admin email highlighted in the
 * contact message, and offers a retry. Retry refetches the current Parse user, then checks the
 * community list of CurrentParseUserManager. If that list is non-empty, it syncs all managers,
 * stores the first community as current, opens MainActivity and clears this task's activities. If
 * the list is empty, it only hides the loading dialog.
 */
package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.solsanor.lbsynchronization.LBSyncOperator
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_no_community.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.extensions.fetchAsync
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.CurrentParseUserManager

/**
 * Display a message if the user is not in any community
 */
class NoCommunityActivity: BaseActivity() {

    override fun showWarningBeforeCloseTheApp(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_community)
        setContactTextView()
        initLoadingDialog(R.string.common_loading_title, R.string.common_loading_content)
        initToolbar(R.string.no_community_title, false)
        retryButton.setOnClickListener {
            // The coroutine is launched with job as its parent, and its UI steps run on the UI
            // context.
            launch(UI, parent = job) {
                showLoading()
                // The fetch runs on CommonPool so it does not block the UI thread; the check below
                // waits for it.
                withContext(CommonPool) { ParseUser.getCurrentUser().fetchAsync<ParseUser>() }
                if (!CurrentParseUserManager.communityList.isEmpty()) {
                    // The loading dialog stays visible until the sync callback runs.
                    LBSyncOperator.syncAllManagers {
                        showLoading(false)
                        CurrentCommunityManager.setCurrentCommunityId(applicationContext, CurrentParseUserManager.firstCommunityId)
                        MainActivity.startActivity(this@NoCommunityActivity)
                        // finishAffinity removes this and earlier activities, so Back cannot
                        // return to this screen.
                        finishAffinity()
                    }
                }
                else {
                    // Nothing else changes, so the user can press retry again.
                    showLoading(false)
                }
            }
        }
    }

    /**
     * Set a text view to display the admin email address
     */
    private fun setContactTextView() {
        val email = getString(R.string.admin_email)
        val text = getString(R.string.no_community_contact_message, email)
        val spannableString = SpannableString(text)
        // Both spans cover the email's range; an email at index 10 with length 15 styles
        // characters 10 to 24.
        val index = text.indexOf(email)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), index, index + email.length, 0)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), index, index + email.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contactTextView.text = spannableString
    }
}

/**
 * This is a Context extension, so any activity or service can open this screen.
 */
fun Context.startNoCommunityActivity() {
    startActivity(Intent(this, NoCommunityActivity::class.java))
}
