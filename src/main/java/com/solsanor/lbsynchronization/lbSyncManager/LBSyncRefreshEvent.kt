package com.solsanor.lbsynchronization.lbSyncManager

/**
 * What makes a sync group synchronize again.
 */
enum class LBSyncRefreshEvent {
    APP_FOREGROUND,
    INTERNET_IS_BACK
}
