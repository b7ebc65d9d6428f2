package com.solsanor.lbsynchronization.lbRealmSyncManager;

import java.util.Date;

import io.realm.RealmModel;

/**
 * A Realm row the sync engine keeps in step with the server: whether it still has to be sent, when it
 * last changed, and whether it is deleted.
 */
public interface LBRealmModel extends RealmModel {

    boolean isLBInSync();

    void setLBInSync(boolean inSync);

    Date getLBUpdatedAt();

    void setLBUpdatedAt(Date updatedAt);

    boolean isLBDeleted();

    void setLBDeleted(boolean deleted);
}
