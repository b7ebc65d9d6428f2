package com.parse;

/** Lets the next test's application initialise Parse again (Parse keeps its first context otherwise). */
public final class ParseTesting {
    private ParseTesting() {
    }

    /** The next saveEventually makes a new queue, which sees the permissions granted since Parse started. */
    public static void forgetEventuallyQueue() {
        Parse.eventuallyQueue = null;
    }

    /** Parse as an install finds it before its first config fetch. */
    public static void forgetConfig() throws ReflectiveOperationException {
        ParseCurrentConfigController current = ParseCorePlugins.getInstance().getConfigController().getCurrentConfigController();
        current.clearCurrentConfigForTesting();
        java.lang.reflect.Field file = ParseCurrentConfigController.class.getDeclaredField("currentConfigFile");
        file.setAccessible(true);
        ((java.io.File) file.get(current)).delete();
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
