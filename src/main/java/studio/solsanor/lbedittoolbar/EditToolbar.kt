/*
 * A support Toolbar that puts a row with cancel and save text buttons at its end, hidden until
 * they are shown. setEditable sends their clicks to an Editable. showEditButtons and
 * hideEditButtons slide both buttons vertically by 48dp over 200 ms and call onEnd once, from the
 * save button's end action only. dpToPx turns dp values into pixels with
 * round-half-away-from-zero.
 */
package studio.solsanor.lbedittoolbar

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import studio.solsanor.wasteapp.R
import kotlin.math.ceil
import kotlin.math.floor

/**
 * A toolbar with cancel and save texts at its end, shown and hidden with a slide.
 */
class EditToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {

    /**
     * These initialisers run before init, so both buttons exist when init adds them.
     */
    val cancelTextView: TextView = editButton(R.string.common_actions_cancel)
    val saveTextView: TextView = editButton(R.string.common_actions_save)

    init {
        val buttons = LinearLayout(context)
        buttons.addView(cancelTextView)
        buttons.addView(saveTextView)
        // Gravity.END in the Toolbar layout params places the row after the title and navigation
        // items.
        addView(buttons, Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.END))
    }

    private fun editButton(text: Int): TextView = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
        // 12dp of horizontal padding; at density 2.0 that is 24px.
        val padding = dpToPx(12f, resources.displayMetrics)
        setPadding(padding, 0, padding, 0)
        // Hidden until showEditButtons runs.
        visibility = View.GONE
    }

    fun setEditable(editable: Editable) {
        cancelTextView.setOnClickListener { editable.onCancel() }
        saveTextView.setOnClickListener { editable.onSave() }
    }

    fun showEditButtons(onEnd: () -> Unit) {
        val offset = dpToPx(48f, resources.displayMetrics).toFloat()
        listOf(cancelTextView, saveTextView).forEach { button ->
            button.visibility = View.VISIBLE
            // Each show starts 48dp above its place and slides down to 0, so it also restarts
            // after a partly finished hide.
            button.translationY = -offset
            // Both buttons share one duration, so the save button's end action serves as the end
            // of the pair.
            button.animate().translationY(0f).setDuration(ANIMATION_MS)
                    .withEndAction { if (button === saveTextView) onEnd() }.start()
        }
    }

    fun hideEditButtons(onEnd: () -> Unit) {
        val offset = dpToPx(48f, resources.displayMetrics).toFloat()
        listOf(cancelTextView, saveTextView).forEach { button ->
            button.animate().translationY(-offset).setDuration(ANIMATION_MS).withEndAction {
                button.visibility = View.GONE
                if (button === saveTextView) onEnd()
            }.start()
        }
    }

    private companion object {
        const val ANIMATION_MS = 200L
    }
}

internal fun dpToPx(dp: Float, metrics: DisplayMetrics): Int {
    // Example: density 2.625 times 12dp gives 31.5, which rounds to 32px.
    return round(dp * metrics.density)
}

/**
 * Rounds half away from zero, e.g. 1.5 -> 2 and -1.5 -> -2.
 */
private fun round(value: Float): Int {
    return if (value < 0) ceil(value - 0.5f).toInt() else floor(value + 0.5f).toInt()
}
