/*
 * Binds one string field of a form to a RecyclerView row that holds a text input, an optional
 * tinted icon and a list of validators, in either an editable or a read state. bindView points the
 * item at the recycled holder's views, writes the stored value and then adds a text listener that
 * reformats, clears errors, reports and stores each change, plus a focus listener that validates
 * when focus leaves the field. isValid reads the bound view when there is one, otherwise the
 * stored value, and keeps its result in fieldIsValid so a later bind can show the error again.
 * unbindView strips the listeners and lets go of the views, so the item no longer touches a holder
 * that has moved to another row.
 */
package com.solsanor.lbrecyclerview.fastitem.lbform

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.CallSuper
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout

import com.solsanor.lbrecyclerview.R
import com.solsanor.lbrecyclerview.extensions.setViewAndChildrenEnabled
import com.solsanor.lbrecyclerview.extensions.textChangedListener
import com.solsanor.lbrecyclerview.fastitem.ItemState
import com.solsanor.lbrecyclerview.fastitem.ReadEditItemInterface
import com.solsanor.lbrecyclerview.model.LBFormValidationBlock
import com.solsanor.lbrecyclerview.model.LBMandatoryValidationBlock
import com.solsanor.lbrecyclerview.widgets.LBTextInputEditText
import com.mikepenz.fastadapter.items.AbstractItem

import solsanor.studio.lbextensions.resolveAttribute
import solsanor.studio.lbextensions.content.getColorPrimary

/**
 * Edit item
 *
 * Abstract class to base a new materialformitem
 */
abstract class AbstractLBSimpleFormItem<Item : AbstractItem<*, *>, VH : AbstractLBSimpleFormItem.ViewHolder> :
        AbstractItem<Item, VH>(), ReadEditItemInterface {

    var value: String? = null
    protected var editText: TextInputEditText? = null
    protected var inputLayout: TextInputLayout? = null
    /**
     * Taken once from a fresh TextInputEditText on the first bind, because the read states set the
     * background to null; WRITE binds and unbindView put this drawable back.
     */
    protected var editTextBackground: Drawable? = null
    var isLastRow: Boolean = false

    /**
     * A gate that is set just before the listener writes reformatted text, so the nested
     * onTextChanged call returns at once; it is cleared when the outer call ends.
     */
    var inReformatting = false


    /**
     * Validators applied to the field value
     */
    val validationBlockList = mutableListOf<LBFormValidationBlock>()

    /**
     * Callback invoked when the edittext gains focus
     */
    override var onItemChanged: (() -> Unit)? = null

    override var state: ItemState = ItemState.WRITE

    var imageRes: Int? = null
    var imageColor: Int? = null
    var onImageClick: (() -> Unit)? = null

    var hint: String = "-"

    var inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

    var onValueChanged: (String) -> Unit = {

    }


    /**
     * Holds the result of the last isValid call; while false, each bind calls isValid again so the
     * error shows on the recycled view.
     */
    var fieldIsValid: Boolean = true

    /**
     * add a mandatory validator
     */
    fun withMandatoryErrorString(errorString: String): AbstractLBSimpleFormItem<Item, VH> {
        // Returns the item itself so calls can be chained.
        this.validationBlockList.add(LBMandatoryValidationBlock().withErrorString(errorString))
        return this
    }


    /**
     * Each validator is checked. Every failure overwrites the error text, so the last failing
     * validator's message is the one shown. With an empty list the result is true and any error is
     * cleared.
     */
    fun isValid(): Boolean {

        var isValid = true
        validationBlockList.forEach {
            // Prefers the live text, then the stored value, then an empty string.
            val string = editText?.text?.toString() ?: this.value ?: ""
            if (!it.isValid(string)) {
                isValid = false
                inputLayout?.error = it.errorString
                inputLayout?.isErrorEnabled = true
            }
        }

        fieldIsValid = isValid

        if (fieldIsValid) {
            inputLayout?.error = null
            inputLayout?.isErrorEnabled = false
        }
        return isValid
    }

    override fun getViewHolder(v: View): VH {
        return ViewHolder(v) as VH
    }

    override fun getType(): Int {
        return R.id.item_lb_form_simple
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_lb_form_edit
    }

    @CallSuper
    override fun bindView(holder: VH, payloads: List<Any>) {
        super.bindView(holder, payloads)

        if (editTextBackground == null) {
            editTextBackground = TextInputEditText(holder.itemView.context).background
        }

        // remove old textChangedListeners
        holder.textInputEditText.clearTextChangedListeners()
        // A recycled holder still carries the previous item's listeners. They are removed before
        // applyValue, and this item's own listener is added only later, so writing the bound value
        // reports no change.
        holder.textInputEditText.onFocusChangeListener = null

        editText = holder.textInputEditText
        this.inputLayout = holder.textInputLayout

        applyValue()
        holder.textInputLayout.hint = hint
        applyInputType()

        // The last row offers Done; every other row offers Next, so the keyboard moves on to the
        // following field.
        if (isLastRow) {
            holder.textInputEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        } else {
            holder.textInputEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        }


        when (state) {
            ItemState.WRITE -> {
                holder.textInputEditText.background = editTextBackground
            }
            // Read states hide the error, drop the underline background and give up focus.
            ItemState.READ, ItemState.READ_ONLY -> {
                inputLayout?.isErrorEnabled = false
                holder.textInputEditText.background = null
                holder.textInputEditText.clearFocus()
            }
        }

        bindImageView(holder.itemView.context, holder.imageView, holder.textInputLayout)

        // set the textChangedListener
        holder.textInputEditText.textChangedListener {
            this.onTextChanged { text: CharSequence?, start: Int, oldCount: Int, count: Int ->

                if (text != null) {
                    val string = text.toString()

                    if (inReformatting) {
                        // After changing the editText content programatically,
                        // the onTextChanged will be called again
                        // So we need an entrance gate to avoid never ending call loop.
                        // onTextChange will be called another time for nonthing.
                        return@onTextChanged
                    }

                    // A null result means no reformat. A non-null result is written back, and that
                    // setText re-enters this listener, which the gate stops.
                    val newString = reformatIfNeeded(string)

                    if (newString != null) {
                        inReformatting = true
                        editText?.setText(newString)
                        setSelectorToEnd(editText)
                    }

                    // clear the error on every change once a validator passes
                    validationBlockList.map { it to it.isValid(newString ?: string) }.forEach {
                        // Only passing validators act here: any one that passes clears the error,
                        // and failures are shown only on focus loss or by isValid. For example, a
                        // mandatory validator given "a" clears the message.
                        if (it.second) {
                            inputLayout?.error = null
                            inputLayout?.isErrorEnabled = false
                        }
                    }

                    // The text is trimmed only when reformatIfNeeded returned a string. If it
                    // returns " 12 ", "12" is reported and stored; otherwise a raw "12 " passes
                    // through unchanged.
                    onValueChanged(newString?.trim() ?: string)

                    value = newString?.trim() ?: string

                    inReformatting = false
                }
            }
        }

        // Losing focus in WRITE shows the failing validator's message but leaves fieldIsValid
        // unchanged. Gaining focus calls onItemChanged.
        holder.textInputEditText.setOnFocusChangeListener { _, focus ->
            if (!focus) {
                if (this.state == ItemState.WRITE) {
                    // validate
                    validationBlockList.map { it to it.isValid(holder.textInputEditText.text.toString()) }.forEach {
                        if (!it.second) {
                            holder.textInputLayout.error = it.first.errorString
                            holder.textInputLayout.isErrorEnabled = true
                        }
                    }
                } else {
                    inputLayout?.isErrorEnabled = false
                }
            } else {
                this.onItemChanged?.invoke()
            }
        }
        // Puts the cursor after the bound text.
        setSelectorToEnd(holder.textInputEditText)
        if (!fieldIsValid) {
            // show error message
            isValid()
        }

        // Only READ_ONLY disables the row and its children; READ leaves it enabled.
        holder.itemView.setViewAndChildrenEnabled(state != ItemState.READ_ONLY)
    }

    /**
     * A hook for subclasses: return the new text to show, or null to keep what was typed.
     */
    open fun reformatIfNeeded(string: String): String? {
        return null
    }

    fun bindImageView(context: Context, imageView: ImageView, textInputLayout: TextInputLayout) {


        // A null imageRes becomes 0, which clears the image.
        imageView.setImageResource(imageRes ?: 0)

        // The cast needs the input layout's parent to be a LinearLayout.
        val params = textInputLayout.layoutParams as LinearLayout.LayoutParams
        // When an icon shows, the right margin is 0. When it is hidden, the right margin is
        // spacing_large and the icon is gone.
        if ((imageRes ?: 0) != 0) {
            params.setMargins(context.resources.getDimensionPixelSize(R.dimen.spacing_large_edit), context.resources.getDimensionPixelSize(R.dimen.spacing_medium), 0, context.resources.getDimensionPixelSize(R.dimen.spacing_medium))

            imageView.visibility = View.VISIBLE
            // Without imageColor, the icon is tinted with the theme's primary color.
            imageView.setColorFilter(imageColor ?: context.getColorPrimary(), PorterDuff.Mode.SRC_ATOP)

            if (onImageClick != null) {
                imageView.setOnClickListener(null)
                imageView.setOnClickListener {
                    onImageClick?.invoke()
                }

                // The touch feedback background is set only when the icon has a click action;
                // otherwise both the listener and the background are cleared.
                imageView.setBackgroundResource(R.attr.selectableItemBackground.resolveAttribute(context))
            } else {
                imageView.setOnClickListener(null)
                imageView.background = null
            }
        } else {
            params.setMargins(context.resources.getDimensionPixelSize(R.dimen.spacing_large_edit), context.resources.getDimensionPixelSize(R.dimen.spacing_medium), context.resources.getDimensionPixelSize(R.dimen.spacing_large), context.resources.getDimensionPixelSize(R.dimen.spacing_medium))
            imageView.visibility = View.GONE
        }
    }

    override fun unbindView(holder: VH) {
        super.unbindView(holder)
        holder.textInputEditText.clearTextChangedListeners()
        // The listeners are already gone, so clearing the text reaches no onValueChanged.
        holder.textInputEditText.setText(null)
        holder.textInputEditText.onFocusChangeListener = null
        holder.textInputEditText.background = editTextBackground
        holder.textInputLayout.hint = null
        holder.imageView.visibility = View.GONE
        // The holder goes on to another row: isValid then reads the stored value, not that row.
        if (editText === holder.textInputEditText) {
            editText = null
            inputLayout = null
        }
    }

    internal fun setSelectorToEnd(text: TextInputEditText?) {
        text?.let {
            // The selection index is the text length, which puts the cursor at the end.
            it.setSelection(it.text.toString().length)
        }
    }

    @CallSuper
    open fun setValue() {
        editText?.setText(this.value)
    }

    @CallSuper
    open fun applyValue() {
        setValue()
    }

    @CallSuper
    open fun setInputType() {
        // Applies inputType to the bound view, if there is one.
        editText?.inputType = inputType
    }

    @CallSuper
    open fun applyInputType() {
        setInputType()
    }

    /**
     * Finds the three views once per holder; the ids must exist in the layout given by
     * getLayoutRes.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textInputEditText: LBTextInputEditText = itemView.findViewById(R.id.textInputEditText)
        val textInputLayout: TextInputLayout = itemView.findViewById(R.id.textInputLayout)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
    }
}
