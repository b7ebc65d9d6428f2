package studio.solsanor.wasteapp.custom

import android.support.annotation.DrawableRes
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import studio.solsanor.wasteapp.R

/**
 * Account header that always shows its own profile icon and a notification area.
 */
class LBAccountHeaderBuilder : AccountHeaderBuilder() {

    /**
     * Set through withIconProfile; buildProfiles shows this icon instead of the image the base
     * builder loads for the current profile.
     */
    private var iconProfile: ImageHolder? = null

    fun withIconProfile(@DrawableRes iconRes: Int): LBAccountHeaderBuilder {
        iconProfile = ImageHolder(iconRes)
        return this
    }

    fun withIconProfile(url: String): LBAccountHeaderBuilder {
        iconProfile = ImageHolder(url)
        return this
    }

    override fun buildProfiles() {
        super.buildProfiles()

        //cancel the default image loading and show the placeholder, then our own icon
        DrawerImageLoader.getInstance().cancelImage(mCurrentProfileView as ImageView)
        // The default load is cancelled first so it cannot finish later and overwrite our icon.
        // The placeholder covers the view until our icon is applied.
        mCurrentProfileView.setImageDrawable(DrawerImageLoader.getInstance().imageLoader.placeholder(mCurrentProfileView.context,
                DrawerImageLoader.Tags.PROFILE.name))
        ImageHolder.applyTo(iconProfile, mCurrentProfileView as ImageView, DrawerImageLoader.Tags.PROFILE.name)

        //show the notification area and email if a profile has an email
        val notificationArea = mAccountHeaderContainer.findViewById<LinearLayout>(R.id.material_drawer_account_header_notification)
        // Reset on every rebuild so the area stays hidden when no profile has an email. If several
        // profiles have one, the last one's email is shown.
        notificationArea.visibility = View.GONE
        for (profile in mProfiles) {
            if (profile.email != null) {
                notificationArea.visibility = View.VISIBLE
                StringHolder.applyTo(profile.email, mCurrentProfileEmail)
                mCurrentProfileEmail.visibility = View.VISIBLE
            }
        }
    }

}
