/*
 * Clears local Realm data, then logs out of Parse; its callback opens the splash screen and
 * finishes all activities of this affinity.
 */
package studio.solsanor.wasteapp.activity

import android.view.View

import com.parse.LogOutCallback

import studio.solsanor.wasteapp.parse.ParseUserConnectionManager
import studio.solsanor.wasteapp.realm.RealmManager

private class LogoutClickListener(val activity: BaseActivity) : View.OnClickListener {
  override fun onClick(view: View) {
    RealmManager.logout()
    ParseUserConnectionManager.logout(activity, LogOutCallback { _ ->
      SplashScreenActivity.startActivity(activity)
      activity.finishAffinity()
    })
  }
}
