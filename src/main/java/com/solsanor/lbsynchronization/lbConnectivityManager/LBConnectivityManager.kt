/*
 * Reports whether the device has an active network and of what type, and registers a
 * caller-supplied BroadcastReceiver for connectivity-change broadcasts. setListener must be called
 * before startListening, or startListening does nothing. stopListening unregisters that receiver
 * and clears it, so a later start needs a fresh setListener call.
 */
package com.solsanor.lbsynchronization.lbConnectivityManager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

class LBConnectivityManager {

    private var listener: BroadcastReceiver? = null

    fun setListener(listener: BroadcastReceiver?) {
        this.listener = listener
    }

    companion object {

        @SuppressLint("MissingPermission")
        fun getNetworkState(context: Context): NetworkState {
            var isConnected = false
            var connectionType: Int? = null
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // A network that is still connecting counts as connected. With no active network the
            // result is (false, null).
            if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                isConnected = true
                connectionType = networkInfo.type
            }
            return NetworkState(isConnected, connectionType)
        }
    }

    fun startListening(context: Context) {
        listener?.let {
            context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun stopListening(context: Context) {
        listener?.let { context.unregisterReceiver(it) }
        listener = null
    }
}
