package com.solsanor.lbrecyclerview.widgets

import android.content.Context
import android.support.design.widget.TextInputEditText
import android.text.TextWatcher
import android.util.AttributeSet

/** EditText which provides all the models with listener to remove TextChangedListener easily.
 * By default the EditText does not allow removing all listeners so this class only store the listener added and clear them on demand.
 */
class LBTextInputEditText : TextInputEditText {

    /**
     * Tracks watchers added through this view, since TextView offers no way to remove all of them.
     */
    private var mListeners: ArrayList<TextWatcher>? = null

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr)

    /**
     * Adds a TextWatcher to the list of those whose methods are called whenever this TextView's text changes.
     */
    override fun addTextChangedListener(watcher: TextWatcher?) {
        // Null watchers are ignored and never reach super.
        if (watcher != null) {
            if (mListeners == null) {
                mListeners = ArrayList()
            }
            if (mListeners != null) {
                mListeners!!.add(watcher)
            }
            super.addTextChangedListener(watcher)
        }
    }

    /**
     * Removes the specified TextWatcher from the list of those whose
     * methods are called
     * whenever this TextView's text changes.
     */
    override fun removeTextChangedListener(watcher: TextWatcher?) {
        if (mListeners != null) {
            // Only the first matching entry is removed, so a watcher added twice needs two
            // removals.
            val i = mListeners!!.indexOf(watcher)
            if (i >= 0) {
                mListeners!!.removeAt(i)
            }
        }
        // Always forwarded, even for a watcher this list does not hold.
        super.removeTextChangedListener(watcher)
    }

    /** Clear List of TextChangedListener currently registered to this EditText.
     */
    fun clearTextChangedListeners() {
        if (mListeners != null) {
            for (watcher in mListeners!!) {
                // Calls super directly so the overridden removal does not change mListeners while
                // it is being iterated.
                super.removeTextChangedListener(watcher)
            }
            mListeners!!.clear()
            // The next add creates a fresh list.
            mListeners = null
        }
    }
}
