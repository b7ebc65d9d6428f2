package com.solsanor.lbsynchronization

import com.solsanor.lbsynchronization.lbSyncManager.LBSyncManager
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncRefreshEvent

/**
 * Managers that sync together on the given events; a disabled group neither syncs nor listens.
 */
class LBSyncGroup(val managers: Set<LBSyncManager>, val refreshEvents: List<LBSyncRefreshEvent>) {

    private var enableClosure: () -> Boolean = { true }

    fun setEnableClosure(closure: () -> Boolean) {
        enableClosure = closure
    }

    val isEnabled: Boolean
        get() = enableClosure()
}
