/*
 * Lists the spots that Spot.findMySpot returns, without avatars. SpotsFragment owns the query and
 * its listener and calls refreshResults when the data or the community changes. This class
 * supplies the query, the title resource and the rendering, and builds its recycler and
 * empty-state view in onCreateView.
 */
package studio.solsanor.wasteapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import studio.solsanor.android.core.widgets.statefulview.SpotStatefulView;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.fastitem.SpotFastItem;
import studio.solsanor.wasteapp.interfaces.OnSpotFastItemClickListener;
import studio.solsanor.wasteapp.model.Spot;

public class MySpotFragment extends SpotsFragment implements OnSpotFastItemClickListener {

    private FastItemAdapter<IItem> mItemAdapter;
    private SpotStatefulView mStatefulView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_spot, container, false);

        initRecycler(rootView);

        return rootView;
    }

    /**
     * Sets up a linear list whose adapter and stateful view are kept in fields for refreshResults;
     * the empty state uses the my-spot title, subtitle and sign drawable.
     */
    private void initRecycler(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClickable(true);

        mItemAdapter = new FastItemAdapter<>();
        recyclerView.setAdapter(mItemAdapter);

        mStatefulView = rootView.findViewById(R.id.spot_stateful_view);
        mStatefulView.setDataView(recyclerView);
        mStatefulView.setEmptyTitle(getString(R.string.my_spot_empty_title));
        mStatefulView.setEmptySubtitle(getString(R.string.my_spot_empty_subtitle));
        mStatefulView.setEmptyDrawable(R.drawable.sign_text);
    }

    @Override
    public void refreshResults(boolean reloadCommunity) {
        List<IItem> items = new ArrayList<>();
        if (mSpotRealmResult == null || mSpotRealmResult.isEmpty()) {
            mStatefulView.setState(SpotStatefulView.State.EMPTY);
        } else {
            mStatefulView.setState(SpotStatefulView.State.DATA);
        }
        for (Spot spot : mSpotRealmResult) {
            items.add(new SpotFastItem()
                    .withSpot(spot)
                    .withOnClickListener(this)
                    .withShowAvatar(false)
                    .withSearchStringTreated(null)
                    .withIdentifier(spot.getId().hashCode())
            );
        }
        mItemAdapter.set(items);
    }

    @Override
    public RealmResults<Spot> getRealmResult() {
        // Passes null as the second argument to Spot.findMySpot; SpotsFragment runs this again on
        // every reload.
        return Spot.findMySpot(getContext(), null);
    }

    @Override
    public void onClick(@NonNull String spotId) {
        SpotChatActivity.startActivity(getContext(), spotId);
    }

    @Override
    public int getTitleResId() {
        // SpotsFragment.reloadCommunity uses this to set the action bar title.
        return R.string.my_spots_title;
    }
}
