/*
 * Collects the fields for a new spot in a one-section form and passes them to
 * ParseSpotManager.createOrUpdate when the user saves. The launching intent fixes the spot type
 * and the picture paths. Text rows write each edit straight into activity fields, while category,
 * site with building, and location come back from picker activities through onActivityResult.
 * refreshScreen rebuilds the whole form from those fields on every onResume, so a picker's choice
 * appears once the activity resumes. onSaveInstanceState keeps the choices and text across
 * recreation by storing ids for model objects, and onCreate looks them up again.
 */
package studio.solsanor.wasteapp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.solsanor.lbrecyclerview.activity.LBFormActivity
import com.solsanor.lbrecyclerview.enums.LBSectionType
import com.solsanor.lbrecyclerview.extensions.lazyFast
import com.solsanor.lbrecyclerview.fastitem.lbform.LBGetClickFormItem
import com.solsanor.lbrecyclerview.fastitem.lbform.LBSimpleFormItem
import com.mikepenz.fastadapter.IItem
import com.parse.ParseException
import java.io.File
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.fastitem.MultiLineFastItem
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.Building
import studio.solsanor.wasteapp.model.Site
import studio.solsanor.wasteapp.model.SpotCategory
import studio.solsanor.wasteapp.model.SpotLocation
import studio.solsanor.wasteapp.model.SpotType
import studio.solsanor.wasteapp.parse.ParseErrorManager
import studio.solsanor.wasteapp.parse.ParseSpotManager
import studio.solsanor.wasteapp.parse.SimpleParseCompletion
import timber.log.Timber

/**
 * Activity to create a Spot
 */
class CreateSpotActivity : LBFormActivity() {

    /**
     * Set from the intent in onCreate. It decides whether the category row exists, and it is
     * passed to the location picker and to the save call.
     */
    private lateinit var spotType: SpotType

    /**
     * Current form state. Null means nothing has been picked yet. The two text fields default to
     * empty strings so they can be bound directly as row values.
     */
    private var spotCategory: SpotCategory? = null
    private var site: Site? = null
    private var building: Building? = null
    private var spotLocation: SpotLocation? = null
    private var description: String = ""
    private var floorRoom: String = ""

    /**
     * Set from the intent in onCreate and handed unchanged to createOrUpdate.
     */
    private lateinit var pictureKey: String

    /**
     * Built on first show and reused for later shows.
     */
    private var loadingDialog: MaterialDialog? = null

    /**
     * Picture file paths from the intent; they may be null. After a successful save they are
     * marked for deletion.
     */
    private var sourcePicturePath: String? = null
    private var drawPicturePath: String? = null

    override val sectionType = LBSectionType.LIST
    override val toolbarTitle: String by lazyFast { getString(R.string.create_spot_title) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent is read on every onCreate, recreation included, because these values are not
        // put in the saved state.
        spotType = SpotType.findById(intent.getStringExtra(EXTRA_SPOT_TYPE_ID))
        sourcePicturePath = intent.getStringExtra(EXTRA_SOURCE_PICTURE)
        drawPicturePath = intent.getStringExtra(EXTRA_DRAW_PICTURE)
        pictureKey = intent.getStringExtra(EXTRA_PICTURE_KEY)

        // Only keys that are present are restored. onSaveInstanceState writes ids only for
        // non-null selections, so a missing key means nothing was chosen. Category, site and
        // building are looked up by their saved id instead of being stored whole.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_SPOT_CATEGORY_ID)) {
                spotCategory = SpotCategory.findById(savedInstanceState.getString(SAVED_INSTANCE_SPOT_CATEGORY_ID))
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_SITE_ID)) {
                site = Site.findById(savedInstanceState.getString(SAVED_INSTANCE_SITE_ID))
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_BUILDING_ID)) {
                building = Building.findById(savedInstanceState.getString(SAVED_INSTANCE_BUILDING_ID))
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_SPOT_LOCATION)) {
                spotLocation = savedInstanceState.getParcelable(SAVED_INSTANCE_SPOT_LOCATION)
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DESCRIPTION)) {
                description = savedInstanceState.getString(SAVED_INSTANCE_DESCRIPTION)
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_SPOT_FLOOR_ROOM)) {
                floorRoom = savedInstanceState.getString(SAVED_INSTANCE_SPOT_FLOOR_ROOM)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here makes values stored in onActivityResult visible, since that callback
        // arrives before the activity resumes.
        refreshScreen()
    }

    /**
     * Builds a fresh item list from the current fields on each call. Each row keeps a fixed
     * identifier, 0 to 4, so onActivityResult can find it. For example, when the spot type has no
     * category, the site row sits at position 1 but still has identifier 2.
     */
    override fun refreshScreen() {
        val items = ArrayList<IItem<*, *>>()

        // Add item description
        val descriptionItem = MultiLineFastItem()
        descriptionItem.hint = getString(R.string.create_spot_hint_description)
        descriptionItem.withMandatoryErrorString(getString(R.string.common_error_empty_field))
        descriptionItem.withIdentifier(0L)
        descriptionItem.value = description
        // Copying each edit into the field keeps the typed text when the form is rebuilt or saved.
        descriptionItem.onValueChanged = { newValue -> description = newValue }
        descriptionItem.inputType = EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
        items.add(descriptionItem)

        // The category row is added only for spot types that report having a category, so forms
        // without it have four rows.
        if (spotType.hasCategory()) {
            // Add item spot category
            val spotCategoryItem = LBGetClickFormItem()
            spotCategoryItem.hint = getString(R.string.create_spot_hint_category)
            spotCategoryItem.withMandatoryErrorString(getString(R.string.common_error_empty_field))
            spotCategoryItem.onClick = {
                // Start pick category list
                PickerListActivity.startActivityForResultForCategory(this@CreateSpotActivity, REQUEST_CODE_CATEGORY)
            }
            // A local copy lets the nullable property be smart-cast; a mutable property cannot be
            // smart-cast directly.
            val currentSpotCategory = spotCategory
            if (currentSpotCategory != null) {
                spotCategoryItem.value = currentSpotCategory.name
            }
            spotCategoryItem.withIdentifier(1L)
            items.add(spotCategoryItem)
        }

        // Add item site, building
        val siteBuildingItem = LBGetClickFormItem()
        siteBuildingItem.hint = getString(R.string.create_spot_hint_site_building)
        siteBuildingItem.withMandatoryErrorString(getString(R.string.common_error_empty_field))
        siteBuildingItem.onClick = {
            // Start pick site list
            PickerListActivity.startActivityForResultForSite(this@CreateSpotActivity, REQUEST_CODE_SITE)
        }
        val currentSite = site
        if (currentSite != null) {
            val siteName = currentSite.name
            val currentBuilding = building
            // A site named "North" with building "B2" shows "North, B2". With no building, only
            // the site name is shown.
            siteBuildingItem.value = if (currentBuilding != null) "$siteName, ${currentBuilding.name}" else siteName
        }
        siteBuildingItem.withIdentifier(2L)
        items.add(siteBuildingItem)

        // Add item floor, room
        val floorRoomItem = LBSimpleFormItem()
        floorRoomItem.hint = getString(R.string.create_spot_hint_floor_room)
        floorRoomItem.value = floorRoom
        floorRoomItem.onValueChanged = { newValue -> floorRoom = newValue }
        // This row gets no mandatory error string, unlike the other rows.
        floorRoomItem.isLastRow = true
        floorRoomItem.withIdentifier(3L)
        floorRoomItem.inputType = EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
        items.add(floorRoomItem)

        // Add item Location
        val spotLocationItem = LBGetClickFormItem()
        spotLocationItem.hint = getString(R.string.create_spot_hint_location)
        spotLocationItem.withMandatoryErrorString(getString(R.string.common_error_empty_field))
        // When a location is already chosen it is passed to the picker. Otherwise the picker is
        // started with only the spot type and request code.
        spotLocationItem.onClick = {
            // Start pick location activity
            val currentSpotLocation = spotLocation
            if (currentSpotLocation != null) {
                PickSpotLocationActivity.startActivityForResult(
                    this@CreateSpotActivity, REQUEST_CODE_LOCATION, spotType, currentSpotLocation)
            } else {
                PickSpotLocationActivity.startActivityForResult(
                    this@CreateSpotActivity, spotType, REQUEST_CODE_LOCATION)
            }
        }
        val currentSpotLocation = spotLocation
        if (currentSpotLocation != null) {
            spotLocationItem.value = currentSpotLocation.address
        }
        spotLocationItem.withIdentifier(4L)
        items.add(spotLocationItem)

        // The whole form is one section with an empty title.
        fillAdapter(listOf(Pair("", items)))
    }

    /**
     * Each picker result replaces the stored choice. The row's isValid is then called from
     * recyclerView.post, so it runs on a later pass of the main thread, not inside this callback.
     * A result that is not RESULT_OK leaves the earlier choice unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_CATEGORY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // If the result has no data or no extra, an empty id is passed to findById.
                    val id = data?.getStringExtra("Result.Extra.Category.Id") ?: ""
                    spotCategory = SpotCategory.findById(id)
                    recyclerView.post {
                        // Found by the identifier refreshScreen gives it: positions shift when a
                        // spot type has no category.
                        val formItem = adapter.adapterItems.firstOrNull { it.identifier == 1L } as? LBGetClickFormItem
                        formItem?.isValid()
                    }
                }
            }
            REQUEST_CODE_SITE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val siteId = data?.getStringExtra("Result.Extra.Site.Id") ?: ""
                    site = Site.findById(siteId)

                    // Site and building come from the same result, so both are replaced together.
                    // An absent building id is looked up as an empty string.
                    val buildingId = data?.getStringExtra("Result.Extra.Building.Id") ?: ""
                    building = Building.findById(buildingId)

                    recyclerView.post {
                        val formItem = adapter.adapterItems.firstOrNull { it.identifier == 2L } as? LBGetClickFormItem
                        formItem?.isValid()
                    }
                }
            }
            REQUEST_CODE_LOCATION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // If the result carries no data, the location becomes null.
                    spotLocation = data?.getParcelableExtra("Result.Extra.Location")
                    recyclerView.post {
                        val formItem = adapter.adapterItems.firstOrNull { it.identifier == 4L } as? LBGetClickFormItem
                        formItem?.isValid()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Labels the toolbar's cancel and save text views.
     */
    override fun onCreateToolbarButtonPattern(cancelTextView: TextView, saveTextView: TextView): Boolean {
        cancelTextView.text = getString(R.string.common_actions_cancel)
        saveTextView.text = getString(R.string.common_actions_save)
        return true
    }

    override fun onCancel() {
        finish()
    }

    /**
     * The spot is saved only when the base form reports every row valid. Otherwise a snackbar asks
     * the user to fill the empty fields.
     */
    override fun onSave() {
        if (isFormValid()) {
            saveSpot()
        } else {
            showSnackbar(getString(R.string.create_spot_empty_fields))
        }
    }

    /**
     * The loading dialog is shown before the request starts. The completion hides it first on both
     * the success path and the failure path.
     */
    private fun saveSpot() {
        showLoadingDialog(true)
        ParseSpotManager.createOrUpdate(this, null, description, spotType, spotCategory, site, building,
            floorRoom, spotLocation, sourcePicturePath, drawPicturePath, pictureKey,
            CurrentCommunityManager.getCurrentCommunity(this), object : SimpleParseCompletion {
            override fun done(success: Boolean, e: ParseException?) {
                showLoadingDialog(false)
                if (success) {
                    // Delete temporary pictures on exit
                    sourcePicturePath?.let {
                        File(it).deleteOnExit()
                    }
                    drawPicturePath?.let {
                        File(it).deleteOnExit()
                    }
                    // The success screen is started before this activity finishes.
                    startCreateSpotSuccess()
                    finish()
                } else {
                    Timber.e(e, "CREATE SPOT")
                    // An invalid session token opens a dialog that cannot be cancelled and whose
                    // only button starts sign-in. Any other error is shown as a snackbar with text
                    // mapped by ParseErrorManager.
                    if (e!!.code == ParseException.INVALID_SESSION_TOKEN) {
                        MaterialDialog.Builder(this@CreateSpotActivity)
                            .title(R.string.dialog_invalid_user_token_title)
                            .content(R.string.dialog_invalid_user_token_content)
                            .positiveText(R.string.dialog_invalid_user_token_agree)
                            .onPositive { _, _ -> startSignInActivity() }
                            .cancelable(false)
                            .show()
                    } else {
                        showSnackbar(getString(ParseErrorManager.getParseErrorString(e)))
                    }
                }
            }
        })
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it while a
     * save is running. Calling this with false before any dialog exists does nothing.
     */
    internal fun showLoadingDialog(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = MaterialDialog.Builder(this)
                    .title(R.string.create_spot_dialog_title)
                    .content(R.string.create_spot_dialog_content)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .build()
            }
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Model selections are saved as ids only when set. Description and floor/room are always
     * written, even when empty.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        spotCategory?.let {
            outState?.putString(SAVED_INSTANCE_SPOT_CATEGORY_ID, it.id)
        }
        site?.let {
            outState?.putString(SAVED_INSTANCE_SITE_ID, it.id)
        }
        building?.let {
            outState?.putString(SAVED_INSTANCE_BUILDING_ID, it.id)
        }
        spotLocation?.let {
            outState?.putParcelable(SAVED_INSTANCE_SPOT_LOCATION, it)
        }

        outState?.putString(SAVED_INSTANCE_DESCRIPTION, description)
        outState?.putString(SAVED_INSTANCE_SPOT_FLOOR_ROOM, floorRoom)
    }

    /**
     * The request codes tell the three pickers apart in onActivityResult. The extra keys are
     * shared with startCreateSpotActivity, and the saved-instance keys are shared between
     * onSaveInstanceState and onCreate.
     */
    companion object {
        const val REQUEST_CODE_CATEGORY = 1
        const val REQUEST_CODE_SITE = 2
        const val REQUEST_CODE_LOCATION = 3

        const val SAVED_INSTANCE_SPOT_CATEGORY_ID = "Saved.Instance.Spot.Category.Id"
        const val SAVED_INSTANCE_SITE_ID = "Saved.Instance.Site.Id"
        const val SAVED_INSTANCE_BUILDING_ID = "Saved.Instance.Building.Id"
        const val SAVED_INSTANCE_SPOT_LOCATION = "Saved.Instance.Spot.Location"
        const val SAVED_INSTANCE_DESCRIPTION = "Saved.Instance.Spot.Description"
        const val SAVED_INSTANCE_SPOT_FLOOR_ROOM = "Saved.Instance.Spot.Floor.Room"

        // Extra
        const val EXTRA_SPOT_TYPE_ID = "Extra.Spot.Id.Id"
        const val EXTRA_SOURCE_PICTURE = "Extra.Source.Picture"
        const val EXTRA_DRAW_PICTURE = "Extra.Draw.Picture"
        const val EXTRA_PICTURE_KEY = "Extra.Picture.Key"
    }
}

/**
 * Puts each value under the extra key that CreateSpotActivity reads it from.
 */
fun Context.startCreateSpotActivity(spotTypeId: String, sourcePicturePath: String, drawPicturePath: String, pictureKey: String) {
    // Every value is required here as a non-null string, although the activity reads the picture
    // paths as nullable.
    val i = Intent(this, CreateSpotActivity::class.java)
            .putExtra(CreateSpotActivity.EXTRA_SPOT_TYPE_ID, spotTypeId)
            .putExtra(CreateSpotActivity.EXTRA_SOURCE_PICTURE, sourcePicturePath)
            .putExtra(CreateSpotActivity.EXTRA_DRAW_PICTURE, drawPicturePath)
            .putExtra(CreateSpotActivity.EXTRA_PICTURE_KEY, pictureKey)
    startActivity(i)
}
