// Stand-in for Realm 5's io.realm.Realm (Realm is a native engine no registry serves): a handle on the
// process-wide in-memory store of RealmStore. Nothing persists across processes.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Writes go straight to one shared in-memory store and need no open transaction, unlike Realm,
 * which throws IllegalStateException for writes made outside one.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object DEFAULT_MODULE = new Object();

    private final RealmStore store = RealmStore.INSTANCE;

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    /**
     * Gives a new handle on each call, where Realm hands back its cached, reference-counted
     * instance for the thread.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Runs the transaction; one that throws is rolled back and its exception passed on. */
    public void executeTransaction(Transaction transaction) {
        store.begin();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.rollback();
            throw e;
        }
        store.commit();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void insertOrUpdate(RealmModel object) {
        store.store(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        store.begin();
        try {
            for (RealmModel object : objects) {
                store.store(object);
            }
        } finally {
            store.commit();
        }
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.store(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        store.begin();
        try {
            for (E object : objects) {
                stored.add(store.store(object));
            }
        } finally {
            store.commit();
        }
        return stored;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return store.copy(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(store.copy(object, copies));
        }
        return result;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteClass(clazz);
    }

    public void deleteAll() {
        store.deleteAll();
    }

    /**
     * Does nothing here.
     */
    @Override
    public void close() {
    }
}
