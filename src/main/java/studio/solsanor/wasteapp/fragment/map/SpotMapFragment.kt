/*
 * Shows spots on a Google map as clustered markers and opens a spot's chat when a single marker or
 * a list entry is picked. displaySpotOnMap turns the spot results in mSpotRealmResult into markers
 * and reclusters them when the map becomes ready, when a filter switch changes and when results
 * are refreshed. A second Realm result, of conversation statuses, reloads markers through a change
 * listener added in onMapReady. A cluster at maximum zoom whose items share a location opens a
 * bottom sheet list, and any other cluster zooms the camera to fit. The camera position is saved
 * in instance state and restored on the next map.
 */
package studio.solsanor.wasteapp.fragment.map

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.solsanor.lbrecyclerview.fastitem.LBSimpleItem
import com.solsanor.lbrecyclerview.fastitem.LBSwitchItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.mikepenz.fastadapter_extensions.dialog.FastAdapterBottomSheetDialog

import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

import java.util.Arrays

import solsanor.studio.lbextensions.IntUtils

import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.activity.SearchActivity
import studio.solsanor.wasteapp.activity.SpotChatActivity
import studio.solsanor.wasteapp.cluster.SpotClusterManager
import studio.solsanor.wasteapp.cluster.SpotClusterRenderer
import studio.solsanor.wasteapp.cluster.SpotMarker
import studio.solsanor.wasteapp.fragment.SpotsFragment
import studio.solsanor.wasteapp.manager.MapFilterManager
import studio.solsanor.wasteapp.model.Spot
import studio.solsanor.wasteapp.model.SpotType
import studio.solsanor.wasteapp.model.SpotUserConversationStatus
import studio.solsanor.wasteapp.utils.MapUtils

import timber.log.Timber

/**
 * Implements the click, marker, map-ready and cluster callbacks itself, so each registration below
 * passes this.
 */
class SpotMapFragment : SpotsFragment(), View.OnClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, ClusterManager.OnClusterClickListener<SpotMarker>, ClusterManager.OnClusterItemClickListener<SpotMarker> {

    /**
     * Null until onMapReady; displaySpotOnMap does nothing while it is null, and the cluster
     * callbacks that dereference it with !! can only fire after it is set.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Read from saved state in onCreate and applied once in onMapReady in place of the default
     * camera.
     */
    private var cameraPositionSaved: CameraPosition? = null

    /**
     * Assigned once, in the first getRealmResult, so the listener onMapReady adds stays on the
     * result that removeAllListeners and onDestroy clear. They read it, so getRealmResult must
     * already have run by then or they throw.
     */
    private lateinit var conversationStatuses: RealmResults<SpotUserConversationStatus>
    /**
     * Backs the bottom sheet list. Its stable ids come from each spot id's hashCode, set in
     * onClusterClick.
     */
    private lateinit var fastItemAdapter: FastItemAdapter<SpotItem>
    /**
     * Created in onCreate rather than onCreateView. It is cleared and refilled each time the
     * filter dialog is built.
     */
    private lateinit var dialogAdapter: FastItemAdapter<IItem<*, *>>
    private lateinit var bottomSheetDialog: FastAdapterBottomSheetDialog<SpotItem>

    /**
     * Null until onMapReady. The status change listener checks it before reloading markers.
     */
    private var clusterManager: SpotClusterManager? = null
    private lateinit var spotClusterRenderer: SpotClusterRenderer
    /**
     * Replaced as a whole on every displaySpotOnMap call.
     */
    private lateinit var spotMarkers: List<SpotMarker>

    /**
     * Listeners are removed before the base class tears down. This needs getRealmResult to have
     * run, because conversationStatuses is lateinit.
     */
    override fun onDestroy() {
        conversationStatuses.removeAllChangeListeners()
        super.onDestroy()
    }

    override fun removeAllListeners() {
        super.removeAllListeners()
        conversationStatuses.removeAllChangeListeners()
    }

    /**
     * The isInitialized guard queries the statuses only on the first call. Spot.findAll runs again
     * on every call, so each caller gets a new spot result.
     */
    override fun getRealmResult(): RealmResults<Spot> {
        if (!::conversationStatuses.isInitialized) conversationStatuses = SpotUserConversationStatus.findAllSorted()
        return Spot.findAll(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initializes the maps library before onMapReady uses CameraUpdateFactory.
        MapsInitializer.initialize(context)
        // The key is missing when the state was saved before any map existed, because
        // onSaveInstanceState writes it only when googleMap is set. cameraPositionSaved then stays
        // null and the default camera is used.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_CAMERA_POSITION)) {
            cameraPositionSaved = savedInstanceState.getParcelable(SAVED_INSTANCE_CAMERA_POSITION)
        }

        dialogAdapter = FastItemAdapter<IItem<*, *>>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_spot_map, container, false)
        setTitle(R.string.spot_map_title)
        setHasOptionsMenu(true)
        rootView.findViewById<View>(R.id.refresh_location_button).setOnClickListener(this)

        // initAdapter must run before the next line reads fastItemAdapter, which is lateinit.
        initAdapter()
        initMap()

        // Restores the selection state that onSaveInstanceState wrote through saveInstanceState.
        fastItemAdapter.withSavedInstanceState(savedInstanceState)

        return rootView
    }

    private fun initMap() {
        val mapFragment = MapFragment.newInstance()
        // The map lives in a platform fragment put in the container through the activity's
        // fragmentManager, in place of one left there by an earlier view or a restored state.
        // onMapReady is reached only through getMapAsync.
        activity?.fragmentManager?.beginTransaction()?.replace(R.id.map_container, mapFragment)?.commit()
        mapFragment.getMapAsync(this)
    }

    private fun initAdapter() {
        fastItemAdapter = FastItemAdapter()
        fastItemAdapter.withSelectable(true)
        // Stable ids work because each SpotItem gets an identifier derived from its spot id.
        fastItemAdapter.setHasStableIds(true)

        bottomSheetDialog = FastAdapterBottomSheetDialog(context)
        bottomSheetDialog.withFastItemAdapter(fastItemAdapter, fastItemAdapter.itemAdapter)
        bottomSheetDialog.withOnClickListener(
            object : OnClickListener<SpotItem> {
                override fun onClick(view: View?, iAdapter: IAdapter<SpotItem>, spotItem: SpotItem, position: Int): Boolean {
                    // A tap on a sheet row opens that spot's chat. Returning true marks the click
                    // as handled.
                    SpotChatActivity.startActivity(activity!!, spotItem.id)
                    return true
                }
            }
        )
    }

    /**
     * The order matters: the status listener comes first, then the manager, its renderer and click
     * listeners, then the markers, and last the camera. Markers therefore exist before the first
     * camera idle triggers clustering.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        // The listener is added before clusterManager is assigned below, so it checks for null.
        // changeSet.changes holds the indices of changed status rows, which reloadMarker receives.
        conversationStatuses.addChangeListener(object : OrderedRealmCollectionChangeListener<RealmResults<SpotUserConversationStatus>> {
            override fun onChange(statuses: RealmResults<SpotUserConversationStatus>, changeSet: OrderedCollectionChangeSet) {
                if (clusterManager != null) {
                    Timber.d("onChange: ${Arrays.toString(changeSet.changes)}")
                    clusterManager!!.reloadMarker(activity, statuses, changeSet.changes)
                }
            }
        })

        clusterManager = SpotClusterManager(context, this.googleMap)

        // The renderer is built with the same manager it is then installed on.
        spotClusterRenderer = SpotClusterRenderer(activity, this.googleMap, clusterManager)
        clusterManager?.setRenderer(spotClusterRenderer)

        clusterManager?.setOnClusterClickListener(this)
        clusterManager?.setOnClusterItemClickListener(this)

        // The map's marker clicks and camera idle events go to the cluster manager. It reclusters
        // when the camera stops and passes taps to onClusterClick or onClusterItemClick. The
        // fragment's own onMarkerClick is not registered here.
        this.googleMap!!.setOnMarkerClickListener(clusterManager)
        this.googleMap!!.setOnCameraIdleListener(clusterManager)

        displaySpotOnMap()

        // A restored camera takes priority. Otherwise the camera starts at fixed coordinates at
        // zoom 16, and MapUtils then refreshes it.
        if (cameraPositionSaved != null) {
            this.googleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionSaved!!))
        } else {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(43.612599, 1.361035), 16f)
            this.googleMap!!.moveCamera(cameraUpdate)
            MapUtils.refreshCameraPosition(this, this.googleMap)
        }
    }

    /**
     * Does nothing without a context, spot results or a map. Otherwise it drops every cluster item
     * and adds a freshly adapted set. cluster() is needed to redraw after the items change.
     */
    private fun displaySpotOnMap() {

        context?.let { context ->
            if (mSpotRealmResult != null && googleMap != null) {
                spotMarkers = SpotMarker.adapt(context, mSpotRealmResult)
                clusterManager?.clearItems()
                clusterManager?.addItems(spotMarkers)
                clusterManager?.cluster()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.refresh_location_button -> MapUtils.refreshCameraPosition(this, googleMap)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.spots, menu)

        context?.let { context ->
            menu?.findItem(R.id.menu_filer)?.let { menuItem ->
                val spotTypes = MapFilterManager.getSpotTypes(context).filterValues { !it }
                if (spotTypes.isEmpty()) {
                    menuItem.icon = IntUtils.toDrawable<Drawable>(R.drawable.ic_filter, context)
                } else {
                    menuItem.icon = IntUtils.toDrawable<Drawable>(R.drawable.ic_filter_icon_full, context)
                }
            }
        }
    }

    /**
     * With resetMenu, the filter types are refreshed and the menu is invalidated, which rebuilds
     * it through onCreateOptionsMenu and recomputes the filter icon. The markers are redrawn in
     * both cases.
     */
    override fun refreshResults(resetMenu: Boolean) {
        if (resetMenu) {
            context?.let {
                MapFilterManager.refreshSpotTypes(it)
                activity?.invalidateOptionsMenu()
            }
        }

        displaySpotOnMap()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Stays true for the filter and search items. Other items use the base class result.
        var result = true
        val id = item?.itemId
        when (id) {
            R.id.menu_filer -> {
                val dialog = generateFilterDialog()
                dialog?.show()
            }
            R.id.menu_search -> SearchActivity.startActivity(activity!!)
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * Returns null without a context. The adapter is rebuilt first, and the dialog is either an
     * error message or a list of switches.
     */
    private fun generateFilterDialog(): AlertDialog? {
        context?.let { context ->
            setFilterDialogAdapter()
            return if (dialogAdapter.adapterItemCount == 0) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.common_error_title)
                builder.setMessage(R.string.error_no_spotType)
                builder.setPositiveButton(R.string.dialog_invalid_user_token_agree) { dialog_, _ -> dialog_.dismiss() }
                builder.create()
            } else {
                val recyclerView = RecyclerView(context)
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = dialogAdapter

                val builder = AlertDialog.Builder(context)
                builder.setView(recyclerView)
                // Switches take effect as they are toggled through onSwitch, so OK only dismisses
                // the dialog.
                builder.setPositiveButton(R.string.lbrecyclerview_common_action_ok) { dialog, _ ->
                    dialog.dismiss()
                }
                builder.create()
            }
        }
        return null
    }

    private fun setFilterDialogAdapter() {
        // Clearing first keeps repeated openings from stacking duplicate items.
        dialogAdapter.clear()

        context?.let { context ->
            val titleItem = LBSimpleItem()
            titleItem.label = getString(R.string.filter_spot_title)
            dialogAdapter.add(titleItem)

            MapFilterManager.getSpotTypes(context).forEach {
                // Types that have no matching SpotType give null and are left out of the list.
                generateFilterItem(Pair(it.key, it.value))?.let {
                    dialogAdapter.add(it)
                }
            }
        }
    }

    /**
     * Returns null when the id has no SpotType. The switch starts at the stored filter value.
     * Color.parseColor throws IllegalArgumentException if the type's color string cannot be
     * parsed.
     */
    private fun generateFilterItem(pair: Pair<String, Boolean>): LBSwitchItem? {
        val spotType = SpotType.findById(pair.first)
        var item: LBSwitchItem? = null
        spotType?.let {
            item = LBSwitchItem()
            item!!.label = it.name
            item!!.imageColor = Color.parseColor(it.color)
            item!!.imageRes = R.drawable.shape_circle
            item!!.isSwitch = pair.second
            // The closure captures this type's id, so each switch updates only its own type.
            item!!.onSwitch = { newStatus ->
                onSpotTypeFilterSwitch(newStatus, it.id)
            }
            item!!.smallHeight = true
        }
        return item
    }

    /**
     * Stores the new value, invalidates the menu so the filter icon is recomputed, then redraws
     * the markers with the new value.
     */
    fun onSpotTypeFilterSwitch(newStatus: Boolean, spotTypeId: String) {
        MapFilterManager.setSpotTypeFilterValue(spotTypeId, newStatus)
        activity?.invalidateOptionsMenu()
        displaySpotOnMap()
    }

    /**
     * Expects the marker tag to hold the spot id as a String. Any other tag makes the cast throw.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // TODO, have something better than the marker to extract the Spot.id
        SpotChatActivity.startActivity(activity!!, marker.tag as String)
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the map along so MapUtils can act on it once a permission result arrives.
        MapUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this, googleMap)
    }

    /**
     * A single unclustered marker opens that spot's chat directly.
     */
    override fun onClusterItemClick(spotMarker: SpotMarker): Boolean {
        SpotChatActivity.startActivity(activity!!, spotMarker.id)
        return true
    }

    /**
     * For example, when the current zoom equals maxZoomLevel and every item sits at one location,
     * zooming cannot separate the items, so they are listed in the bottom sheet. Otherwise the
     * camera animates to bounds covering every item, with 100 px padding. Both branches return
     * true to consume the click.
     */
    override fun onClusterClick(cluster: Cluster<SpotMarker>): Boolean {
        val maxZoom = googleMap!!.maxZoomLevel
        val currentZoom = googleMap!!.cameraPosition.zoom
        if (currentZoom == maxZoom && clusterManager!!.itemsInSameLocation(cluster)) {

            val spotMarkers = cluster.items
            val spotItemList = spotMarkers.map { spotMarker -> SpotItem().withSpot(spotMarker).withIdentifier(spotMarker.id.hashCode().toLong()) }
            fastItemAdapter.set(spotItemList)

            bottomSheetDialog.show()
            return true
        } else {
            val builder = LatLngBounds.builder()
            for (item in cluster.items) {
                builder.include(item.position)
            }
            val bounds = builder.build()
            try {
                // newLatLngBounds throws if the map has no size yet. The exception is printed and
                // the click is still consumed.
                googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The camera is kept for onCreate once the map exists.
        googleMap?.let { outState.putParcelable(SAVED_INSTANCE_CAMERA_POSITION, it.cameraPosition) }
        // The adapter writes its state into outState and returns the bundle handed to the base
        // class.
        super.onSaveInstanceState(fastItemAdapter.saveInstanceState(outState))
    }

    override fun getTitleResId(): Int {
        return R.string.spot_map_title
    }

    companion object {
        private const val TAG = "SpotMapFragment"
        /**
         * Bundle key shared by onSaveInstanceState and onCreate for the camera position.
         */
        private const val SAVED_INSTANCE_CAMERA_POSITION = "Saved.Instance.Camera.Position"
    }
}
