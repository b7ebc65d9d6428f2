/*
 * Callback contract for process foreground and background changes, called by LBApplication after
 * its broadcast.
 */
package com.solsanor.lbsynchronization.lbLifeCycle

interface LBLifecycleListener {
    fun onAppEnterInBackground()
    fun onAppEnterInForeground()
}
