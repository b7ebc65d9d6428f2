/*
 * Base for form screens on the sectioned list: it can pad the list's top and bottom after
 * creation, and it treats the form as valid only when every simple form item in the adapter passes
 * its own check.
 */
package com.solsanor.lbrecyclerview.activity

import android.os.Bundle

import com.solsanor.lbrecyclerview.R
import com.solsanor.lbrecyclerview.fastitem.lbform.LBSimpleFormItem

import solsanor.studio.lbextensions.toDimensPixelSize

abstract class LBFormActivity : LBSectionedListActivity() {
    /**
     * Read only once in onCreate, so changing it later leaves the padding as it was.
     */
    open var shouldAddPadding = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldAddPadding) {
            recyclerView.setPadding(0,
                    R.dimen.spacing_medium.toDimensPixelSize(this),
                    0,
                    R.dimen.spacing_large.toDimensPixelSize(this)
            )
        }
    }

    fun isFormValid(): Boolean {
        var isFormValid = true
        // The loop checks every item even after a failure, so isValid runs on each form item;
        // other item types are skipped, and an empty list counts as valid.
        for (item in adapter.adapterItems) {
            if (item is LBSimpleFormItem) {
                if (!item.isValid() && isFormValid) {
                    isFormValid = false
                }
            }
        }
        return isFormValid
    }
}
