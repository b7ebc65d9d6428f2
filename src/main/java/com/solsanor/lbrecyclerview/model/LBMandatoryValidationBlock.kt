/*
 * A mandatory rule that passes any non-empty string and fails only the empty one.
 */
package com.solsanor.lbrecyclerview.model

class LBMandatoryValidationBlock : LBFormValidationBlock() {

    // MARK: - Validation
    override fun isValid(string: String): Boolean {
        return string.length > 0
    }
}
