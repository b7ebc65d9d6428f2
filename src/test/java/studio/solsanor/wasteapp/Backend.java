package studio.solsanor.wasteapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' side of the Parse server stand-in (stubs/parse-server, started by scripts/test.sh): what an
 * administrator or another user does there, over its REST API, and waiting for the app's asynchronous work.
 */
public final class Backend {

    static final String URL = "http://127.0.0.1:1337/parse/";
    public static final String PASSWORD = "password1";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json");

    private Backend() {
    }

    /**
     * Runs the main looper, its clock moving on as real time does, until the condition holds (the app's
     * Parse callbacks and store listeners land there).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Whether a visible view of the activity shows exactly this text (snackbars included). */
    public static boolean showsText(android.app.Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row at this position of a list, laid out as on a 1080-pixel-wide screen. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A screen's private part, read as the screen holds it. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A small picture file, as a camera or gallery app hands one over. */
    public static File pictureFile(android.content.Context context) throws IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.GREEN);
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static JSONObject call(String method, String path, JSONObject body, String sessionToken) throws IOException {
        Request.Builder request = new Request.Builder().url(URL + path)
                .header("X-Parse-Application-Id", "wasteapp");
        if (sessionToken == null) {
            request.header("X-Parse-Master-Key", "wasteapp-master-key");
        } else {
            request.header("X-Parse-Session-Token", sessionToken).header("X-Parse-Client-Key", "wasteapp-client-key");
        }
        request.method(method, body == null ? null : RequestBody.create(JSON, body.toString()));
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + text);
            }
            return text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("text", text);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The bytes of a file the server stores. */
    public static byte[] download(String url) throws IOException {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    public static JSONObject master(String method, String path, JSONObject body) throws IOException {
        return call(method, path, body, null);
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static JSONObject first(String className, JSONObject where) throws Exception {
        JSONArray results = master("GET", "classes/" + className + "?where="
                + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
        return results.length() == 0 ? null : results.getJSONObject(0);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        return master("GET", "classes/" + className + "?where="
                + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    /** How many rows of the class the server holds (not deleted ones). */
    public static int count(String className) throws Exception {
        return master("GET", "classes/" + className + "?limit=0&count=1&where="
                + java.net.URLEncoder.encode("{\"deleted\":false}", "UTF-8"), null).getInt("count");
    }

    public static String communityId(String name) throws Exception {
        return first("Community", new JSONObject().put("name", name)).getString("objectId");
    }

    /** A community of its own for a test, with a spot type that has categories and one that has none. */
    public static String newCommunity() throws Exception {
        String name = "Community " + UUID.randomUUID().toString().substring(0, 8);
        JSONObject community = master("POST", "classes/Community", new JSONObject().put("name", name).put("deleted", false));
        JSONObject pointer = pointer("Community", community.getString("objectId"));
        master("POST", "classes/SpotType", new JSONObject().put("community", pointer).put("name_en_US", "Bulky waste")
                .put("name_fr_FR", "Encombrants").put("order", 1).put("hasCategory", true).put("color", "#E65100").put("deleted", false));
        master("POST", "classes/SpotType", new JSONObject().put("community", pointer).put("name_en_US", "Litter")
                .put("name_fr_FR", "Déchets sauvages").put("order", 2).put("hasCategory", false).put("color", "#6A1B9A").put("deleted", false));
        return name;
    }

    public static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@wasteapp.test";
    }

    /** A user who signed up and opened the mailed link; with the community names given and the terms accepted. */
    public static JSONObject newUser(String email, boolean acceptedTerms, String... communities) throws Exception {
        JSONArray ids = new JSONArray();
        for (String community : communities) {
            ids.put(communityId(community));
        }
        JSONObject user = master("POST", "users", new JSONObject().put("username", email).put("email", email)
                .put("password", PASSWORD).put("first_name", "Test").put("last_name", "User"));
        openVerificationLink(email);
        master("PUT", "users/" + user.getString("objectId"), new JSONObject().put("communities", ids)
                .put("hasAcceptedTOS", acceptedTerms).put("canCreateNews", acceptedTerms));
        return user;
    }

    /**
     * A new verified user of these communities with the terms accepted, logged in on the app, the first
     * community current, the first sync done and the live updates started, as after the sign-in screen.
     */
    public static com.parse.ParseUser signedIn(String... communities) throws Exception {
        String email = newEmail();
        newUser(email, true, communities);
        com.parse.ParseUser user = com.parse.ParseUser.logIn(email, PASSWORD);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        studio.solsanor.wasteapp.manager.CurrentCommunityManager.INSTANCE.setCurrentCommunityId(context,
                studio.solsanor.wasteapp.model.CurrentParseUserManager.INSTANCE.getFirstCommunityId());
        syncAll();
        com.solsanor.lbsynchronization.LBSyncOperator.INSTANCE.startServerNotificationListeners();
        studio.solsanor.wasteapp.model.UserPublic.save(new studio.solsanor.wasteapp.model.UserPublic(
                user.getParseObject("userPublic").fetch()));
        return user;
    }

    /** A spot saved on the server by the current user, in the named community, of its type with or without categories. */
    public static String newSpot(String community, boolean withCategory, String description) throws Exception {
        return newSpot(com.parse.ParseUser.getCurrentUser().getSessionToken(), community, withCategory, description);
    }

    /** The session of another member of this community, with the terms accepted, logged in elsewhere. */
    public static String memberSession(String community) throws Exception {
        String email = newEmail();
        newUser(email, true, community);
        return sessionOf(email);
    }

    /** The session of another user, logged in elsewhere. */
    public static String sessionOf(String email) throws Exception {
        return master("GET", "login?username=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD, null)
                .getString("sessionToken");
    }

    /** Runs the app's sync of every manager, as the app does at start and on events. */
    public static void syncAll() throws Exception {
        Object[] done = new Object[1];
        com.solsanor.lbsynchronization.LBSyncOperator.INSTANCE.syncAllManagers(error -> {
            done[0] = error == null ? "ok" : error;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> done[0] != null);
        org.junit.Assert.assertEquals("ok", done[0]);
    }

    public static String newSpot(String session, String community, boolean withCategory, String description) throws Exception {
        return newSpot(session, community, withCategory, description, 48.71, 2.17);
    }

    public static String newSpot(String session, String community, boolean withCategory, String description,
                                 double latitude, double longitude) throws Exception {
        String communityId = communityId(community);
        JSONObject type = first("SpotType", new JSONObject().put("community", pointer("Community", communityId)).put("hasCategory", withCategory));
        JSONObject site = first("Site", new JSONObject().put("order", 1));
        JSONObject location = call("POST", "classes/SpotLocation", new JSONObject().put("address", "Library hall")
                .put("gpsCoordinates", new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude)), session);
        JSONObject spot = new JSONObject().put("description", description)
                .put("spotType", pointer("SpotType", type.getString("objectId")))
                .put("site", pointer("Site", site.getString("objectId")))
                .put("community", pointer("Community", communityId))
                .put("spotLocation", pointer("SpotLocation", location.getString("objectId")));
        if (withCategory) {
            spot.put("spotCategory", pointer("SpotCategory", first("SpotCategory", new JSONObject()).getString("objectId")));
        }
        return call("POST", "classes/Spot", spot, session).getString("objectId");
    }

    /** Opens the verification link of the newest mail sent to that address. */
    public static void openVerificationLink(String email) throws Exception {
        File[] mails = null;
        for (int i = 0; i < 100 && (mails == null || mails.length == 0); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            mails = new File("stubs/parse-server/data/mail").listFiles((dir, name) -> name.startsWith(email + "-"));
        }
        assertTrue("no mail to " + email, mails != null && mails.length > 0);
        java.util.Arrays.sort(mails);
        String text = new String(Files.readAllBytes(mails[mails.length - 1].toPath()), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("http\\S+verify_email\\S+").matcher(text);
        assertTrue("no link in the mail", link.find());
        try (Response ignored = HTTP.newBuilder().followRedirects(false).build()
                .newCall(new Request.Builder().url(link.group()).build()).execute()) {
            // the server marks the e-mail verified and redirects to its page
        }
    }
}
