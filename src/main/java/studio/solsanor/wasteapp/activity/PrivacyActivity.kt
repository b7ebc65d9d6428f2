/*
 * Holds the user on a privacy screen until they accept. The continue button is enabled only while
 * the checkbox is ticked. Tapping the info icon or the policy text opens the policy PDF through
 * startPdfActivityForPrivacy. Continuing marks the current Parse user as having accepted, then
 * moves on to MainActivity.
 */
package studio.solsanor.wasteapp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_term_condition.*
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.utils.StringUtils

class PrivacyActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_condition)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initViews()

        initToolbar(R.string.privacy_policy_title, false)
    }

    private fun initViews() {
        StringUtils.clickableStyleFormattedString(this, privacyPolicyTextView, R.string.privacy_description, R.string.privacy_privacy_policies_text)

        infoImageView.setOnClickListener(this)
        privacyPolicyTextView.setOnClickListener(this)
        continueButton.setOnClickListener(this)

        termCheckBox.setOnCheckedChangeListener { _, b ->
            continueButton.isEnabled = b
        }
        // The listener only reacts to later changes, so the button's starting state is copied from
        // the box here.
        continueButton.isEnabled = termCheckBox.isChecked
    }

    override fun onClick(v: View) {
        when (v.id) {
            infoImageView.id -> {
                startPdfActivityForPrivacy()
            }
            privacyPolicyTextView.id -> {
                startPdfActivityForPrivacy()
            }
            continueButton.id -> {
                acceptPrivacy()
            }
        }
    }

    private fun acceptPrivacy() {

        if (termCheckBox.isChecked) {
            ParseUser.getCurrentUser().put("hasAcceptedTOS", true)
            // saveEventually queues the save for when the network allows, so navigation does not
            // wait on it.
            ParseUser.getCurrentUser().saveEventually()

            MainActivity.startActivity(this)
            // Finishes this activity and those below it in the task, so Back cannot return to the
            // acceptance screen.
            finishAffinity()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, PrivacyActivity::class.java))
        }
    }
}
