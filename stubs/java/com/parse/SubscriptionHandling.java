// Stand-in for ParseLiveQuery-Android's SubscriptionHandling (not served by any registry): the events of
// one subscribed query, handed to its handlers on the main thread.
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    final ParseQuery<T> query;
    final int requestId;
    private final List<HandleEventsCallback<T>> handlers = new ArrayList<>();

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        handlers.add(callback);
        return this;
    }

    void dispatch(Event event, T object) {
        for (HandleEventsCallback<T> handler : new ArrayList<>(handlers)) {
            handler.onEvents(query, event, object);
        }
    }
}
