package io.realm;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric leaves a test's activities alive after it ends: their store listeners are dropped so the
 * next test's commits do not call into them.
 */
public final class RealmTesting {
    private RealmTesting() {
    }

    public static void forgetListeners() throws ReflectiveOperationException {
        observed().clear();
        Field objects = RealmStore.class.getDeclaredField("objectListeners");
        objects.setAccessible(true);
        ((Map<?, ?>) objects.get(RealmStore.INSTANCE)).clear();
    }

    /** How many live results have change listeners in the store. */
    public static int observedResults() throws ReflectiveOperationException {
        return observed().size();
    }

    private static Collection<?> observed() throws ReflectiveOperationException {
        Field results = RealmStore.class.getDeclaredField("observedResults");
        results.setAccessible(true);
        return (Collection<?>) results.get(RealmStore.INSTANCE);
    }
}
