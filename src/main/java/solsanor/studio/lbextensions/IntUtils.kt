/*
 * Turns colour, attribute and drawable ids into colours, resource ids and drawables through
 * ContextCompat and the context's theme.
 */
package solsanor.studio.lbextensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue

object IntUtils {

    fun toColor(@ColorRes colorRes: Int, context: Context): Int = ContextCompat.getColor(context, colorRes)

    /** The colour a theme attribute points at. */
    fun fetchSystemColor(@AttrRes attr: Int, context: Context): Int {
        val typedValue = TypedValue()
        // Passing true follows references, so an attribute that points at another attribute
        // resolves to its final value.
        context.theme.resolveAttribute(attr, typedValue, true)
        // A resourceId of 0 means the attribute holds an inline colour in data rather than a
        // colour resource.
        return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId) else typedValue.data
    }

    /** The resource id a theme attribute points at. */
    fun resolveAttribute(@AttrRes attr: Int, context: Context): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        // Gives 0 when the attribute is unresolved or holds an inline value with no resource
        // behind it.
        return typedValue.resourceId
    }

    /**
     * The cast is unchecked, so a drawable of another class fails only where the caller uses it as
     * T; a null context gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Drawable> toDrawable(@DrawableRes drawableRes: Int, context: Context?): T? =
            context?.let { ContextCompat.getDrawable(it, drawableRes) as T? }
}
