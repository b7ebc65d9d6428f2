package com.solsanor.lbsynchronization.lbParseRealmSyncManager;

import com.solsanor.lbsynchronization.lbRealmSyncManager.LBRealmModel;

/**
 * A Realm row mirrored from a Parse class: the local id is the key the sync engine matches incoming
 * rows on, the server id is the Parse objectId.
 */
public interface LBParseRealmModel extends LBRealmModel {

    String getLBLocalId();

    void setLBLocalId(String localId);

    String getLBServerId();

    void setLBServerId(String serverId);
}
