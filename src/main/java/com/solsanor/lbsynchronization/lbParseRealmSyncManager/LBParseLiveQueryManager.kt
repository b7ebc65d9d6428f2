/*
 * A process-wide holder of one ParseLiveQueryClient built from the server URL. The client stays
 * null until init runs, and each init call replaces it; a malformed URL makes the URI constructor
 * throw.
 */
package com.solsanor.lbsynchronization.lbParseRealmSyncManager

import android.content.Context
import com.parse.ParseLiveQueryClient
import java.net.URI

/**
 * Holds the one LiveQuery client the sync managers subscribe through.
 */
class LBParseLiveQueryManager private constructor() {

    var client: ParseLiveQueryClient? = null
        private set

    fun init(context: Context, url: String) {
        client = ParseLiveQueryClient.Factory.getClient(URI(url))
    }

    companion object {
        private val instance = LBParseLiveQueryManager()

        @JvmStatic
        fun getInstance(): LBParseLiveQueryManager = instance
    }
}
