// Stand-in for Realm 5's io.realm.internal.RealmObjectProxy: the in-memory store makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
