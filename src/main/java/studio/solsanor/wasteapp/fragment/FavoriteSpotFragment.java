/*
 * Lists the spots the user has marked as favorites, using two chained Realm queries. The favorites
 * result, queried in onCreate, drives refreshSpotObjects, which collects the favorites' spot ids
 * and queries the matching spots. Changes to that spot result then drive refreshResults, which
 * rebuilds the adapter items. A local broadcast on community change re-queries the favorites and
 * rebuilds the chain, and removeAllListeners, run from onDestroy, detaches both Realm listeners
 * and the receiver.
 */
package studio.solsanor.wasteapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import studio.solsanor.android.core.widgets.statefulview.SpotStatefulView;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.fastitem.SpotFastItem;
import studio.solsanor.wasteapp.interfaces.OnSpotFastItemClickListener;
import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserFavorite;
import studio.solsanor.wasteapp.realm.ListenerRemovable;

public class FavoriteSpotFragment extends BaseFragment implements OnSpotFastItemClickListener, ListenerRemovable {

    private FastItemAdapter<IItem> mItemAdapter;
    private RecyclerView mRecyclerView;
    private SpotStatefulView mStatefulView;
    /**
     * Favorites result whose change listener restarts the chain; it is replaced whenever the
     * community-changed broadcast arrives.
     */
    protected RealmResults<SpotUserFavorite> mSpotUserFavoriteRealmResult;
    /**
     * Spots matching the current favorite ids. It is null while there are no favorites and is
     * re-queried each time refreshSpotObjects runs with a non-empty favorites result.
     */
    private RealmResults<Spot> mSpotRealmResult;


    private BroadcastReceiver dataChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each broadcast the list is first redrawn from the current spot result, and then
            // the favorites and the spot query built from them are queried again.
            if (context != null) {
                refreshResults();
                // The listener moves to the new community's favorites, so the list keeps following them.
                mSpotUserFavoriteRealmResult.removeAllChangeListeners();
                mSpotUserFavoriteRealmResult = getRealmResult(context);
                mSpotUserFavoriteRealmResult.addChangeListener(element -> refreshSpotObjects());
                refreshSpotObjects();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpotUserFavoriteRealmResult = getRealmResult(getContext());
        mSpotUserFavoriteRealmResult.addChangeListener(new RealmChangeListener<RealmResults<SpotUserFavorite>>() {
            @Override
            public void onChange(RealmResults<SpotUserFavorite> element) {
                refreshSpotObjects();
            }
        });
        // The receiver is registered once per fragment instance and unregistered in
        // removeAllListeners.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataChangedListener, new IntentFilter("notification.current.community.changed"));
    }

    /**
     * Maps favorites to spot ids. For example, three favorites give a three-element id array for
     * Spot.findAllByIds. With no favorites, the spot query is dropped and the empty state is
     * shown; nothing runs while the fragment has no context.
     */
    private void refreshSpotObjects() {
        if (getContext() != null) {
            if (mSpotUserFavoriteRealmResult != null && !mSpotUserFavoriteRealmResult.isEmpty()) {
                String[] userId = new String[mSpotUserFavoriteRealmResult.size()];
                for (int i = 0; i < mSpotUserFavoriteRealmResult.size(); i++) {
                    userId[i] = mSpotUserFavoriteRealmResult.get(i).getSpotId();
                }
                // The old spot result's listener is removed before the result is replaced;
                // otherwise the discarded query would keep calling refreshResults.
                if (mSpotRealmResult != null) {
                    mSpotRealmResult.removeAllChangeListeners();
                }
                mSpotRealmResult = Spot.findAllByIds(getContext(), userId);
                mSpotRealmResult.addChangeListener(element -> refreshResults());
                refreshResults();
            } else {
                if (mSpotRealmResult != null) {
                    mSpotRealmResult.removeAllChangeListeners();
                    mSpotRealmResult = null;
                }
                screenIsEmpty();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_spot, container, false);

        initRecycler(rootView);
        // This runs after initRecycler because refreshResults writes to the adapter and stateful
        // view that initRecycler creates.
        refreshSpotObjects();
        return rootView;
    }

    private void initRecycler(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setClickable(true);

        mItemAdapter = new FastItemAdapter<>();
        mRecyclerView.setAdapter(mItemAdapter);

        mStatefulView = rootView.findViewById(R.id.spot_stateful_view);
        mStatefulView.setDataView(mRecyclerView);
        mStatefulView.setEmptyTitle(getString(R.string.favorite_spot_empty_title));
        mStatefulView.setEmptySubtitle(getString(R.string.favorite_spot_empty_subtitle));
        mStatefulView.setEmptyDrawable(R.drawable.sign_text);
    }

    private void screenIsEmpty() {
        if (mStatefulView != null) {
            mStatefulView.setState(SpotStatefulView.State.EMPTY);
        }
    }

    /**
     * Builds one SpotFastItem per spot, with the avatar shown and a null search string, and
     * replaces the whole adapter contents with them. A null or empty spot result shows the empty
     * state instead.
     */
    public void refreshResults() {
        if (mSpotRealmResult != null && !mSpotRealmResult.isEmpty()) {
            List<IItem> items = new ArrayList<>();
            for (Spot spot : mSpotRealmResult) {
                items.add(new SpotFastItem()
                        .withSpot(spot)
                        .withOnClickListener(this)
                        .withShowAvatar(true)
                        .withSearchStringTreated(null)
                        .withIdentifier(spot.getId().hashCode())
                );
            }
            mItemAdapter.set(items);
            mStatefulView.setState(SpotStatefulView.State.DATA);
        } else {
            screenIsEmpty();
        }
    }

    private void refreshTitle() {
        if (getContext() != null) {
            setTitle(R.string.favorite_spots_title);
            // The title is fixed, and the subtitle shows the name of the current community.
            setSubTitle(CurrentCommunityManager.INSTANCE.getCurrentCommunityName(getContext()));
        }
    }

    private RealmResults<SpotUserFavorite> getRealmResult(Context context) {
        return SpotUserFavorite.findAll(context);
    }

    @Override
    public void onClick(String spotId) {
        SpotChatActivity.startActivity(getContext(), spotId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws the list from the current spot result and then resets the title and
        // community subtitle.
        refreshResults();
        refreshTitle();
    }

    @Override
    public void onDestroy() {
        removeAllListeners();
        super.onDestroy();
    }

    @Override
    public void removeAllListeners() {
        // Each result is null-checked because the spot result stays null while there are no
        // favorites.
        if (mSpotUserFavoriteRealmResult != null) {
            mSpotUserFavoriteRealmResult.removeAllChangeListeners();
        }
        if (mSpotRealmResult != null) {
            mSpotRealmResult.removeAllChangeListeners();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangedListener);
    }
}
