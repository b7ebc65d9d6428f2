package com.parse;

/** Lets the next test's application initialise Parse again (Parse keeps its first context otherwise). */
public final class ParseTesting {
    private ParseTesting() {
    }

    /** The next saveEventually makes a new queue, which sees the permissions granted since Parse started. */
    public static void forgetEventuallyQueue() {
        Parse.eventuallyQueue = null;
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
