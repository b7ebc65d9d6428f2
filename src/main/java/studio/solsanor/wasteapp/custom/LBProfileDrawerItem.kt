/*
 * Shows one community as a row in the navigation drawer, with its icon, name, a selection check
 * mark, a lock marker and a notification marker. Callers configure an item through the chained
 * with* and set* methods, which only store holders and flags. Later, bindView reads that state
 * into the ViewHolder, which looks up the row's child views once. The email never appears as text:
 * its presence only toggles the notification icon. Locked rows are drawn at half opacity and skip
 * the text color update. Unlocked rows get a text color state list that is cached on the item.
 */
package studio.solsanor.wasteapp.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.AbstractDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.model.interfaces.Typefaceable
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerUIUtils
import com.mikepenz.materialize.util.UIUtils
import studio.solsanor.wasteapp.R

/**
 * Handle the lock display of a community.
 */
class LBProfileDrawerItem : AbstractDrawerItem<LBProfileDrawerItem, LBProfileDrawerItem.ViewHolder>(), IProfile<LBProfileDrawerItem>, Typefaceable<LBProfileDrawerItem> {
    /**
     * Name and email are kept as holders, so either a literal string or a string resource can be
     * applied later; bindView only checks email for null.
     */
    private var name: StringHolder? = null
    private var email: StringHolder? = null
    private var icon: ImageHolder? = null

    private var selectedColor: ColorHolder? = null
    private var textColor: ColorHolder? = null
    private var selectedTextColor: ColorHolder? = null
    private var disabledTextColor: ColorHolder? = null
    private var typeface: Typeface? = null
    /**
     * Cache for the text color state list, keyed by the sum of the normal and selected text colors
     * it was built from.
     */
    private var colorStateList: Pair<Int, ColorStateList>? = null

    private var idCommunity: String? = null
    /**
     * False by default, so a row is drawn unlocked unless setLocked(true) is called.
     */
    private var isLocked: Boolean = false

    /**
     * The adapter uses this resource id as the view type to decide which holder and layout to pair
     * with this item.
     */
    override fun getType(): Int {
        return R.id.material_drawer_item_profile
    }

    /**
     * The layout must contain every id that ViewHolder looks up, because each lookup is stored in
     * a non-null property.
     */
    override fun getLayoutRes(): Int {
        return R.layout.lb_material_drawer_item_community
    }

    override fun getIcon(): ImageHolder? {
        return icon
    }

    /**
     * Every withIcon overload replaces the same field, so the last call wins whatever source it
     * uses.
     */
    override fun withIcon(icon: Drawable): LBProfileDrawerItem {
        this.icon = ImageHolder(icon)
        return this
    }

    override fun withIcon(@DrawableRes iconRes: Int): LBProfileDrawerItem {
        this.icon = ImageHolder(iconRes)
        return this
    }

    override fun withIcon(iconBitmap: Bitmap): LBProfileDrawerItem {
        this.icon = ImageHolder(iconBitmap)
        return this
    }

    override fun withIcon(icon: IIcon): LBProfileDrawerItem {
        this.icon = ImageHolder(icon)
        return this
    }

    override fun withIcon(url: String): LBProfileDrawerItem {
        this.icon = ImageHolder(url)
        return this
    }

    override fun withIcon(uri: Uri): LBProfileDrawerItem {
        this.icon = ImageHolder(uri)
        return this
    }

    /**
     * allows you to set the id of the community
     * @param idCommunity this id is specific to the community
     * @return this
     */
    fun setIdCommunity(idCommunity: String): LBProfileDrawerItem {
        // Only stored here; bindView does not read it, so callers read it back through
        // getIdCommunity.
        this.idCommunity = idCommunity
        return this
    }

    fun getIdCommunity(): String? {
        return idCommunity
    }

    override fun getName(): StringHolder? {
        return name
    }

    override fun withName(name: String): LBProfileDrawerItem {
        this.name = StringHolder(name)
        return this
    }

    fun withName(@StringRes nameRes: Int): LBProfileDrawerItem {
        this.name = StringHolder(nameRes)
        return this
    }

    override fun getEmail(): StringHolder? {
        return email
    }

    override fun withEmail(email: String): LBProfileDrawerItem {
        this.email = StringHolder(email)
        return this
    }

    fun withSelectedColor(@ColorInt selectedColor: Int): LBProfileDrawerItem {
        this.selectedColor = ColorHolder.fromColor(selectedColor)
        return this
    }


    /**
     * Writes the same field as withSelectedColor, which sets the row's selectable background
     * color; whichever is called last wins.
     */
    fun withSelectedColorRes(@ColorRes selectedColorRes: Int): LBProfileDrawerItem {
        this.selectedColor = ColorHolder.fromColorRes(selectedColorRes)
        return this
    }

    fun withEmail(@StringRes emailRes: Int): LBProfileDrawerItem {
        this.email = StringHolder(emailRes)
        return this
    }

    override fun withTypeface(typeface: Typeface): LBProfileDrawerItem {
        this.typeface = typeface
        return this
    }

    override fun getTypeface(): Typeface? {
        return typeface
    }

    fun isLocked(): Boolean {
        return isLocked
    }

    /**
     * sets whether the community is locked
     * @param isLocked the items locked or not
     */
    fun setLocked(isLocked: Boolean): LBProfileDrawerItem {
        this.isLocked = isLocked
        return this
    }


    @ColorInt
    private fun getSelectedTextColor(ctx: Context): Int {
        // Resolution order is the explicit holder first, then the theme attribute, then the
        // bundled color resource.
        return ColorHolder.color(selectedTextColor, ctx, R.attr.material_drawer_selected_text, R.color.material_drawer_selected_text)
    }

    @ColorInt
    private fun getColor(ctx: Context): Int {
        // Disabled rows fall back to the hint text color instead of the primary text color.
        return if (isEnabled) {
            ColorHolder.color(textColor, ctx, R.attr.material_drawer_primary_text, R.color.material_drawer_primary_text)
        } else {
            ColorHolder.color(disabledTextColor, ctx, R.attr.material_drawer_hint_text, R.color.material_drawer_hint_text)
        }
    }

    private fun getTextColorStateList(color: Int, selectedColor: Int): ColorStateList {
        // Rebuilds only when no list is cached or the key differs. For example, colors 100 and 5
        // give key 105, and a second call with the same pair returns the stored list without
        // rebuilding it.
        if (colorStateList == null || colorStateList!!.first == null || color + selectedColor != colorStateList!!.first) {
            colorStateList = Pair(color + selectedColor, DrawerUIUtils.getTextColorStateList(color, selectedColor))
        }
        return colorStateList!!.second
    }

    /**
     * binds the data of this item to the given view
     *
     * @param viewHolder the view we want to bind the data on
     */
    override fun bindView(viewHolder: LBProfileDrawerItem.ViewHolder, payloads: List<Any>) {
        // The base class binds first, so the row state set below is applied on top of it.
        super.bindView(viewHolder, payloads)

        val ctx = viewHolder.itemView.context

        //set the identifier from the drawerItem here. It can be used to run tests
        viewHolder.itemView.id = hashCode()

        //set the enabled state from the drawerItem
        viewHolder.itemView.isEnabled = isEnabled
        //set the selected state
        viewHolder.itemView.isSelected = isSelected

        //get the correct color for the background
        val selectedColor = ColorHolder.color(this.selectedColor, ctx, R.attr.material_drawer_selected, R.color.material_drawer_selected)
        //get the correct color for the text
        val color = getColor(ctx)
        //get the correct color for the selected text
        val selectedTextColor = getSelectedTextColor(ctx)
        //set the background for the item
        viewHolder.view.background = UIUtils.getSelectableBackground(ctx, selectedColor, isSelectedBackgroundAnimated)

        //hide the email
        viewHolder.email.visibility = View.GONE

        //handle the name
        StringHolder.applyTo(name, viewHolder.name)

        //display if it has notifications
        if (email != null) {
            // The notification marker depends only on whether an email holder exists; the email
            // view itself was hidden just above.
            viewHolder.imageNotification.visibility = View.VISIBLE
        } else {
            viewHolder.imageNotification.visibility = View.GONE
        }

        //set the typeface if one was given
        if (typeface != null) {
            // With no typeface, the name view is left with whatever typeface it already had.
            viewHolder.name.typeface = typeface
        }

        //set the vertical padding of the item
        DrawerUIUtils.setDrawerVerticalPadding(viewHolder.view)

        //add the icon if we have one
        ImageHolder.applyTo(icon, viewHolder.profileIcon, DrawerImageLoader.Tags.PROFILE_DRAWER_ITEM.name)

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, viewHolder.itemView)

        // This runs after onPostBindView, so the check, lock and alpha settings below override any
        // change a post-bind listener made to them.
        if (isSelected) {
            viewHolder.imageCheck.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // between selected and unselected rows.
            viewHolder.imageCheck.visibility = View.INVISIBLE
        }

        if (isLocked) {
            // The whole row is dimmed, including the icon, and the name's text color is not set in
            // this branch.
            viewHolder.imageLock.visibility = View.VISIBLE
            viewHolder.view.alpha = 0.5f
        } else {
            viewHolder.imageLock.visibility = View.INVISIBLE
            // Uses the cached state list, so the name switches between normal and selected color
            // with the view's selected state.
            viewHolder.name.setTextColor(getTextColorStateList(color, selectedTextColor))
            viewHolder.view.alpha = 1f
        }
    }

    /**
     * Called once per inflated row view; the holder's lookups are then reused across binds.
     */
    override fun getViewHolder(v: View): LBProfileDrawerItem.ViewHolder {
        return ViewHolder(v)
    }

    /**
     * our ViewHolder
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Resolved once in init, so binding does not search the view tree again.
         */
        val profileIcon: ImageView
        val name: TextView
        val email: TextView
        val imageNotification: ImageView
        val imageLock: ImageView
        val imageCheck: ImageView

        init {
            this.profileIcon = view.findViewById(R.id.material_drawer_profileIcon)
            this.name = view.findViewById(R.id.material_drawer_name)
            this.email = view.findViewById(R.id.material_drawer_email)
            this.imageCheck = view.findViewById(R.id.ic_check)
            this.imageLock = view.findViewById(R.id.ic_lock)
            // The notification marker is the view with id material_drawer_icon in the community
            // layout.
            this.imageNotification = view.findViewById(R.id.material_drawer_icon)
        }
    }
}
