package com.solsanor.lbrecyclerview.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.solsanor.lbrecyclerview.R

class LBContentLoadingProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val MIN_SHOW_TIME = 500 // ms
    private val MIN_DELAY = 500 // ms

    /**
     * -1 means the bar is not shown yet, so hide() hides at once.
     */
    private var startTime: Long = -1

    private var postedHide = false

    private var postedShow = false

    /**
     * Guards delayedShow in case it runs after hide().
     */
    private var dismissed = false

    private val delayedHide = object : Runnable {
        override fun run() {
            postedHide = false

            startTime = -1
            visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    private val delayedShow = object : Runnable {
        override fun run() {
            postedShow = false
            if (!dismissed) {
                startTime = System.currentTimeMillis()
                visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        }
    }

    init {
        // The child bar is inflated when the widget is built, from a layout or in code; the
        // runnables and hide() look it up by id.
        View.inflate(context, R.layout.layout_content_loading_progress_bar, this)

        visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Hide the progress view if it is visible. The progress view will not be
     * hidden until it has been shown for at least a minimum show time. If the
     * progress view was not yet visible, cancels showing the progress view.
     */
    fun hide() {
        dismissed = true
        postedShow = false
        removeCallbacks(delayedShow)
        // Example: shown at 1000 ms, hide() at 1200 ms gives diff 200, so the hide is posted 300
        // ms later.
        val diff = System.currentTimeMillis() - startTime
        if (diff >= MIN_SHOW_TIME || startTime == -1L) {
            // The progress spinner has been shown long enough
            // OR was not shown yet. If it wasn't shown yet,
            // it will just never be shown.
            visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            postedShow = false
        } else {
            // The progress spinner is shown, but not long enough,
            // so put a delayed message in to hide it when its been
            // shown long enough.
            if (!postedHide) {
                // postedHide stops repeated hide() calls from queueing several delayed hides.
                postDelayed(delayedHide, MIN_SHOW_TIME - diff)
                postedHide = true
            }
        }
    }

    /**
     * Show the progress view after waiting for a minimum delay. If
     * during that time, hide() is called, the view is never made visible.
     */
    fun show() {
        // Reset the start time.
        startTime = -1
        dismissed = false
        // The container shows now, but the inner bar appears only after MIN_DELAY, so loads
        // shorter than 500 ms never show the spinner.
        visibility = View.VISIBLE
        // Cancels a pending hide so a show() right after hide() is not undone.
        removeCallbacks(delayedHide)
        postedHide = false
        if (!postedShow) {
            postDelayed(delayedShow, MIN_DELAY.toLong())
            postedShow = true
        }
    }
}
