package com.parse;

/** Lets the next test's application initialise Parse again (Parse keeps its first context otherwise). */
public final class ParseTesting {
    private ParseTesting() {
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
