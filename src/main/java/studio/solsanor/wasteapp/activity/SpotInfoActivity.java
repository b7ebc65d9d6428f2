/*
 * Shows the full details of one spot, such as its picture, reporter, location, type, category and
 * closed state. onCreate checks the spot with ensureSpot and only then sets the layout, toolbar
 * and loading dialog. It binds the views once and fills them. Because refreshSpot reruns fillViews
 * whenever the Realm spot changes, each branch sets every affected view's visibility and text
 * explicitly instead of relying on layout defaults. The home button finishes the activity, and
 * every other menu item goes to the base class.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.extensions.GlideExtKt;
import studio.solsanor.wasteapp.utils.ImageUtils;

public class SpotInfoActivity extends SpotDetailActivity {

    private TextView mBuildingTextView;
    private TextView mSiteTextView;
    private TextView mFloorTextView;
    private ImageButton mLocationButton;
    private Button mCloseSpotButton;
    private TextView mUserTextView;
    private TextView mSpottedDateTextView;
    private TextView mClosedSpotTextView;
    private ImageView mSpotPicture;
    private ImageView mUserAvatarView;
    private TextView mTypeTextView;
    private ImageView mTypeCircleImageView;
    private TextView mCategoryTextView;
    private View mCategoryLayout;
    private TextView mInformationTextView;
    private View mInformationtitle;

    /**
     * Passes the spot id in the extra that ensureSpot reads.
     */
    public static void startActivity(Activity activity, String spotId) {
        activity.startActivity(new Intent(activity, SpotInfoActivity.class).putExtra(EXTRA_SPOT_ID, spotId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure the error layout stays on screen and no views are bound, so returning here
        // keeps fillViews from running with a null mSpot.
        if (!ensureSpot()) {
            return;
        }

        // Set only after ensureSpot succeeds, since a failed check has already replaced the
        // content with the error layout.
        setContentView(R.layout.activity_spot_info);
        initToolbar(mSpot.getDescription(), true);
        initLoadingDialog(R.string.common_loading_title, R.string.common_loading_content);

        bindViews();

        fillViews();
    }

    private void bindViews() {
        mSpotPicture = (ImageView) findViewById(R.id.spot_picture);
        mUserTextView = (TextView) findViewById(R.id.textview_spotted_by_value);
        mUserAvatarView = (ImageView) findViewById(R.id.imageview_spotted_by);
        mSpottedDateTextView = (TextView) findViewById(R.id.textview_spotted_date);
        mSiteTextView = (TextView) findViewById(R.id.textview_location_site);
        mBuildingTextView = (TextView) findViewById(R.id.textview_location_building);
        mFloorTextView = (TextView) findViewById(R.id.textview_location_floor);
        mLocationButton = (ImageButton) findViewById(R.id.button_open_location);
        mCategoryLayout = findViewById(R.id.textview_category_label);
        mCategoryTextView = (TextView) findViewById(R.id.textview_category);
        mTypeCircleImageView = (ImageView) findViewById(R.id.imageview_type_circle);
        mTypeTextView = (TextView) findViewById(R.id.textview_type);
        mInformationtitle = findViewById(R.id.textview_information_label);
        mInformationTextView = (TextView) findViewById(R.id.textview_information);
        mCloseSpotButton = (Button) findViewById(R.id.button_close_spot);
        mClosedSpotTextView = (TextView) findViewById(R.id.textview_closed_spot);
    }

    private void fillViews() {
        // Only the picture is null-checked. Every other bound view is dereferenced directly, so
        // the layout must contain them.
        if (mSpotPicture != null) {
            GlideExtKt.loadSpotImage(this, mSpot.getId(), mSpot.getDrawnPictureUrl(), mSpotPicture);
            // Opens the drawn picture full screen, tagged with the "type_spot" kind.
            mSpotPicture.setOnClickListener(view -> PhotoViewActivity.startActivity(SpotInfoActivity.this, mSpot.getDrawnPictureUrl(), mSpot.getId(), "type_spot"));
        }

        mUserTextView.setText(mSpot.getUserPublic().getUsername());
        mSpottedDateTextView.setText(mSpot.getCreatedAtString(this));

        ImageUtils.glideProfilePicture(mUserAvatarView, mSpot.getUserPublic().getProfilePictureUrl());

        mSiteTextView.setText(mSpot.getSite().getName());
        // The building is optional. The text is also cleared, so a refresh after the building is
        // removed does not leave the old name behind.
        if (mSpot.getBuilding() == null) {
            mBuildingTextView.setVisibility(View.GONE);
            mBuildingTextView.setText("");
        } else {
            mBuildingTextView.setVisibility(View.VISIBLE);
            mBuildingTextView.setText(mSpot.getBuilding().getName());
        }
        mFloorTextView.setText(mSpot.getFloorRoom());

        mLocationButton.setOnClickListener(view -> PickSpotLocationActivity.startActivityInReadMode(SpotInfoActivity.this, mSpot.getSpotType(), mSpot.getId()));

        mTypeCircleImageView.setImageResource(R.drawable.shape_circle);
        // Color.parseColor accepts strings such as "#FF0000", which tints the circle opaque red,
        // and throws IllegalArgumentException for an unparseable string.
        mTypeCircleImageView.setColorFilter(Color.parseColor(mSpot.getSpotType().getColor()));
        mTypeTextView.setText(mSpot.getSpotType().getName());


        // The category description is always set, but the information text and its title appear
        // only when the spot has a category.
        mCategoryTextView.setText(mSpot.getSpotCategoryDescription());
        if (mSpot.hasCategory()) {
            mInformationTextView.setText(mSpot.getSpotCategory().getInformation());
            mInformationTextView.setVisibility(View.VISIBLE);
            mInformationtitle.setVisibility(View.VISIBLE);
        } else {
            mInformationtitle.setVisibility(View.GONE);
            mInformationTextView.setVisibility(View.GONE);
        }

        // There are three cases. A closed spot shows the label only; an open spot of the user's
        // own gets the close button; anyone else's open spot shows neither.
        if (mSpot.isClosed()) {
            mCloseSpotButton.setVisibility(View.GONE);
            mClosedSpotTextView.setVisibility(View.VISIBLE);
        } else {
            if (mSpot.isMySpot()) {
                // Setting a new listener replaces the old one, so repeated refreshes do not add
                // duplicate listeners.
                mCloseSpotButton.setOnClickListener(view -> closeSpot());
                mCloseSpotButton.setVisibility(View.VISIBLE);
                mClosedSpotTextView.setVisibility(View.GONE);
            } else {
                mCloseSpotButton.setVisibility(View.GONE);
                mClosedSpotTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on each spot change: super rebuilds the menu, then every field is filled again from the
     * updated spot.
     */
    @Override
    void refreshSpot() {
        super.refreshSpot();
        fillViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow simply finishes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
