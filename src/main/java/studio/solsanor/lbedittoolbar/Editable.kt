package studio.solsanor.lbedittoolbar

/**
 * The two ways out of edit mode, one method for each.
 */
interface Editable {
    /**
     * Cancel the edit mode.
     */
    fun onCancel()

    /**
     * Save the current edit mode.
     */
    fun onSave()
}
