/*
 * Makes a simple form item's text field accept several lines of input.
 */
package studio.solsanor.wasteapp.fastitem

import android.text.InputType
import com.solsanor.lbrecyclerview.fastitem.lbform.LBSimpleFormItem

class MultiLineFastItem: LBSimpleFormItem() {

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // This is set after super.bindView, so it replaces the input type from the base binding
        // with one that adds the multi-line flag.
        holder.textInputEditText.inputType = inputType or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
        holder.textInputEditText.setSingleLine(false)
    }
}
