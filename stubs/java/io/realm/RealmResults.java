// Stand-in for Realm 5's io.realm.RealmResults: a live, sorted view of a query over the in-memory store,
// read again after each commit; its listeners run on the main looper after a commit that changed it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Listeners run on the main looper whatever thread added them, unlike Realm, which calls them on
 * the looper thread that registered them. isValid is always true here, where Realm gives false
 * once its Realm is closed.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> orderedListeners = new ArrayList<>();
    private List<E> rows;
    private long readAt = -1;
    private List<E> notified;

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    private List<E> rows() {
        RealmStore store = query.store();
        if (rows == null || readAt != store.version() || store.inTransaction()) {
            List<E> result = query.evaluate();
            if (sortFields != null) {
                Collections.sort(result, comparator(store));
            }
            rows = result;
            readAt = store.version();
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> comparator(final RealmStore store) {
        return (a, b) -> {
            for (int i = 0; i < sortFields.length; i++) {
                Comparable x = (Comparable) store.read(a, sortFields[i]);
                Comparable y = (Comparable) store.read(b, sortFields[i]);
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                if (c != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        };
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        return new RealmResults<>(query, fields, orders);
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Deletes even outside a transaction, where Realm throws IllegalStateException.
     */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E row : all) {
            query.store().delete(row);
        }
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        startObserving();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        orderedListeners.add(listener);
        startObserving();
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        orderedListeners.clear();
        query.store().unobserve(this);
    }

    private void startObserving() {
        notified = new ArrayList<>(rows());
        query.store().observe(this);
    }

    void dispatchChange(Set<Object> changed) {
        List<E> now = new ArrayList<>(rows());
        List<Integer> changes = new ArrayList<>();
        for (int i = 0; i < now.size(); i++) {
            if (changed.contains(now.get(i))) {
                changes.add(i);
            }
        }
        boolean sameRows = now.size() == notified.size();
        for (int i = 0; sameRows && i < now.size(); i++) {
            sameRows = now.get(i) == notified.get(i);
        }
        if (sameRows && changes.isEmpty()) {
            return;
        }
        notified = now;
        int[] indices = new int[changes.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = changes.get(i);
        }
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(orderedListeners)) {
            // Only modified indices are passed, while Realm's change set also lists insertions and
            // deletions.
            listener.onChange(this, new OrderedCollectionChangeSet(indices));
        }
    }
}
