/*
 * Base for one validation rule: subclasses judge a string, and withErrorString sets the message,
 * which stays null until then, returning this for chaining.
 */
package com.solsanor.lbrecyclerview.model

abstract class LBFormValidationBlock {

    var errorString: String? = null
        private set

    // MARK: - Validation
    abstract fun isValid(string: String): Boolean

    // MARK: - Error Configuration
    fun withErrorString(errorString: String): LBFormValidationBlock {
        this.errorString = errorString
        return this
    }
}
