/*
 * Lists spots matching a typed query in a recycler view and keeps that query across activity
 * recreation. onCreate reads any saved query and loads the matching spots, or all spots when there
 * is none. bindViews and initViews then build the adapter and call fillAdapter. Each text change
 * in the toolbar SearchView replaces mSpotList and refills the adapter, and a message view takes
 * the list's place when nothing matches. Tapping an item opens that spot's chat screen.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.fastitem.SpotFastItem;
import studio.solsanor.wasteapp.interfaces.OnSpotFastItemClickListener;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.utils.StringUtils;

public class SearchActivity extends BaseActivity implements
        SearchView.OnQueryTextListener, OnSpotFastItemClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores mSearchString and onCreate reads it back.
     */
    private static final String SAVED_INSTANCE_SEARCH_STRING = "Saved.Instance.Search.String";

    /**
     * Latest query exactly as typed; null until the user types or a saved state supplies one.
     */
    private String mSearchString;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private FastItemAdapter<IItem> mItemAdapter;
    /**
     * Spots currently shown; replaced on each query change and read by fillAdapter.
     */
    private List<Spot> mSpotList;

    public static void startActivity(final Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // On a first launch the bundle is null, so mSearchString stays null and all spots are
        // loaded below.
        if (savedInstanceState != null) {
            mSearchString = savedInstanceState.getString(SAVED_INSTANCE_SEARCH_STRING);
        }

        if (mSearchString != null) {
            mSpotList = Spot.findFor(this, mSearchString);
        } else {
            mSpotList = Spot.findAll(this);
        }

        initToolbar("", true);

        bindViews();

        initViews();
    }

    private void bindViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
    }

    private void initViews() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        // Init recycler view.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setClickable(true);
        // Init fast item adapter.
        mItemAdapter = new FastItemAdapter<>();
        // Set adapter to recycler view.
        mRecyclerView.setAdapter(mItemAdapter);
        // Setup hide soft keyboard event.
        setSoftKeyboardCloseWhenScroll(mRecyclerView);

        // mSpotList was already loaded in onCreate, so results appear before the user types
        // anything.
        fillAdapter(mSearchString);
    }

    /**
     * Rebuilds the whole adapter content from mSpotList; searchString does no filtering here and
     * is only handed to each item.
     */
    private void fillAdapter(String searchString) {
        if (mSpotList != null && !mSpotList.isEmpty()) {
            List<IItem> list = new ArrayList<>();
            for (Spot spot : mSpotList) {
                // Each item's identifier is derived from the hash code of its spot id.
                list.add(new SpotFastItem()
                        .withSpot(spot)
                        .withOnClickListener(this)
                        .withSearchStringTreated(searchString)
                        .withIdentifier(spot.getId().hashCode())
                );
            }
            mItemAdapter.set(list);
            hideEmptyView();
        } else {
            // The message uses mSearchString, the raw typed text, not the normalized argument.
            showEmptyView(mSearchString);
            mItemAdapter.clear();
        }
    }

    private void showEmptyView(final String searchString) {
        // A null or empty query shows the generic empty text; otherwise the query is formatted
        // into the message, so typing "abc" with no match shows the no-spot-found text containing
        // "abc".
        if (!TextUtils.isEmpty(searchString)) {
            mEmptyView.setText(getString(R.string.search_spot_no_spot_found_for, searchString));
        } else {
            mEmptyView.setText(R.string.search_spot_empty);
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Links the view to this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(this);
        // Puts a restored query back into the field; false means it is not submitted again.
        if (!TextUtils.isEmpty(mSearchString)) {
            searchView.setQuery(mSearchString, false);
        }
        // Open the search field automatically
        searchView.setIconified(false);
        return true;
    }

    @Override
    public void onClick(String spotId) {
        SpotChatActivity.startActivity(this, spotId);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results already
        // update on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchString) {
        // The raw text is kept for saving and for the empty message, while the lookup below uses
        // the normalized form.
        mSearchString = searchString;

        if (searchString != null) {
            searchString = StringUtils.stringForSearch(searchString);
            mSpotList = Spot.findFor(this, searchString);
            fillAdapter(searchString);
        } else {
            mSpotList = Spot.findAll(this);
            fillAdapter(null);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the query survives recreation and onCreate can reload the same
        // results.
        outState.putString(SAVED_INSTANCE_SEARCH_STRING, mSearchString);
        super.onSaveInstanceState(outState);
    }
}
