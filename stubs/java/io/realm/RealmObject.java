// Stand-in for Realm 5's io.realm.RealmObject: base class of some models, and the static helpers on rows.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public static void deleteFromRealm(RealmModel object) {
        RealmStore.INSTANCE.delete(object);
    }

    /** False once the stored row has been deleted. */
    public static boolean isValid(RealmModel object) {
        return object != null && RealmStore.INSTANCE.isValid(object);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        RealmStore.INSTANCE.addObjectListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        RealmStore.INSTANCE.removeObjectListeners(object);
    }
}
