package solsanor.studio.lbextensions

import android.app.Activity
import android.support.v7.widget.RecyclerView

object RecyclerViewUtils {

    /** Hides the soft keyboard as soon as the user drags the list. */
    fun closeKeyboardOnScroll(recyclerView: RecyclerView, activity: Activity) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ActivityUtils.hideSoftKeyBoard(activity)
                }
            }
        })
    }
}
