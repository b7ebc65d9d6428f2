/*
 * Drives spot creation end to end under Robolectric: the camera-and-drawing screen, the
 * CreateSpotActivity form with its category, site and building, and location pickers, then the
 * save, checked against the Parse server through Backend. Each screen is started by hand from the
 * intent the previous one recorded, and picker results are fed back with returnTo, which replays
 * the lifecycle a covered activity goes through when a result comes back. The first test also
 * follows the picture key: the server hands it back encrypted for the user, and once decrypted it
 * opens the uploaded drawn picture. The other tests cover refusal of an empty form, a type saved
 * without category and building, and the read-only location map across recreation and destruction.
 */
package studio.solsanor.wasteapp.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.CameraDrawActivity;
import studio.solsanor.wasteapp.activity.CreateSpotActivity;
import studio.solsanor.wasteapp.activity.CreateSpotActivityKt;
import studio.solsanor.wasteapp.activity.CreateSpotSuccess;
import studio.solsanor.wasteapp.activity.PickSpotLocationActivity;
import studio.solsanor.wasteapp.activity.PickerListActivity;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.Site;
import studio.solsanor.wasteapp.model.SpotCategory;
import studio.solsanor.wasteapp.model.SpotLocation;
import studio.solsanor.wasteapp.model.SpotType;
import studio.solsanor.wasteapp.utils.CryptoUtils;

/** Jobs 13 and 14: a spot from a photo and a drawing, through the form and its pickers, saved on the server. */
public class CreateSpotTest extends AppTest {

    /**
     * Returns the first SpotType in the local store whose hasCategory matches, so a test can get a
     * form with or without the category row; it fails the test when the store holds no type of
     * that kind.
     */
    private static SpotType type(boolean withCategory) {
        for (SpotType type : SpotType.findAll(RuntimeEnvironment.getApplication())) {
            if (type.hasCategory() == withCategory) {
                return type;
            }
        }
        throw new AssertionError("no such type");
    }

    /**
     * setup() runs create, start and resume, visible() attaches the window so views lay out and
     * can be clicked, and idling the main looper then runs work the activity posted while
     * starting.
     */
    private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        T activity = Robolectric.buildActivity(clazz, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getNextStartedActivity consumes recorded intents one by one, so any started before the
     * wanted one are skipped and lost to later calls; null once the queue is empty means the
     * activity was not started, or not yet.
     */
    private static Intent nextFor(Activity activity, Class<?> clazz) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && clazz.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; each call is a single event,
        // so a stroke needs DOWN, then MOVE, then UP in that order.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The row of the form with this identifier, as the user sees it. */
    private static View row(CreateSpotActivity form, long identifier) {
        RecyclerView list = form.findViewById(R.id.sectionedRecyclerView);
        // Pending adapter work runs on the main looper, so idling first lets freshly changed rows
        // bind before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the row up by its stable item id through its bound view holder; if none is found,
        // the adapter's position for that id is used to ask the layout manager for the view there.
        return list.findViewHolderForItemId(identifier) != null ? list.findViewHolderForItemId(identifier).itemView
                : list.getLayoutManager().findViewByPosition(((com.mikepenz.fastadapter.FastAdapter<?>) list.getAdapter()).getPosition(identifier));
    }

    /** The form comes back to the front with a picker's result, as Android brings it back. */
    private static void returnTo(ActivityController<CreateSpotActivity> controller, Intent request, int result, Intent data) {
        // The form was covered by the picker, so it is paused and stopped, then restarted and
        // started; the result is delivered before resume, as Android calls onActivityResult before
        // onResume.
        controller.pause().stop().restart().start();
        shadowOf(controller.get()).receiveResult(request, result, data);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A click on a picker row sets the picker's result intent, which is read back from its shadow;
     * row 0 is the first item.
     */
    private static Intent pickedResult(PickerListActivity picker, int row) throws Exception {
        Backend.row(picker.findViewById(R.id.recycler_view), row).performClick();
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void photoDrawingAndFormCreateTheSpotWithEncryptedPictures() throws Exception {
        // Robolectric reports permissions as denied unless granted, so these are granted before
        // the camera screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String community = Backend.newCommunity();
        ParseUser user = Backend.signedIn(community);
        SpotType type = type(true);

        // photograph the waste and mark it
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is the caller, so its shadow records the intent startActivityForSpot
        // builds, which then starts the camera screen.
        CameraDrawActivity.startActivityForSpot(caller, type.getId());
        CameraDrawActivity camera = start(CameraDrawActivity.class, shadowOf(caller).getNextStartedActivity());
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Answers the camera's request for a picture with a file URI, as if the user had picked
        // that photo.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.pictureFile(camera))));
        View drawing = camera.findViewById(R.id.draw_view);
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawing, MotionEvent.ACTION_MOVE, 60, 40);
        touch(drawing, MotionEvent.ACTION_UP, 80, 60);
        // Done sends the photo and the stroke drawn above on to the form; the form's intent is
        // then fished out of the camera's started activities.
        camera.findViewById(R.id.done_button).performClick();
        Intent formIntent = nextFor(camera, CreateSpotActivity.class);
        assertNotNull(formIntent);
        String pictureKey = formIntent.getStringExtra("Extra.Picture.Key");
        // The 32-character picture key goes to the form as an extra; its value is compared at the
        // end with the key the server hands back.
        assertEquals(32, pictureKey.length());

        // The controller is kept, not only the activity, so returnTo can move the form through its
        // lifecycle when each picker returns.
        ActivityController<CreateSpotActivity> controller = Robolectric.buildActivity(CreateSpotActivity.class, formIntent).setup().visible();
        CreateSpotActivity form = controller.get();
        ((EditText) row(form, 0).findViewById(R.id.textInputEditText)).setText("Old fridge");

        // category and site / building pickers
        row(form, 1).findViewById(R.id.textInputEditText).performClick();
        ShadowActivity.IntentForResult categoryRequest = shadowOf(form).getNextStartedActivityForResult();
        PickerListActivity categories = start(PickerListActivity.class, categoryRequest.intent);
        returnTo(controller, categoryRequest.intent, Activity.RESULT_OK, pickedResult(categories, 0));

        row(form, 2).findViewById(R.id.textInputEditText).performClick();
        ShadowActivity.IntentForResult siteRequest = shadowOf(form).getNextStartedActivityForResult();
        PickerListActivity sites = start(PickerListActivity.class, siteRequest.intent);
        pickedResult(sites, 0);
        // Picking a site opens a building picker for result; its choice is delivered back to the
        // site picker, and only then is the site picker's result returned to the form.
        ShadowActivity.IntentForResult buildingRequest = shadowOf(sites).getNextStartedActivityForResult();
        PickerListActivity buildings = start(PickerListActivity.class, buildingRequest.intent);
        shadowOf(sites).receiveResult(buildingRequest.intent, Activity.RESULT_OK, pickedResult(buildings, 0));
        returnTo(controller, siteRequest.intent, Activity.RESULT_OK, shadowOf(sites).getResultIntent());

        // the location picker returns the place at the map's centre
        row(form, 4).findViewById(R.id.textInputEditText).performClick();
        ShadowActivity.IntentForResult locationRequest = shadowOf(form).getNextStartedActivityForResult();
        PickSpotLocationActivity picker = start(PickSpotLocationActivity.class, locationRequest.intent);
        // The map is set up asynchronously, so the test waits until the picker's map field is
        // filled before moving its camera.
        Backend.waitFor(() -> mapOf(picker) != null);
        // The camera is centred on 48.7105, 2.1703 at zoom 18; validate returns the place at the
        // centre, whose address the checks below show as those two numbers joined by a comma.
        mapOf(picker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.7105, 2.1703), 18f));
        picker.findViewById(R.id.validate).performClick();
        // The result intent is not there right after the click, so the test waits for it.
        Backend.waitFor(() -> shadowOf(picker).getResultIntent() != null);
        SpotLocation picked = shadowOf(picker).getResultIntent().getParcelableExtra(PickSpotLocationActivity.RESULT_EXTRA_LOCATION);
        assertEquals(48.7105, picked.getLatLng().latitude, 1e-9);
        assertEquals("48.7105,2.1703", picked.getAddress());
        returnTo(controller, locationRequest.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Save is called directly; the success screen being started is the sign that the save
        // finished.
        form.onSave();
        Backend.waitFor(() -> nextFor(form, CreateSpotSuccess.class) != null);

        // Finds the saved Spot on the server by its description and community pointer.
        JSONObject spot = Backend.first("Spot", new JSONObject().put("description", "Old fridge")
                .put("community", Backend.pointer("Community", Backend.communityId(community))));
        assertNotNull(spot);
        // the map's list of the community holds the new spot at once
        assertEquals(spot.getString("objectId"), studio.solsanor.wasteapp.model.Spot.findAll(form).get(0).getId());
        // with no sync in between, My spots holds it with its picture, and its chat opens
        studio.solsanor.wasteapp.model.Spot mine = studio.solsanor.wasteapp.model.Spot.findMySpot(form, user.getObjectId()).get(0);
        assertEquals(spot.getString("objectId"), mine.getId());
        assertEquals(spot.getJSONObject("drawnPicture").getString("url"), mine.getDrawnPictureUrl());
        SpotChatActivity.startActivity(form, mine.getId());
        assertFalse(start(SpotChatActivity.class, nextFor(form, SpotChatActivity.class)).isFinishing());
        assertTrue(spot.has("spotCategory"));
        assertTrue(spot.has("building"));
        // The SpotLocation is read with the master key to get its GeoPoint, showing the picked
        // latitude reached the server.
        assertEquals(48.7105, Backend.master("GET", "classes/SpotLocation/" + spot.getJSONObject("spotLocation").getString("objectId"), null)
                .getJSONObject("gpsCoordinates").getDouble("latitude"), 1e-9);
        Map<String, Object> params = new HashMap<>();
        params.put("uitacf", user.getObjectId());
        params.put("spotId", spot.getString("objectId"));
        // The cloud function returns the picture key encrypted for this user; decrypting it with
        // the user's key must give back the key the camera screen generated.
        String key = CryptoUtils.decryptPictureKey(CryptoUtils.getUserKey(), (String) ParseCloud.callFunction("getSpotImageKey", params));
        assertEquals(pictureKey, key);
        byte[] stored = Backend.download(spot.getJSONObject("drawnPicture").getString("url"));
        File encrypted = File.createTempFile("drawn", ".jpg.encrypted", form.getCacheDir());
        Files.write(encrypted.toPath(), stored);
        // The stored drawn picture is downloaded, written to a temporary .encrypted file and
        // decrypted with that key; a non-empty result shows the key opens the upload.
        assertTrue(CryptoUtils.decryptFile(encrypted, key).length() > 0);
        assertTrue(spot.has("sourcePicture"));
    }

    private static GoogleMap mapOf(PickSpotLocationActivity picker) throws Exception {
        // Reads the picker's private mGoogleMap field by reflection; callers wait until it is not
        // null.
        return (GoogleMap) Backend.field(picker, "mGoogleMap");
    }

    /**
     * Builds the form's start intent without the camera screen: the same test picture is encrypted
     * twice with one fresh key, once as source and once as drawing.
     */
    private static Intent formIntent(SpotType type) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String key = CryptoUtils.generatePictureKey();
        String source = CryptoUtils.encryptFile(Backend.pictureFile(caller), key).getPath();
        String drawn = CryptoUtils.encryptFile(Backend.pictureFile(caller), key).getPath();
        CreateSpotActivityKt.startCreateSpotActivity(caller, type.getId(), source, drawn, key);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void emptyMandatoryFieldsAreRefusedAndATypeWithoutCategorySavesWithoutOne() throws Exception {
        String community = Backend.newCommunity();
        Backend.signedIn(community);
        ActivityController<CreateSpotActivity> controller = Robolectric.buildActivity(CreateSpotActivity.class, formIntent(type(false))).setup().visible();
        CreateSpotActivity form = controller.get();
        form.onSave();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving a blank form shows the empty-fields message and starts no success screen.
        assertTrue(Backend.showsText(form, form.getString(R.string.create_spot_empty_fields)));
        assertTrue(nextFor(form, CreateSpotSuccess.class) == null);

        ((EditText) row(form, 0).findViewById(R.id.textInputEditText)).setText("Cardboard");
        // The second site in the store is used, and it is returned with a site id only, with no
        // building, unlike the first test.
        Site site = Site.findAll().get(1);
        row(form, 2).findViewById(R.id.textInputEditText).performClick();
        returnTo(controller, shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Result.Extra.Site.Id", site.getId()));
        row(form, 4).findViewById(R.id.textInputEditText).performClick();
        // A SpotLocation made in place with a temporary id, the address "Gate" and 48.72, 2.18 is
        // returned, so no map is needed.
        returnTo(controller, shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PickSpotLocationActivity.RESULT_EXTRA_LOCATION, new SpotLocation("tempId", "Gate", 48.72, 2.18)));
        shadowOf(Looper.getMainLooper()).idle();
        form.onSave();
        Backend.waitFor(() -> nextFor(form, CreateSpotSuccess.class) != null);
        JSONObject spot = Backend.first("Spot", new JSONObject().put("description", "Cardboard")
                .put("community", Backend.pointer("Community", Backend.communityId(community))));
        // A type without category and a site without building leave both fields off the saved
        // Spot.
        assertFalse(spot.has("spotCategory"));
        assertFalse(spot.has("building"));
    }

    @Test
    public void readModeShowsTheSpotsPlace() throws Exception {
        String community = Backend.newCommunity();
        Backend.signedIn(community);
        String spotId = Backend.newSpot(ParseUser.getCurrentUser().getSessionToken(), community, false, "Pallets", 48.7133, 2.1755);
        Backend.syncAll();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // a picker opened earlier to choose a place
        PickSpotLocationActivity.startActivityForResult(caller, type(false), 1);
        start(PickSpotLocationActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        // The count taken after the first picker is the baseline the read-mode picker must leave
        // unchanged once it is destroyed.
        int observed = io.realm.RealmTesting.observedResults();

        PickSpotLocationActivity.startActivityInReadMode(caller, type(false), spotId);
        ActivityController<PickSpotLocationActivity> controller =
                Robolectric.buildActivity(PickSpotLocationActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible();
        PickSpotLocationActivity picker = controller.get();
        Backend.waitFor(() -> mapOf(picker) != null);
        // In read mode the validate button is gone and the camera is centred on the spot's stored
        // place, 48.7133, 2.1755.
        assertEquals(View.GONE, picker.findViewById(R.id.validate).getVisibility());
        assertEquals(48.7133, mapOf(picker).getCameraPosition().target.latitude, 1e-9);
        assertEquals(2.1755, mapOf(picker).getCameraPosition().target.longitude, 1e-9);

        // turned, it keeps one map, which the earlier picker's touches do not reach; closed, it stops following buildings
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.app.Fragment> maps = new java.util.ArrayList<>(controller.get().getFragmentManager().getFragments());
        // Only MapFragment instances are kept, so other fragments do not count towards the single
        // map expected.
        maps.removeIf(fragment -> !(fragment instanceof com.google.android.gms.maps.MapFragment));
        assertEquals(1, maps.size());
        // The touch handler field on the map view's parent is read by reflection after recreation;
        // null means no handler is set there.
        assertNull(Backend.field(maps.get(0).getView().getParent(), "mOnMapTouchEvent"));
        controller.pause().stop().destroy();
        assertEquals(observed, io.realm.RealmTesting.observedResults());
    }
}
