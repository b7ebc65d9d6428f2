/*
 * Application entry point. On creation it sets up the Parse backend, registers for lifecycle
 * callbacks, builds the sync groups, configures Realm, and then starts crash reporting and Timber
 * logging, in that order. Both sync groups refresh when the app returns to the foreground and when
 * internet comes back; the second group is also gated on a logged-in Parse user. The lifecycle
 * callbacks flip the isInBackground flag in the companion object, which holds process-wide state
 * that can be read without an instance.
 */
package studio.solsanor.wasteapp

import android.content.Context
import android.support.multidex.MultiDex

import com.crashlytics.android.Crashlytics
import com.solsanor.lbsynchronization.LBSyncGroup
import com.solsanor.lbsynchronization.LBSyncOperator
import com.solsanor.lbsynchronization.lbLifeCycle.LBApplication
import com.solsanor.lbsynchronization.lbLifeCycle.LBLifecycleListener
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseLiveQueryManager
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncManager
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncRefreshEvent
import com.parse.ConfigCallback
import com.parse.Parse
import com.parse.ParseConfig
import com.parse.ParseUser

import io.fabric.sdk.android.Fabric
import io.realm.Realm

import studio.solsanor.wasteapp.realm.RealmConfigurator
import studio.solsanor.wasteapp.syncmanager.BuildingSyncManager
import studio.solsanor.wasteapp.syncmanager.CommunitySyncManager
import studio.solsanor.wasteapp.syncmanager.NewsSyncManager
import studio.solsanor.wasteapp.syncmanager.SiteSyncManager
import studio.solsanor.wasteapp.syncmanager.SpotCategorySyncManager
import studio.solsanor.wasteapp.syncmanager.SpotLocationSyncManager
import studio.solsanor.wasteapp.syncmanager.SpotSyncManager
import studio.solsanor.wasteapp.syncmanager.SpotTypeSyncManager
import studio.solsanor.wasteapp.syncmanager.SpotUserConversationStatusSyncManager
import studio.solsanor.wasteapp.syncmanager.SpotUserFavoriteSyncManager
import studio.solsanor.wasteapp.syncmanager.UserSyncManager
import studio.solsanor.wasteapp.utils.CrashReportTree

import timber.log.Timber

class SpotApp : LBApplication(), LBLifecycleListener {

    override fun onCreate() {
        super.onCreate()
        // Parse is initialized first because group2's ParseUser check below needs an initialized
        // Parse.
        initParse()
        registerLifecycle(this)
        initSyncManagers()
        initRealm()

        // Crash reporting starts after the data layers; CrashReportTree then receives Timber log
        // calls.
        Fabric.with(this, Crashlytics())
        Timber.plant(CrashReportTree())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // startup steps run.
        MultiDex.install(this)
    }

    private fun initParse() {

        Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG)

        // The app id, client key and server URL are all read from string resources.
        val configuration = Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.PARSE_APP_ID))
                .clientKey(getString(R.string.PARSE_CLIENT_KEY))
                .server(getString(R.string.PARSE_URL))
                .build()

        // The config fetch after this is asynchronous and its result is only logged, so startup
        // continues whether or not it succeeds.
        Parse.initialize(configuration)

        //  Fetch the latest config from the server
        ParseConfig.getInBackground(ConfigCallback { config, e ->
            if (e != null) {
                // Something went wrong.
                Timber.w("Failed to fetch the latest ParseConfig.")
            } else {
                // config was fetched successfully!
                Timber.d("Successfully fetch the latest ParseConfig.")
            }
        })
    }

    /**
     * Builds two sync groups with the same refresh triggers and hands them to LBSyncOperator
     * before its network, lifecycle and server-notification listeners are started.
     */
    private fun initSyncManagers() {

        // realtime
        LBParseLiveQueryManager.getInstance().init(this, getString(R.string.PARSE_LIVE_QUERY_URL))

        // for user without account or with only PHR account
        val group1 = LBSyncGroup(hashSetOf<LBSyncManager>(BuildingSyncManager(this),
                SiteSyncManager(this),
                SpotCategorySyncManager(this),
                SpotTypeSyncManager(this),
                CommunitySyncManager(this)),
                listOf(LBSyncRefreshEvent.APP_FOREGROUND, LBSyncRefreshEvent.INTERNET_IS_BACK))

        // only for user with complete account
        val group2 = LBSyncGroup(hashSetOf<LBSyncManager>(SpotUserConversationStatusSyncManager(this),
                SpotUserFavoriteSyncManager(this),
                SpotSyncManager(this),
                NewsSyncManager(this),
                SpotLocationSyncManager(this),
                UserSyncManager(this)),
                listOf(LBSyncRefreshEvent.APP_FOREGROUND, LBSyncRefreshEvent.INTERNET_IS_BACK))
        // Because this is a closure, it reads the current Parse user each time it is evaluated, so
        // group2 follows login and logout without the groups being rebuilt.
        group2.setEnableClosure { ParseUser.getCurrentUser() != null }

        val groupList = ArrayList<LBSyncGroup>()

        // group1 gets no enable closure here, so only group2 carries the logged-in condition.
        groupList.add(group1)
        groupList.add(group2)

        LBSyncOperator.setGroups(groupList)

        LBSyncOperator.initNetworkListener(this)

        LBSyncOperator.initAppLifecycleListener(this)

        LBSyncOperator.startServerNotificationListeners()
    }

    private fun initRealm() {
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfigurator.getRealmConfiguration())
    }

    companion object {
        /**
         * true => app is in background
         */
        var isInBackground = false
        var currentSpotId: String? = null
        var currentActivityName: String? = null
    }

    /**
     * isInBackground starts false and is changed only by these two callbacks in this class.
     */
    override fun onAppEnterInBackground() {
        isInBackground = true
    }

    override fun onAppEnterInForeground() {
        isInBackground = false
    }
}
