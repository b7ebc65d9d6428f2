/*
 * Base activity for a screen that shows grouped sections in a RecyclerView through a
 * FastItemAdapter. Subclasses supply the section type, the toolbar title and optional state
 * layouts, and they implement refreshScreen, which is expected to pass section lists to
 * fillAdapter. onCreate wires up the toolbar, the list, swipe refresh and the state views on
 * statefulView, and onResume then calls refreshScreen. itemsState holds a WRITE, READ or READ_ONLY
 * mode that the toolbar, the options menu, back handling and fillAdapter all share. When
 * showToolbarButtonPatternAfterEdit is set, changing itemsState also shows or hides the edit
 * buttons.
 */
package com.solsanor.lbrecyclerview.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.solsanor.lbrecyclerview.R
import com.solsanor.lbrecyclerview.enums.LBSectionType
import com.solsanor.lbrecyclerview.extensions.fillSectioned
import com.solsanor.lbrecyclerview.fastitem.ItemState
import com.solsanor.lbrecyclerview.widgets.statefulview.Data
import com.solsanor.lbrecyclerview.widgets.statefulview.State
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

import kotlinx.android.synthetic.main.activity_lb_simple_list.*

import solsanor.studio.lbextensions.ActivityUtils
import solsanor.studio.lbextensions.RecyclerViewUtils
import solsanor.studio.lbextensions.view.children

import studio.solsanor.lbedittoolbar.EditToolbar
import studio.solsanor.lbedittoolbar.Editable

@SuppressLint("Registered")
abstract class LBSectionedListActivity : AppCompatActivity(), Editable {
    /**
     * An overriding layout must still contain views with the ids used here (toolbar,
     * sectionedRecyclerView, statefulView, lbProgressBar), because they are looked up by id.
     */
    protected open val layoutResId: Int = R.layout.activity_lb_simple_list
    /**
     * When one of these layouts is null, onCreate does not register the matching state view on
     * statefulView.
     */
    protected open val emptyLayout : Int? = null
    protected open val afterSearchEmptyLayout: Int? = null
    protected open val errorLayout: Int? = null
    protected open val noNetworkLayout: Int? = null
    /**
     * Assigned in onCreate, so calling fillAdapter before onCreate throws.
     */
    protected lateinit var adapter: FastItemAdapter<IItem<*, *>>

    protected fun setSwipeToRefreshEnable(enable: Boolean) {
        statefulView.setSwipeRefreshEnable(enable)
    }

    protected fun isSwipeToRefreshEnable() : Boolean {
        return statefulView.isSwipeRefreshEnable()
    }

    protected fun setScreenState(value: State) {
        statefulView.setState(value)
    }

    protected fun getScreenState(): State {
        return statefulView.getState()
    }

    /**
     * changes the state of the toolbar
     */
    protected open fun toggleEditToolbar(show : Boolean) {
        // Makes onPrepareOptionsMenu run again, so menu item visibility follows the current
        // itemsState.
        invalidateOptionsMenu()
        if (showBackArrow) {
            supportActionBar?.setDisplayHomeAsUpEnabled(show)
            supportActionBar?.setDisplayShowHomeEnabled(show)
            supportActionBar?.setDisplayShowTitleEnabled(show)
        }
        if (show) {
            toolbar.setTitle(toolbarTitle)
        }
    }

    open var showBackArrow = true
    open var showSaveOrQuit = false
    open var showToolbarButtonPatternAfterEdit = false

    /**
     * itemsState is assigned before the after-edit flag is cleared, so its setter still runs with
     * the old flag value and may show the edit buttons.
     */
    open var shouldHaveInteractionButReadOnly = false
        set(value) {
            field = value
            if (field) {
                itemsState = ItemState.WRITE
                showToolbarButtonPatternAfterEdit = false
            }
        }

    open var searchInSectionTitle = false
    /**
     * Passed to fillSectioned only when searchInSectionTitle is true. Otherwise null is passed,
     * even if this string is non-empty.
     */
    protected var searchString : String = ""

    abstract val sectionType: LBSectionType
    abstract val toolbarTitle: String

    open var listFooter: IItem<*, *>? = null

    /**
     * The setter changes the toolbar only when the after-edit pattern is on. WRITE shows the edit
     * buttons and their callback calls toggleEditToolbar(false). READ and READ_ONLY hide them,
     * call toggleEditToolbar(true) and close the keyboard.
     */
    var itemsState: ItemState = ItemState.WRITE
        set(value) {
            field = value
            if (showToolbarButtonPatternAfterEdit) {
                when (value) {
                    ItemState.WRITE -> {
                        toolbar?.showEditButtons {
                            toggleEditToolbar(false)
                        }
                    }
                    ItemState.READ, ItemState.READ_ONLY -> {
                        toolbar?.hideEditButtons {
                            toggleEditToolbar(true)
                        }
                        ActivityUtils.hideSoftKeyBoard(this)
                    }
                }
            }
        }

    override fun onCancel() {}

    override fun onSave() {}

    /**
     * Never cleared after onCreate, so every fillAdapter call hands this same bundle to the
     * adapter, not only the first call.
     */
    protected var savedInstanceState : Bundle? = null

    protected lateinit var recyclerView : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        this.savedInstanceState = savedInstanceState

        // The try lets layouts without a rootView still work. GROUP sections get a grey background
        // and every other type gets white.
        try {
            if (sectionType == LBSectionType.GROUP) {
                rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_background))
            } else {
                rootView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
            }
        }
        catch (exception : Exception) {
            // For non standard layout
        }

        setSupportActionBar(toolbar)
        if (showBackArrow) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // With save-or-quit, the up arrow is drawn as a close icon, but pressing it still goes
            // through onBackPressed.
            if (showSaveOrQuit) {
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
            }
        }
        findViewById<EditToolbar>(R.id.toolbar).setTitle(toolbarTitle)

        // A subclass returns true to use the EditToolbar buttons. If the after-edit pattern is
        // off, the buttons are shown at once instead of waiting for the edit action.
        if (onCreateToolbarButtonPattern(toolbar.cancelTextView, toolbar.saveTextView)) {
            toolbar.setEditable(this)
            if (!showToolbarButtonPatternAfterEdit) {
                toolbar.showEditButtons {
                    toggleEditToolbar(false)
                }
            }
        }

        // Starting in READ runs the setter, which hides the edit buttons until the user chooses
        // the edit action.
        if (showToolbarButtonPatternAfterEdit) {
            itemsState = ItemState.READ
        }

        recyclerView = findViewById(R.id.sectionedRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FastItemAdapter()
        RecyclerViewUtils.closeKeyboardOnScroll(recyclerView, this)
        recyclerView.adapter = adapter
        // Pull-to-refresh calls an overridable hook that does nothing by default.
        statefulView.swipeRefreshLayout.setOnRefreshListener { swipeOnRefreshListener() }

        afterSearchEmptyLayout?.let {
            statefulView.addEmptyAfterSearchView(it)
        }

        emptyLayout?.let {
            statefulView.addEmptyView(it)
        }

        errorLayout?.let {
            statefulView.addErrorView(it)
        }

        noNetworkLayout?.let {
            statefulView.addNoNetworkView(it)
        }
    }

    protected open fun swipeOnRefreshListener() {

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Items are shown only outside WRITE. For example, the edit action is visible in READ and
        // hidden while editing.
        if (showToolbarButtonPatternAfterEdit && menu != null) {
            menu.children.filterNotNull().forEach {
                it.isVisible = itemsState != ItemState.WRITE
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // If both flags are set, save-or-quit wins and the lbedit menu is never inflated.
        if (showSaveOrQuit) {
            menuInflater.inflate(R.menu.lbsave, menu)
            return true
        }
        else if (showToolbarButtonPatternAfterEdit) {
            menuInflater.inflate(R.menu.lbedit, menu)
            return true
        } else {
            return super.onCreateOptionsMenu(menu)
        }
    }

    /**
     * Custom method to show EditToolbar
     */
    open fun onCreateToolbarButtonPattern(cancelTextView: TextView, saveTextView: TextView): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item has a null id, so it falls through to the superclass.
        return when (item?.itemId) {
            R.id.action_edit -> {
                // Switching to WRITE and redrawing lets the rebuilt items pick up the editable
                // state.
                itemsState = ItemState.WRITE
                refreshScreen()
                true
            }
            R.id.action_save -> {
                onSave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshScreen()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // With the after-edit pattern, back in WRITE mode switches to READ and redraws instead of
        // leaving the screen. A plain list or form is always in WRITE, and shouldHaveInteractionButReadOnly
        // keeps the screen in WRITE, so back leaves directly.
        if (showToolbarButtonPatternAfterEdit && itemsState == ItemState.WRITE && !shouldHaveInteractionButReadOnly) {
            itemsState = ItemState.READ
            refreshScreen()
        } else {
            super.onBackPressed()
        }
    }

    fun fillAdapter(sectionList : List<Pair<String, List<IItem<*, *>>>>) {
        // If searchInSectionTitle is false, the search text is null, so section titles are not
        // filtered.
        val searchText = if (searchInSectionTitle) { searchString } else {null}
        // If fillSectioned invokes the trailing lambda on a READ or READ_ONLY list, it switches to
        // WRITE and rebuilds from the same sections. In WRITE the lambda does nothing, so the
        // rebuild does not recurse.
        adapter.fillSectioned(
            sectionList,
            sectionType,
            searchText, listFooter, itemsState) {
            if (itemsState != ItemState.WRITE) {
                itemsState = ItemState.WRITE
                fillAdapter(sectionList)
            }
        }
        savedInstanceState?.let {
            adapter.withSavedInstanceState(it)
        }
        // The state is set to Data even when sectionList is empty. A caller that wants the empty
        // view must call showEmptyView after this.
        setScreenState(Data())
    }

    /**
     * Also called after the edit action and, with the after-edit pattern, when back leaves WRITE mode.
     */
    abstract fun refreshScreen() // Call fillAdapter(sectionList: MutableList<Pair<String, MutableList<IItem<*, *>>>>) here

    /**
     * This progress bar is separate from the loading state set by showLoadingView.
     */
    fun showLoading(show : Boolean) {
        if (show) {
            lbProgressBar.show()
        } else {
            lbProgressBar.hide()
        }
    }

    fun showAfterSearchEmptyView() {
        setScreenState(statefulView.getEmptyAfterSearchState())
    }

    fun showErrorView() {
        setScreenState(statefulView.getErrorState())
    }

    fun showEmptyView() {
        setScreenState(statefulView.getEmptyState())
    }

    fun showRecyclerView() {
        setScreenState(Data())
    }

    fun showNoNetworkView() {
        setScreenState(statefulView.getNoNetworkState())
    }

    fun showLoadingView() {
        setScreenState(statefulView.getLoadingState())
    }

    fun resetSwipeRefresh() {
        statefulView.resetSwipeRefresh()
    }

    /**
     * The snackbar is anchored to recyclerView, so it can be used only after onCreate has assigned
     * it.
     */
    fun showSnackbar(text : String) {
        Snackbar.make(
            recyclerView,
            text,
            Snackbar.LENGTH_SHORT).show()

    }
}
