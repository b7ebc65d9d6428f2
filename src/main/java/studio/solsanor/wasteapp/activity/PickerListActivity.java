/*
 * Shows a single-choice list of sites, buildings of one site, spot categories or avatar drawables,
 * chosen by the EXTRA_DATA_TYPE string that one of the static starters sets, and returns the
 * picked id to the caller. onCreate sets the title from that type, initRecycler wires a
 * FastAdapter click listener, and fillAdapter loads items from the model classes or, for avatars,
 * by reflecting over R.drawable. Picking a site that has buildings starts a second instance of
 * this activity for that site. onActivityResult passes that instance's OK result straight through,
 * so the first caller receives both site and building ids.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.fastitem.AvatarFastItem;
import studio.solsanor.wasteapp.fastitem.PickerListFastItem;
import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.Site;
import studio.solsanor.wasteapp.model.SpotCategory;

import timber.log.Timber;

/**
 * Activity containing a list with sites, buildings, categories or avatars to let the user pick one and return it as a result
 */
public class PickerListActivity extends BaseActivity {
    private static final String TAG = "PickerListActivity";
    /**
     * Intent key whose value is one of the four EXTRA_TYPE_* strings; onCreate, fillAdapter and
     * onClicked all switch on it.
     */
    private static final String EXTRA_DATA_TYPE = "Extra.Data.Type";
    private static final String EXTRA_TYPE_CATEGORY = "Extra.Type.Category";
    private static final String EXTRA_TYPE_SITE = "Extra.Type.Site";
    private static final String EXTRA_TYPE_BUILDING = "Extra.Type.Building";
    private static final String EXTRA_TYPE_AVATAR = "Extra.Type.Avatar";
    /**
     * Site whose buildings are listed; only sent with the building type.
     */
    private static final String EXTRA_SITE_ID = "Extra.Site.Id";
    /**
     * Request code of the nested building picker; onActivityResult forwards any OK result without
     * checking it.
     */
    private static final int REQUEST_CODE_BUILDING = 0x02;

    /**
     * Avatar result keys: the drawable resource id and the display name derived from the resource
     * name.
     */
    public static final String EXTRA_DATA_AVATAR_NAME = "Extra.Data.Avatar.Name";
    public static final String EXTRA_DATA_AVATAR_ID = "Extra.Data.Avatar.Id";
    /**
     * A building pick returns both site and building ids; a site without buildings returns only
     * the site id.
     */
    public static final String RESULT_EXTRA_SITE_ID = "Result.Extra.Site.Id";
    public static final String RESULT_EXTRA_BUILDING_ID = "Result.Extra.Building.Id";
    public static final String RESULT_EXTRA_CATEGORY_ID = "Result.Extra.Category.Id";


    private String mDataType;
    private FastItemAdapter<IItem> mItemAdapter;
    private View mErrorView;
    /**
     * Only loaded for the building type, where it gives the title, the building query and the
     * returned site id.
     */
    private Site mSite;

    public static void startActivityForResultForCategory(Activity callerActivity, int requestCode) {
        callerActivity.startActivityForResult(new Intent(callerActivity, PickerListActivity.class)
                .putExtra(EXTRA_DATA_TYPE, EXTRA_TYPE_CATEGORY), requestCode);
    }

    public static void startActivityForResultForSite(Activity callerActivity, int requestCode) {
        callerActivity.startActivityForResult(new Intent(callerActivity, PickerListActivity.class)
                .putExtra(EXTRA_DATA_TYPE, EXTRA_TYPE_SITE), requestCode);
    }

    public static void startActivityForResultForAvatar(Activity callerActivity, int requestCode) {
        callerActivity.startActivityForResult(new Intent(callerActivity, PickerListActivity.class)
                .putExtra(EXTRA_DATA_TYPE, EXTRA_TYPE_AVATAR), requestCode);
    }

    /**
     * Also used by this activity itself to chain from a site pick to a building pick.
     */
    public static void startActivityForResultForBuilding(Activity callerActivity, String siteId, int requestCode) {
        callerActivity.startActivityForResult(new Intent(callerActivity, PickerListActivity.class)
                .putExtra(EXTRA_DATA_TYPE, EXTRA_TYPE_BUILDING)
                .putExtra(EXTRA_SITE_ID, siteId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_list);
        mDataType = getIntent().getStringExtra(EXTRA_DATA_TYPE);
        String title = null;
        switch (mDataType) {
            case EXTRA_TYPE_BUILDING:
                mSite = Site.findById(getIntent().getStringExtra(EXTRA_SITE_ID));
                // A building list is titled with its site's name rather than a fixed string.
                title = mSite.getName();
                break;

            case EXTRA_TYPE_CATEGORY:
                title = getString(R.string.picker_category_title);
                break;

            case EXTRA_TYPE_SITE:
                title = getString(R.string.picker_site_title);
                break;

            case EXTRA_TYPE_AVATAR:
                title = getString(R.string.picker_avatar_title);
        }
        initToolbar(title, true);
        bindViews();

        initRecycler();
        fillAdapter();
    }

    private void bindViews() {
        mErrorView = findViewById(R.id.error_view);
    }

    private void initRecycler() {
        // Avatars show in a 4-column grid; the other types use a single column.
        boolean isAvatarsPickerList = TextUtils.equals(mDataType, EXTRA_TYPE_AVATAR);
        GridLayoutManager layoutManager = new GridLayoutManager(this, isAvatarsPickerList ? 4 : 1);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        mItemAdapter = new FastItemAdapter<>();

        mItemAdapter.withSelectable(true);
        // PickerListFastItem clicks (sites, buildings, categories) go to onClicked, while an
        // AvatarFastItem returns its result at once; returning false marks the click as not
        // consumed.
        mItemAdapter.withOnClickListener((v, adapter, item, position) -> {
            if (item instanceof PickerListFastItem)
                onClicked((PickerListFastItem) item);
            else if (item instanceof AvatarFastItem) {
                AvatarFastItem spotItem = (AvatarFastItem) item;
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_DATA_AVATAR_ID, spotItem.getId())
                        .putExtra(EXTRA_DATA_AVATAR_NAME, spotItem.getContentDescription()));
                finish();
            }
            return false;
        });

        recyclerView.setAdapter(mItemAdapter);
    }

    private void fillAdapter() {
        List<IItem> items = new ArrayList<>();

        switch (mDataType) {
            case EXTRA_TYPE_BUILDING:
                List<Building> buildings = Building.findBySiteId(mSite.getId());
                for (Building building : buildings)
                    items.add(getItem(building.getName(), building.getId(), null));
                break;

            case EXTRA_TYPE_CATEGORY:
                List<SpotCategory> categories = SpotCategory.findAll();
                for (SpotCategory category : categories)
                    items.add(getItem(category.getName(), category.getId(), category.getDescription()));
                break;

            case EXTRA_TYPE_SITE:
                List<Site> sites = Site.findAll();
                for (Site site : sites)
                    items.add(getItem(site.getName(), site.getId(), null));
                break;

            case EXTRA_TYPE_AVATAR:
                // Avatars are the drawable resources whose name contains "avatar_"; reflecting
                // over the generated R.drawable fields gives each name and its int resource id.
                Field[] fields = R.drawable.class.getDeclaredFields();
                Field field;
                R.drawable drawable = new R.drawable();
                for (int i = 0; i < fields.length; i++) {
                    field = fields[i];
                    try {
                        String resourceName = field.getName();
                        if (resourceName.contains("avatar_")) {
                            int resourceId = field.getInt(drawable);
                            // Name to label, e.g. "avatar_blue_fox" becomes "blue fox".
                            String avatarName = resourceName.replace("avatar_", "")
                                    .replace(".xml","")
                                    .replace("_"," ");
                            items.add(getAvatarItem(avatarName, resourceId));
                        }
                    } catch (Exception e) {
                        Timber.e(e, "fillAdapter: Failed to get the avatar Icons");
                    }
                }
                break;
        }

        // With no data the error view is shown and the adapter is left unset.
        if (items.isEmpty())
            mErrorView.setVisibility(View.VISIBLE);
        else
            mItemAdapter.set(items);
    }

    public void onClicked(PickerListFastItem item) {
        switch (mDataType) {
            case EXTRA_TYPE_BUILDING:
                setResult(RESULT_OK, new Intent()
                        .putExtra(RESULT_EXTRA_SITE_ID, mSite.getId())
                        .putExtra(RESULT_EXTRA_BUILDING_ID, item.getId()));
                finish();
                break;

            case EXTRA_TYPE_CATEGORY:
                setResult(RESULT_OK, new Intent()
                        .putExtra(RESULT_EXTRA_CATEGORY_ID, item.getId()));
                finish();
                break;

            case EXTRA_TYPE_SITE:
                // A site with no buildings returns at once; otherwise a building picker for that
                // site opens and its result comes back through onActivityResult.
                List<Building> buildings = Building.findBySiteId(item.getId());
                if (buildings.isEmpty()) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra(RESULT_EXTRA_SITE_ID, item.getId()));
                    finish();
                } else {
                    // need to pick a building.
                    startActivityForResultForBuilding(this, item.getId(), REQUEST_CODE_BUILDING);
                }
                break;
        }
    }

    private PickerListFastItem getItem(String name, String id, String description) {
        // FastAdapter identifiers are longs, so the string id's hashCode supplies one.
        return new PickerListFastItem().withTitle(name).withId(id).withDescription(description).withIdentifier(id.hashCode());
    }

    private AvatarFastItem getAvatarItem(String name, int id) {
        // The drawable resource id is both the item id and its identifier.
        return new AvatarFastItem().withContentDescription(name).withId(id).withIdentifier(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the nested building picker is forwarded, its intent already
        // holding site and building ids; on cancel the site list stays open for another choice.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED with no ids.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
