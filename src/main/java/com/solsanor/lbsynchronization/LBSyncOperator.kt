/*
 * A singleton that drives the sync managers of the LBSyncGroup list given to setGroups.
 * Connectivity and app-foreground broadcasts become refresh events, and each enabled group listing
 * the event has its managers synchronize and start their server listeners. Groups and their enable
 * closures are read when an event or call arrives, not when a listener is registered. Starting or
 * stopping listeners and syncAllManagers post to the main handler, while refresh and
 * cancelAllRequests run on the calling thread.
 */
package com.solsanor.lbsynchronization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.solsanor.lbsynchronization.lbConnectivityManager.LBConnectivityManager
import com.solsanor.lbsynchronization.lbConnectivityManager.NetworkState
import com.solsanor.lbsynchronization.lbLifeCycle.LBApplication
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncRefreshEvent

/**
 * Runs the sync groups: on their refresh events, on demand, and their server notification listeners.
 * Everything runs on the main thread.
 */
object LBSyncOperator {

    /**
     * Created on first use, on the main looper.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var groups: List<LBSyncGroup> = emptyList()
    /**
     * Stays null until the first connectivity broadcast, so that first broadcast can never count
     * as the network coming back.
     */
    private var lastNetworkState: NetworkState? = null

    fun setGroups(groups: List<LBSyncGroup>) {
        this.groups = groups
    }

    /**
     * isEnabled is evaluated at each call; a manager listed in two enabled groups appears twice,
     * since nothing removes duplicates.
     */
    private fun enabledManagers() = groups.filter { it.isEnabled }.flatMap { it.managers }

    /** INTERNET_IS_BACK fires when the network goes from disconnected to connected. */
    fun initNetworkListener(context: Context) {
        val connectivityManager = LBConnectivityManager()
        connectivityManager.setListener(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val state = LBConnectivityManager.getNetworkState(context)
                // Example: broadcasts of disconnected, then connected give null then false for
                // wasConnected, so only the second one fires the event.
                val wasConnected = lastNetworkState?.isConnected
                lastNetworkState = state
                if (wasConnected == false && state.isConnected) {
                    refresh(LBSyncRefreshEvent.INTERNET_IS_BACK)
                }
            }
        })
        connectivityManager.startListening(context)
    }

    /** APP_FOREGROUND follows LBApplication's foreground broadcast; the application's own listener stays. */
    fun initAppLifecycleListener(context: Context) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refresh(LBSyncRefreshEvent.APP_FOREGROUND)
            }
        }, IntentFilter(LBApplication.APP_FOREGROUND_ACTION))
    }

    private fun refresh(event: LBSyncRefreshEvent) {
        // A group must both be enabled and list the event for its managers to sync.
        groups.filter { it.isEnabled && event in it.refreshEvents }.flatMap { it.managers }.forEach {
            it.synchronize()
            it.startServerNotificationListener()
        }
    }

    fun startServerNotificationListeners() {
        mainHandler.post { enabledManagers().forEach { it.startServerNotificationListener() } }
    }

    fun stopServerNotificationListeners() {
        // Stops the listeners of every group, enabled or not, so a group disabled after its
        // listener started is still stopped.
        mainHandler.post { groups.flatMap { it.managers }.forEach { it.stopServerNotificationListener() } }
    }

    fun cancelAllRequests() {
        groups.flatMap { it.managers }.forEach { it.cancelAllRequests() }
    }

    /** Syncs every manager of the enabled groups; the completion runs once, with the first error or null. */
    fun syncAllManagers(completion: (Exception?) -> Unit) {
        mainHandler.post {
            val managers = enabledManagers()
            // Counts down once per manager callback, so completion relies on each synchronize call
            // reporting exactly once.
            var remaining = managers.size
            var firstError: Exception? = null
            // With no enabled managers, the completion runs at once and the loop below does
            // nothing.
            if (remaining == 0) {
                completion(null)
            }
            managers.forEach { manager ->
                manager.synchronize { error ->
                    if (firstError == null) firstError = error
                    // Example: three managers where the second and third fail: the second's error
                    // is kept and reported when the third callback brings the count to zero.
                    if (--remaining == 0) {
                        completion(firstError)
                    }
                }
            }
        }
    }
}
