/*
 * A FrameLayout that, once inflated, moves its XML children into a SwipeRefreshLayout and keeps
 * the extra state views beside it, showing either that content or one state view. Each state view
 * is wrapped in a ViewState stored under a key, and that wrapper object is itself the State handed
 * out by the getters and passed back to setState. A Data instance stands for the content. setState
 * decides all visibility by comparing identity, so after an add call replaces a key, a State
 * fetched earlier matches no view and shows nothing.
 */
package com.solsanor.lbrecyclerview.widgets.statefulview

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Shows its content (the children given in XML, inside a swipe-to-refresh layout) or one of the empty,
 * empty-after-search, error, no-network and loading views, one at a time.
 */
class LBStatefulView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * One wrapper per state view; setState compares these by identity, not by type.
     */
    private class ViewState(val view: View) : State()

    val swipeRefreshLayout = SwipeRefreshLayout(context)
    private val views = mutableMapOf<String, ViewState>()
    /**
     * Starts as Data, so the content shows until a state view is chosen.
     */
    private var state: State = Data()

    init {
        swipeRefreshLayout.isEnabled = false
        /**
         * The loading view is built in, so getLoadingState never falls back to Data.
         */
        views[LOADING] = ViewState(ProgressBar(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are copied into a list first because removeAllViews would change childCount and
        // the indices under a live loop.
        val content = (0 until childCount).map { getChildAt(it) }
        removeAllViews()
        content.forEach { swipeRefreshLayout.addView(it) }
        addView(swipeRefreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // State views are added after the swipe layout, so they draw on top of it.
        views.values.forEach { addView(it.view) }
        // Re-applies the current state now that every view is attached.
        setState(state)
    }

    private fun add(key: String, @LayoutRes layout: Int) {
        // Adding under an existing key takes the old view out of the layout.
        views[key]?.let { removeView(it.view) }
        // Inflated against this parent without attaching, so the XML layout params become
        // FrameLayout params.
        val view = LayoutInflater.from(context).inflate(layout, this, false)
        views[key] = ViewState(view)
        addView(view)
        // Re-applied so the new view starts hidden unless it is the current state.
        setState(state)
    }

    fun addEmptyView(@LayoutRes layout: Int) = add(EMPTY, layout)

    fun addEmptyAfterSearchView(@LayoutRes layout: Int) = add(EMPTY_AFTER_SEARCH, layout)

    fun addErrorView(@LayoutRes layout: Int) = add(ERROR, layout)

    fun addNoNetworkView(@LayoutRes layout: Int) = add(NO_NETWORK, layout)

    /**
     * An unregistered key yields a fresh Data, so setState(getEmptyState()) before addEmptyView
     * shows the content.
     */
    private fun stateOf(key: String): State = views[key] ?: Data()

    fun getEmptyState(): State = stateOf(EMPTY)

    fun getEmptyAfterSearchState(): State = stateOf(EMPTY_AFTER_SEARCH)

    fun getErrorState(): State = stateOf(ERROR)

    fun getNoNetworkState(): State = stateOf(NO_NETWORK)

    fun getLoadingState(): State = stateOf(LOADING)

    fun getState(): State = state

    fun setState(state: State) {
        this.state = state
        swipeRefreshLayout.visibility = if (state is ViewState) View.GONE else View.VISIBLE
        views.values.forEach { it.view.visibility = if (it === state) View.VISIBLE else View.GONE }
    }

    fun setSwipeRefreshEnable(enable: Boolean) {
        swipeRefreshLayout.isEnabled = enable
    }

    fun isSwipeRefreshEnable(): Boolean = swipeRefreshLayout.isEnabled

    fun resetSwipeRefresh() {
        swipeRefreshLayout.isRefreshing = false
    }

    private companion object {
        const val EMPTY = "empty"
        const val EMPTY_AFTER_SEARCH = "emptyAfterSearch"
        const val ERROR = "error"
        const val NO_NETWORK = "noNetwork"
        const val LOADING = "loading"
    }
}
