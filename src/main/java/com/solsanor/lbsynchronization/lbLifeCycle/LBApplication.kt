/*
 * Tracks when the whole app process moves between foreground and background, and announces each
 * move both as a broadcast intent and through an optional listener. No events arrive until
 * registerLifecycle runs. After that, each process ON_START or ON_STOP sends the broadcast first
 * and then calls the listener.
 */
package com.solsanor.lbsynchronization.lbLifeCycle

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.Intent

open class LBApplication : Application(), LifecycleObserver {

    companion object {
        const val APP_FOREGROUND_ACTION = "app.foreground.action"
        const val APP_BACKGROUND_ACTION = "app.background.action"
    }

    private var listener: LBLifecycleListener? = null

    /**
     * A later call replaces the listener. With no argument the listener becomes null, and only
     * broadcasts are sent.
     */
    fun registerLifecycle(listener: LBLifecycleListener? = null) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        this.listener = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStartApp() {
        sendBroadcast(Intent(APP_FOREGROUND_ACTION))
        listener?.onAppEnterInForeground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopApp() {
        sendBroadcast(Intent(APP_BACKGROUND_ACTION))
        listener?.onAppEnterInBackground()
    }
}
