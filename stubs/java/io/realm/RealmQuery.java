// Stand-in for Realm 5's io.realm.RealmQuery: conditions on Java field names (dotted paths follow links),
// evaluated over the in-memory store. Each condition changes this query and returns it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions are checked only when rows are read. So an unknown field name throws
 * IllegalArgumentException only while some row of the class exists, unlike Realm, which rejects it
 * when the condition is added.
 */
public class RealmQuery<E extends RealmModel> {

    interface Condition {
        boolean matches(Object value);
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    private static boolean same(Object stored, Object value) {
        return stored == null ? value == null : stored.equals(value);
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, stored -> same(stored, value));
    }

    public RealmQuery<E> equalTo(String field, final Boolean value) {
        return add(field, stored -> same(stored, value));
    }

    public RealmQuery<E> notEqualTo(String field, final Boolean value) {
        return add(field, stored -> !same(stored, value));
    }

    public RealmQuery<E> notEqualTo(String field, final Double value) {
        return add(field, stored -> !same(stored, value));
    }

    public RealmQuery<E> contains(String field, final String value) {
        return add(field, stored -> stored != null && ((String) stored).contains(value));
    }

    public RealmQuery<E> in(String field, final String[] values) {
        return add(field, stored -> Arrays.asList(values).contains(stored));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> result = new ArrayList<>();
        for (RealmModel row : store.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(store.read(row, fields.get(i)));
            }
            if (matches) {
                result.add((E) row);
            }
        }
        store.handedOut(result);
        return result;
    }

    RealmStore store() {
        return store;
    }
}
