// Stand-in for Realm 5's storage engine (a native library no registry serves): an in-memory object
// store shared by every Realm instance of the process. Rows are the stored objects themselves, keyed by
// their @PrimaryKey field; fields are read by Java field name through reflection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Rows are the very objects stored, so every query hands out the same Java instance, and a setter
 * changes stored data at once, even outside a transaction, where Realm's managed objects throw
 * IllegalStateException. Begin and commit nest by depth, while Realm refuses to begin a write
 * inside one already open.
 */
final class RealmStore {

    static final RealmStore INSTANCE = new RealmStore();

    private final Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new HashMap<>();
    private final Map<Object, Class<?>> managed = new IdentityHashMap<>();
    private final Map<Object, Boolean> deleted = new WeakHashMap<>();
    private final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    private final List<RealmResults<?>> observedResults = new ArrayList<>();
    private final Map<RealmModel, List<RealmChangeListener<RealmModel>>> objectListeners = new IdentityHashMap<>();
    private long version;

    // the open transaction: depth, undo log, what it touched
    private int depth;
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> tablesBefore;
    private Map<Object, Object[]> valuesBefore;
    private Map<Object, Object[]> readSnapshots;
    private Set<Object> modified;

    long version() {
        return version;
    }

    synchronized boolean inTransaction() {
        return depth > 0;
    }

    // ---- transactions ----

    synchronized void begin() {
        if (depth++ == 0) {
            tablesBefore = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
                tablesBefore.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
            valuesBefore = new IdentityHashMap<>();
            readSnapshots = new IdentityHashMap<>();
            modified = java.util.Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        }
    }

    synchronized void commit() {
        if (--depth > 0) {
            return;
        }
        for (Map.Entry<Object, Object[]> e : readSnapshots.entrySet()) {
            if (managed.containsKey(e.getKey()) && !java.util.Arrays.equals(e.getValue(), values(e.getKey()))) {
                modified.add(e.getKey());
            }
        }
        Set<Object> changed = modified;
        boolean changedTables = !tablesBefore.equals(tables);
        tablesBefore = null;
        valuesBefore = null;
        readSnapshots = null;
        modified = null;
        if (changed.isEmpty() && !changedTables) {
            return;
        }
        version++;
        notifyListeners(changed);
    }

    synchronized void rollback() {
        if (--depth > 0) {
            return;
        }
        for (Map.Entry<Object, Object[]> e : valuesBefore.entrySet()) {
            setValues(e.getKey(), e.getValue());
        }
        for (LinkedHashMap<Object, RealmModel> rows : tables.values()) {
            for (RealmModel row : rows.values()) {
                managed.remove(row);
            }
        }
        tables.clear();
        tables.putAll(tablesBefore);
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
            for (RealmModel row : e.getValue().values()) {
                managed.put(row, e.getKey());
                deleted.remove(row);
            }
        }
        tablesBefore = null;
        valuesBefore = null;
        readSnapshots = null;
        modified = null;
    }

    // ---- rows ----

    synchronized <E extends RealmModel> E store(E object) {
        // A null object is skipped and null is returned, where Realm's insertOrUpdate and
        // copyToRealmOrUpdate throw IllegalArgumentException.
        if (object == null) {
            return null;
        }
        if (managed.containsKey(object)) {
            return object;
        }
        begin();
        try {
            Class<?> clazz = object.getClass();
            LinkedHashMap<Object, RealmModel> rows = table(clazz);
            Object key = primaryKey(object);
            @SuppressWarnings("unchecked")
            E row = (E) rows.get(key);
            if (row == null) {
                row = newInstance(object);
                rows.put(key, row);
                managed.put(row, clazz);
            } else if (!valuesBefore.containsKey(row)) {
                valuesBefore.put(row, values(row));
            }
            for (Field field : fields(clazz)) {
                Object value = field.get(object);
                if (value instanceof RealmModel) {
                    value = store((RealmModel) value);
                }
                field.set(row, value);
            }
            modified.add(row);
            return row;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            commit();
        }
    }

    synchronized void delete(RealmModel row) {
        Class<?> clazz = managed.get(row);
        if (clazz == null) {
            return;
        }
        begin();
        try {
            table(clazz).values().remove(row);
            managed.remove(row);
            deleted.put(row, Boolean.TRUE);
        } finally {
            commit();
        }
    }

    synchronized void deleteClass(Class<?> clazz) {
        for (RealmModel row : new ArrayList<>(table(clazz).values())) {
            delete(row);
        }
    }

    synchronized void deleteAll() {
        begin();
        try {
            for (Class<?> clazz : new ArrayList<>(tables.keySet())) {
                deleteClass(clazz);
            }
        } finally {
            commit();
        }
    }

    synchronized boolean isValid(Object object) {
        return managed.containsKey(object) || !deleted.containsKey(object);
    }

    /** The rows of a class (and of its subclasses), in insertion order. */
    synchronized List<RealmModel> rows(Class<?> clazz) {
        List<RealmModel> result = new ArrayList<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
            if (clazz.isAssignableFrom(e.getKey())) {
                result.addAll(e.getValue().values());
            }
        }
        return result;
    }

    /** Inside a transaction, rows handed out may be changed through their setters: remember how they were. */
    synchronized void handedOut(List<? extends RealmModel> rows) {
        if (readSnapshots == null) {
            return;
        }
        for (RealmModel row : rows) {
            if (!readSnapshots.containsKey(row)) {
                readSnapshots.put(row, values(row));
                if (!valuesBefore.containsKey(row)) {
                    valuesBefore.put(row, values(row));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E copy(E object, Map<Object, Object> copies) {
        // Any object is copied, managed or not, while Realm's copyFromRealm throws
        // IllegalArgumentException for an unmanaged one.
        if (!(object instanceof RealmModel)) {
            return object;
        }
        Object done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        try {
            E copy = newInstance(object);
            copies.put(object, copy);
            for (Field field : fields(object.getClass())) {
                field.set(copy, copy(field.get(object), copies));
            }
            return copy;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- listeners ----

    // by identity: results are lists, and equal lists are not the same results
    synchronized void observe(RealmResults<?> results) {
        unobserve(results);
        observedResults.add(results);
    }

    synchronized void unobserve(RealmResults<?> results) {
        observedResults.removeIf(observed -> observed == results);
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> void addObjectListener(E object, RealmChangeListener<E> listener) {
        List<RealmChangeListener<RealmModel>> listeners = objectListeners.get(object);
        if (listeners == null) {
            listeners = new ArrayList<>();
            objectListeners.put(object, listeners);
        }
        listeners.add((RealmChangeListener<RealmModel>) listener);
    }

    synchronized void removeObjectListeners(RealmModel object) {
        objectListeners.remove(object);
    }

    private void notifyListeners(final Set<Object> changed) {
        // Every notification is posted to the main looper, whatever thread committed or
        // registered, where Realm calls each listener on the looper thread it was added from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<RealmResults<?>> results;
                Map<RealmModel, List<RealmChangeListener<RealmModel>>> objects;
                synchronized (RealmStore.this) {
                    results = new ArrayList<>(observedResults);
                    objects = new IdentityHashMap<>(objectListeners);
                }
                for (RealmResults<?> result : results) {
                    result.dispatchChange(changed);
                }
                for (Map.Entry<RealmModel, List<RealmChangeListener<RealmModel>>> e : objects.entrySet()) {
                    if (changed.contains(e.getKey())) {
                        for (RealmChangeListener<RealmModel> listener : new ArrayList<>(e.getValue())) {
                            listener.onChange(e.getKey());
                        }
                    }
                }
            }
        });
    }

    // ---- reflection ----

    Object read(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            Field field = field(value.getClass(), name);
            try {
                value = field.get(value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    private Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isAnnotationPresent(Ignore.class)
                            || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    private Object primaryKey(Object object) throws IllegalAccessException {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.get(object);
            }
        }
        // Without a @PrimaryKey field, each store makes a new row. Realm's insertOrUpdate does so
        // too, but its copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        return new Object();
    }

    private Object[] values(Object object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).get(object);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void setValues(Object object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private LinkedHashMap<Object, RealmModel> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmModel> rows = tables.get(clazz);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(E like) {
        try {
            java.lang.reflect.Constructor<?> constructor = like.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A Realm model needs a no-argument constructor: " + like.getClass(), e);
        }
    }
}
