// Stand-in for ParseLiveQuery-Android's ParseLiveQueryClient (not served by any registry): speaks
// parse-server's LiveQuery WebSocket protocol with OkHttp 3. It connects with the application id, client
// key and the current session token, subscribes queries and hands their events to the handlers on the
// main thread; it reconnects and subscribes again after the socket closes.
package com.parse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens one socket on the first subscribe, sends connect and then every subscription once the
 * server answers connected, and retries two seconds after losing the socket while subscriptions
 * remain.
 */
public class ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";
    private static final long RECONNECT_MS = 2000;

    public static class Factory {
        public static ParseLiveQueryClient getClient(URI uri) {
            return new ParseLiveQueryClient(uri);
        }
    }

    private final URI uri;
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<? extends ParseObject>> subscriptions = new LinkedHashMap<>();
    private WebSocket socket;
    private boolean connected;
    private int nextRequestId = 1;

    private ParseLiveQueryClient(URI uri) {
        this.uri = uri;
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query, nextRequestId++);
        subscriptions.put(subscription.requestId, subscription);
        if (socket == null) {
            connect();
        } else if (connected) {
            send(subscribeMessage(subscription));
        }
        return subscription;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        for (SubscriptionHandling<? extends ParseObject> subscription : subscriptions.values().toArray(new SubscriptionHandling[0])) {
            if (subscription.query == query) {
                subscriptions.remove(subscription.requestId);
                if (connected) {
                    send("{\"op\":\"unsubscribe\",\"requestId\":" + subscription.requestId + "}");
                }
            }
        }
    }

    private void connect() {
        socket = http.newWebSocket(new Request.Builder().url(uri.toString().replaceFirst("^ws", "http")).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                try {
                    JSONObject connect = new JSONObject()
                            .put("op", "connect")
                            .put("applicationId", ParsePlugins.get().applicationId())
                            .put("clientKey", ParsePlugins.get().clientKey());
                    String sessionToken = ParseUser.getCurrentSessionToken();
                    if (sessionToken != null) {
                        connect.put("sessionToken", sessionToken);
                    }
                    webSocket.send(connect.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handle(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lost(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "LiveQuery connection failed: " + t);
                lost(webSocket);
            }
        });
    }

    private synchronized void lost(WebSocket webSocket) {
        if (socket != webSocket) {
            return;
        }
        socket = null;
        connected = false;
        main.postDelayed(() -> {
            synchronized (ParseLiveQueryClient.this) {
                if (socket == null && !subscriptions.isEmpty()) {
                    connect();
                }
            }
        }, RECONNECT_MS);
    }

    private synchronized void send(String message) {
        if (socket != null) {
            socket.send(message);
        }
    }

    private String subscribeMessage(SubscriptionHandling<? extends ParseObject> subscription) {
        try {
            JSONObject state = subscription.query.getBuilder().build().toJSON(PointerEncoder.get());
            JSONObject query = new JSONObject()
                    .put("className", state.getString("className"))
                    .put("where", state.optJSONObject("where") != null ? state.getJSONObject("where") : new JSONObject());
            JSONObject message = new JSONObject()
                    .put("op", "subscribe")
                    .put("requestId", subscription.requestId)
                    .put("query", query);
            String sessionToken = ParseUser.getCurrentSessionToken();
            if (sessionToken != null) {
                message.put("sessionToken", sessionToken);
            }
            return message.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handle(String text) {
        try {
            JSONObject message = new JSONObject(text);
            String op = message.getString("op");
            if ("connected".equals(op)) {
                synchronized (this) {
                    connected = true;
                    for (SubscriptionHandling<? extends ParseObject> subscription : subscriptions.values()) {
                        send(subscribeMessage(subscription));
                    }
                }
                return;
            }
            // Server errors only reach the log here; the library passes them to the subscription's
            // error handlers.
            if ("error".equals(op)) {
                Log.w(TAG, "LiveQuery error: " + text);
                return;
            }
            SubscriptionHandling.Event event;
            try {
                event = SubscriptionHandling.Event.valueOf(op.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return;
            }
            final SubscriptionHandling subscription;
            synchronized (this) {
                subscription = subscriptions.get(message.getInt("requestId"));
            }
            if (subscription == null) {
                return;
            }
            JSONObject json = message.getJSONObject("object");
            final ParseObject object = ParseObject.fromJSON(json, json.optString("className"), ParseDecoder.get());
            final SubscriptionHandling.Event received = event;
            main.post(() -> subscription.dispatch(received, object));
        } catch (JSONException e) {
            Log.w(TAG, "unreadable LiveQuery message: " + text, e);
        }
    }
}
