/*
 * Shows a map on which the user either picks a spot position by panning the map under a fixed
 * centre marker, or, in read mode, only views an existing spot's position. onCreate reads the
 * intent extras, sets up the views and attaches a TouchableMapFragment. Its onMapReady callback
 * places the camera and draws building markers, which a Realm change listener keeps current until
 * onDestroy. In pick mode the fragment is created with this activity as its touch listener, so map
 * touches raise and lower the centre marker. Validating reverse-geocodes the camera target on an
 * AsyncTask, whose onPostExecute returns a SpotLocation with RESULT_OK and finishes.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotLocation;
import studio.solsanor.wasteapp.model.SpotType;
import studio.solsanor.wasteapp.ui.TouchableMapFragment;
import studio.solsanor.wasteapp.utils.ImageUtils;
import studio.solsanor.wasteapp.utils.MapUtils;

/**
 * Activity to display a map and allows the user to pick a spot position
 * Start Activity with: [startActivityForResult(Activity, SpotType, int)] to create a new spot
 * or [startActivityForResult(Activity, int, SpotType, SpotLocation)] to edit a spot
 */
public class PickSpotLocationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, TouchableMapFragment.OnMapTouchEvent {
    /**
     * Bundle key for the camera position across recreation; onCreate reads it back and onMapReady
     * applies it ahead of the spot location.
     */
    private static final String SAVED_INSTANCE_CAMERA_POSITION = "Saved.Instance.Camera.Position";
    /**
     * Duration in milliseconds of the marker lift and shadow scale animations.
     */
    private static final long ANIMATION_SPEED = 250L;
    private static final String EXTRA_TYPE = "Extra.type";
    private static final String EXTRA_LOCATION = "Extra.Location";
    private static final String EXTRA_SPOT_ID = "Extra.Spot.Id";
    private static final String EXTRA_READ_MODE = "Extra.Read.Mode";

    /**
     * Key of the SpotLocation parcelable that onPostExecute puts in the result intent.
     */
    public static final String RESULT_EXTRA_LOCATION = "Result.Extra.Location";

    /**
     * Building markers now on the map, kept so refreshResults can remove them before drawing new
     * ones.
     */
    private List<Marker> mMarkerList;
    /**
     * Live Realm results whose change listener redraws the building markers; its listeners are
     * removed in onDestroy.
     */
    private RealmResults<Building> mBuildingResult;
    private GoogleMap mGoogleMap;
    private FrameLayout mMarkerFrameLayout, mMarkerTree;
    private View mValidateButton, mShadowImageView;
    private ImageView mMarkerImageView;
    /**
     * Camera position restored from saved state; when non-null it takes priority over the spot
     * location and the default position.
     */
    private CameraPosition mCameraPosition;
    private Geocoder mGeocoder;
    /**
     * Spot being edited (from EXTRA_LOCATION) or shown (looked up by EXTRA_SPOT_ID); stays null
     * for a new spot or an id with no stored spot.
     */
    private SpotLocation mSpotLocation;
    private String mSpotTypeId;
    /**
     * Set once in onCreate; read mode hides the validate button, centre marker and shadow, and
     * draws the spot as a fixed marker instead.
     */
    private boolean mIsInReadMode;

    /**
     * Starts the picker for a new spot: with no location extra the camera opens on the default
     * position, and the returned SpotLocation gets the literal local id "tempId".
     */
    public static void startActivityForResult(Activity callerActivity, SpotType spotType, int requestCode) {
        callerActivity.startActivityForResult(
                new Intent(callerActivity, PickSpotLocationActivity.class)
                        .putExtra(EXTRA_TYPE, spotType.getId()),
                requestCode);
    }

    /**
     * Starts the picker to edit a spot: the camera opens on spotLocation and the returned
     * SpotLocation keeps its local id.
     */
    public static void startActivityForResult(Activity callerActivity, int requestCode, SpotType spotType, SpotLocation spotLocation) {
        callerActivity.startActivityForResult(
                new Intent(callerActivity, PickSpotLocationActivity.class)
                        .putExtra(EXTRA_LOCATION, spotLocation)
                        .putExtra(EXTRA_TYPE, spotType.getId()),
                requestCode);
    }

    /**
     * Starts the map without expecting a result; the spot is looked up by id in onCreate and shown
     * as a marker.
     */
    public static void startActivityInReadMode(Activity callerActivity, SpotType spotType, String spotId) {
        callerActivity.startActivity(
                new Intent(callerActivity, PickSpotLocationActivity.class)
                        .putExtra(EXTRA_SPOT_ID, spotId)
                        .putExtra(EXTRA_READ_MODE, true)
                        .putExtra(EXTRA_TYPE, spotType.getId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_spot_location);
        mValidateButton = findViewById(R.id.validate);
        mMarkerImageView = (ImageView) findViewById(R.id.marker_image_color);

        mMarkerFrameLayout = (FrameLayout) findViewById(R.id.marker_image);
        mMarkerTree = (FrameLayout) findViewById(R.id.marker_tree);
        mShadowImageView = findViewById(R.id.shadow_bottom);
        TouchableMapFragment mapFragment;

        if (getIntent().getBooleanExtra(EXTRA_READ_MODE, false)) {
            mIsInReadMode = true;
            mValidateButton.setVisibility(View.GONE);
            mMarkerFrameLayout.setVisibility(View.GONE);
            mShadowImageView.setVisibility(View.GONE);
            mapFragment = TouchableMapFragment.newInstance();
        } else {
            // Only pick mode needs the loading dialog and the geocoder, both used once the user
            // validates.
            initLoadingDialog(R.string.common_loading_title, R.string.common_loading_content);
            mGeocoder = new Geocoder(this);
            mValidateButton.setOnClickListener(this);
            mapFragment = TouchableMapFragment.newInstance(this);
        }

        findViewById(R.id.refresh_location_button).setOnClickListener(this);
        findViewById(R.id.back_arrow).setOnClickListener(this);

        // A passed location takes priority over a spot id; if neither yields a location,
        // mSpotLocation stays null and the camera falls back to its other sources.
        if (getIntent().hasExtra(EXTRA_LOCATION))
            mSpotLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
        else if (getIntent().hasExtra(EXTRA_SPOT_ID)) {
            Spot spot = Spot.findById(getIntent().getStringExtra(EXTRA_SPOT_ID));
            if (spot != null)
                mSpotLocation = spot.getSpotLocation();
        }

        mSpotTypeId = getIntent().getStringExtra(EXTRA_TYPE);
        mMarkerImageView.setColorFilter(Color.parseColor(SpotType.findById(mSpotTypeId).getColor()));

        if (savedInstanceState != null)
            mCameraPosition = savedInstanceState.getParcelable(SAVED_INSTANCE_CAMERA_POSITION);

        mapFragment.onCreate(savedInstanceState);
        // Replaces a map restored with the saved state, so only this one stays in the container.
        getFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        // onMapReady runs later; until then mGoogleMap is null, which onSaveInstanceState,
        // refreshResults and the validate click check for.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Before the map is ready there is no camera to save, so onMapReady falls back to the spot
        // location or the default position after recreation.
        if (mGoogleMap != null)
            outState.putParcelable(SAVED_INSTANCE_CAMERA_POSITION, mGoogleMap.getCameraPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Null if the map never became ready; otherwise this stops Realm from calling
        // refreshResults after the activity is gone.
        if (mBuildingResult != null)
            mBuildingResult.removeAllChangeListeners();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mGoogleMap is passed as it stands, so it is null if permissions are answered before
        // onMapReady.
        MapUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this, mGoogleMap);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The spot's own marker is drawn only in read mode; in pick mode the centre overlay marks
        // the position.
        if (mIsInReadMode && mSpotLocation != null) {
            // Initializes the Maps API before a marker icon descriptor is built.
            MapsInitializer.initialize(this);
            mGoogleMap.addMarker(new MarkerOptions()
                    .icon(ImageUtils.getTreeMarkerDescriptor(this, mSpotTypeId, 0)) //todo custom description
                    .position(mSpotLocation.getLatLng()));

        }
        // Building markers are rebuilt on every Realm change as well as once now, until onDestroy.
        mBuildingResult = Building.getResults();

        mBuildingResult.addChangeListener(new RealmChangeListener<RealmResults<Building>>() {
            @Override
            public void onChange(RealmResults<Building> element) {
                refreshResults();
            }
        });
        refreshResults();

        // Camera priority: restored position, then the spot at zoom 16, then the fixed default at
        // zoom 16.
        if (mCameraPosition != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (mSpotLocation != null)
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(mSpotLocation.getLatLng(), 16f))); //todo magic number
        else {
            LatLng position = new LatLng(43.612599, 1.361035);
            CameraUpdate newCameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 16f);
            mGoogleMap.moveCamera(newCameraUpdate);
            // Only the default case hands the camera to MapUtils.refreshCameraPosition, the same
            // call as the refresh button, so a restored or spot position is left in place.
            MapUtils.refreshCameraPosition(this,mGoogleMap);
        }
    }

    /**
     * Replace the displayed building markers with markers for the current building results
     */
    private void refreshResults() {
        // Old markers are removed first so repeated Realm changes do not stack duplicates; the
        // list is reset even when nothing can be drawn.
        if (mMarkerList != null)
            for (Marker marker : mMarkerList)
                marker.remove();
        mMarkerList = new ArrayList<>();
        // Both are null before onMapReady, which leaves the list empty.
        if (mBuildingResult != null && mGoogleMap != null) {
            for (Building building : mBuildingResult) {
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .icon(ImageUtils.getBuildingMarker(this, building))
                        .position(building.getLocation())
                        .anchor(0.5f, 0.5f));
                marker.setTag(building.getId());
                mMarkerList.add(marker);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate:
                if (mGoogleMap != null) {
                    // Disabling the button and showing the loading dialog keeps a second tap from
                    // starting another lookup; the activity finishes in onPostExecute.
                    mValidateButton.setEnabled(false);
                    showLoading(true);
                    // The camera target is the picked point sent to the geocoder.
                    new RetrieveAdresseAsync().execute(mGoogleMap.getCameraPosition().target);

                }
                break;
            case R.id.refresh_location_button:
                MapUtils.refreshCameraPosition(this, mGoogleMap);
                break;
            case R.id.back_arrow:
                // Last case, so no break is needed.
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED and no location extra.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onActionDown() {
        // On touch down the marker rises by spacing_huge and the shadow scales to 20%; onActionUp
        // animates both back to their rest values.
        mShadowImageView.animate().scaleX(0.2f).scaleY(0.2f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_SPEED);

        mMarkerTree.animate().translationY(-getResources().getDimensionPixelSize(R.dimen.spacing_huge))
                .setDuration(ANIMATION_SPEED);
    }

    @Override
    public void onActionUp() {
        mShadowImageView.animate().scaleX(1).scaleY(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_SPEED);

        mMarkerTree.animate().translationY(0)
                .setDuration(ANIMATION_SPEED);
    }

    /**
     * Turns the picked LatLng into a one-line address off the main thread, then builds the result
     * on the main thread.
     */
    private class RetrieveAdresseAsync extends AsyncTask<LatLng, Void, String> {

        @Override
        protected String doInBackground(LatLng... locations) {
            // Stays null when the geocoder finds nothing or throws an IOException, so
            // onPostExecute falls back to coordinates.
            String locationName = null;
            try {
                // Asks for at most one matching address.
                List<Address> addresses = mGeocoder.getFromLocation(locations[0].latitude, locations[0].longitude, 1);
                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    // getMaxAddressLineIndex is the last valid index, so the loop is inclusive:
                    // lines "A" and "B" (max index 1) give "A, B", and -1 gives an empty string.
                    final int splitIndex = address.getMaxAddressLineIndex();
                    for (int index = 0; index <= splitIndex; index++) {
                        sb.append(address.getAddressLine(index));
                        //only append comma if we have further address information
                        if (index < splitIndex)
                            sb.append(", ");
                    }
                    locationName = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return locationName;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            // The camera is read again here, not taken from the geocoded argument.
            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            // Coordinate fallback, e.g. latitude 10.5 and longitude -3.25 give "10.5,-3.25".
            if (address == null)
                address = String.valueOf(cameraPosition.target.latitude) + "," + String.valueOf(cameraPosition.target.longitude);

            // An edited spot keeps its local id; a new one gets the literal "tempId".
            SpotLocation spotLocation = new SpotLocation(mSpotLocation != null ? mSpotLocation.getLBLocalId() : "tempId", //todo hack here !?!?!?
                    address,
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_EXTRA_LOCATION, spotLocation);
            // The caller reads the location under RESULT_EXTRA_LOCATION.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
