/*
 * Shows the news list from Realm in a recycler view and keeps it current. onViewCreated builds the
 * adapter, then refreshResults loads the results and attaches a change listener. That listener
 * calls refreshItems, which either shows the empty state or rebuilds every row and records the
 * first result as last read. A local broadcast about a community change, and each onResume, call
 * refreshResults and refreshTitle again. The listener is removed in onDestroyView, so results
 * loaded for one view never update the next.
 */
package studio.solsanor.wasteapp.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import io.realm.RealmChangeListener
import io.realm.RealmResults
import solsanor.studio.lbextensions.CalendarUtils
import solsanor.studio.lbextensions.DateUtils
import studio.solsanor.android.core.widgets.statefulview.SpotStatefulView
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.activity.startNewsDetailActivity
import studio.solsanor.wasteapp.activity.startNewsEditActivity
import studio.solsanor.wasteapp.fastitem.NewsFastItem
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.CurrentParseUserManager
import studio.solsanor.wasteapp.model.News
import studio.solsanor.wasteapp.realm.ListenerRemovable

class NewsFragment : BaseFragment(), ListenerRemovable {
    /**
     * Created anew for each view in initRecycler; refreshItems replaces its whole content with
     * set.
     */
    private lateinit var adapter: FastItemAdapter<IItem<*, *>>

    /**
     * Reassigned by every refreshResults call; the change listener always hangs on the latest
     * instance only.
     */
    private lateinit var newsRealmResult: RealmResults<News>

    // Registered in onCreate, unregistered in onDestroy.
    private val communityChangedReceiver = object : BroadcastReceiver() {
        // Reloads the results before the title, so the list and the subtitle both follow the new
        // current community.
        override fun onReceive(context: Context, intent: Intent) {
            refreshResults()
            refreshTitle()
        }
    }

    // region Over

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let {
            // when this notification is sent, we have to refresh the news list
            // with the news of the this new community
            LocalBroadcastManager.getInstance(it).registerReceiver(
                    communityChangedReceiver,
                    IntentFilter("notification.current.community.changed")
            )
        }
    }

    override fun onDestroyView() {
        // The list's listener goes with the view it fills; onViewCreated attaches a new one.
        removeAllListeners()
        super.onDestroyView()
    }

    override fun onDestroy() {
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(communityChangedReceiver) }
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_simple_recycler_view, container, false)
    }

    /**
     * Runs on every return to the fragment, so a community or permission change made elsewhere
     * shows up here. Users who cannot create news get no button and no empty-state subtitle.
     */
    override fun onResume() {
        super.onResume()

        refreshTitle()
        refreshResults()

        if (CurrentParseUserManager.canCreateNews()) {
            view!!.findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).show()
            view!!.findViewById<SpotStatefulView>(R.id.stateful_view).setEmptySubtitle(getString(R.string.news_empty_subtitle))
        } else {
            view!!.findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).hide()
            view!!.findViewById<SpotStatefulView>(R.id.stateful_view).setEmptySubtitle(null)
        }
    }

    /**
     * initRecycler must come first, because refreshResults reaches refreshItems, which calls set
     * on the lateinit adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecycler()

        refreshResults()

        view.findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).setOnClickListener {
            context?.let {
                // A null argument opens the edit screen without an existing news item.
                it.startNewsEditActivity(null)
            }
        }
    }

    // endregion

    private fun refreshTitle() {
        context?.let {
            setTitle(R.string.news_title)
            setSubTitle(CurrentCommunityManager.getCurrentCommunityName(it))
        }
    }

    private fun initRecycler() {
        adapter = FastItemAdapter()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        view!!.findViewById<RecyclerView>(R.id.recycler_view).isClickable = true
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Scrolling up (dy below 0) shows the add button and scrolling down hides it; dy of 0
        // changes nothing. Users without permission never see the button.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (CurrentParseUserManager.canCreateNews()) {
                    if (dy < 0) {
                        view!!.findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).show()
                    } else if (dy > 0) {
                        view!!.findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).hide()
                    }
                }
            }
        })

        // The stateful view switches between this recycler (DATA) and its empty title and drawable
        // (EMPTY).
        view!!.findViewById<SpotStatefulView>(R.id.stateful_view).setDataView(view!!.findViewById<RecyclerView>(R.id.recycler_view))
        view!!.findViewById<SpotStatefulView>(R.id.stateful_view).setEmptyTitle(getString(R.string.news_empty_title))
        view!!.findViewById<SpotStatefulView>(R.id.stateful_view).setEmptyDrawable(R.drawable.sign_text)
    }

    private fun refreshResults() {
        // Skips all work while the fragment has no context or is not added.
        if (context != null && isAdded) {
            // Each call replaces the stored results, so the change listener moves to the new
            // results.
            if (::newsRealmResult.isInitialized) newsRealmResult.removeAllChangeListeners()
            newsRealmResult = getRealmResult(context!!)

            // Realm calls this whenever these results change, so new or edited news redraw the
            // list without a manual refresh.
            newsRealmResult.addChangeListener(RealmChangeListener<RealmResults<News>> {
                refreshItems()
            })

            refreshItems()
        }
    }

    private fun refreshItems() {
        // With no results, the state switches to EMPTY. No last-read id is written and no
        // "newsRead" broadcast is sent.
        if (newsRealmResult.isEmpty()) {
            view!!.findViewById<SpotStatefulView>(R.id.stateful_view).state = SpotStatefulView.State.EMPTY
        } else {
            context?.let { context ->
                // store the id of the last read news
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                // The key ends with the community id, so each community keeps its own last-read
                // value. The first result's id is stored, and it may be null.
                editor.putString("Prefs.Key.Last.New.Read." + CurrentCommunityManager.getCurrentCommunityId(context), newsRealmResult[0]?.id)
                editor.apply()

                // Sent on every rebuild with data, including those triggered by the change
                // listener.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("newsRead"))
                // Every result is mapped again on each call; set then swaps the adapter's list for
                // these items in full.
                val items = newsRealmResult.map {
                    NewsFastItem().apply {
                        // Captures the news id of this row, and looks up the fragment's context
                        // only at click time.
                        onClick = View.OnClickListener { _ ->
                            this@NewsFragment.context?.let { ctx ->
                                ctx.startNewsDetailActivity(it.id)
                            }
                        }

                        // A null createdAt gives a null date. Otherwise the Date becomes a
                        // Calendar, is formatted with the context, and has its first letter
                        // capitalized.
                        date = it.createdAt?.let { createdAt -> DateUtils.toCalendar(createdAt) }?.let { calendar ->
                            CalendarUtils.closeFullformat(calendar, context)?.capitalize()
                        }
                        label = it.title
                        comment = it.comment

                        imageUrl = it.imageUrl
                        newsId = it.id
                        // Derives the adapter identifier from the hash of the news id, so the same
                        // news keeps the same identifier across rebuilds.
                        withIdentifier(it.id.hashCode().toLong())
                    }
                }
                adapter.set(items)
                view!!.findViewById<SpotStatefulView>(R.id.stateful_view).state = SpotStatefulView.State.DATA
            }
        }
    }

    private fun getRealmResult(context: Context): RealmResults<News> {
        // Returns a new RealmResults on each call, so refreshResults never reuses an older query
        // result.
        return News.findAll(context)
    }

    override fun removeAllListeners() {
        // Detaches every change listener on the current results, including the one set by
        // refreshResults.
        newsRealmResult.removeAllChangeListeners()
    }
}
