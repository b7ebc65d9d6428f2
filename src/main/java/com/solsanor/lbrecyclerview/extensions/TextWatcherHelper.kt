/*
 * Adapts TextWatcher to optional Kotlin lambdas so a TextView listener can be set up in a builder
 * block. textChangedListener creates the helper, runs the block against it and then registers it.
 * Each watcher callback forwards to its lambda when one is set and otherwise does nothing.
 */
package com.solsanor.lbrecyclerview.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Helper to easily add listener to edittext (text watcher)
 */
class TextWatcherHelper() : TextWatcher {

    private var onBeforeTextChanged: ((p0: CharSequence?, p1: Int, p2: Int, p3: Int) -> Unit)? = null
    private var textChanged: ((p0: CharSequence?, p1: Int, p2: Int, p3: Int) -> Unit)? = null
    private var onAfterTextChanged: ((p0: Editable?) -> Unit)? = null

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        onBeforeTextChanged?.invoke(p0, p1, p2, p3)
    }

    override fun afterTextChanged(p0: Editable?) {
        onAfterTextChanged?.invoke(p0)
    }

    /**
     * Calling this again replaces the earlier listener rather than adding a second one.
     */
    fun onTextChanged(listener: (p0: CharSequence?, p1: Int, p2: Int, p3: Int) -> Unit) {
        textChanged = listener
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        textChanged?.invoke(p0, p1, p2, p3)
    }
}

/**
 * Adds a text watcher configured in the block, e.g. textChangedListener { onTextChanged { ... } }.
 */
fun TextView.textChangedListener(init: TextWatcherHelper.() -> Unit) {
    // The block runs before registration, so the lambdas are already in place when the first edit
    // arrives.
    addTextChangedListener(TextWatcherHelper().apply(init))
}
