/*
 * Base for spot lists backed by a single Realm query. reloadCommunity re-runs the subclass's
 * getRealmResult, attaches a listener that calls refreshResults(false) on each data change, and
 * sets the title and the community subtitle. It runs in onCreate and on every resume. It also runs
 * when the community-changed local broadcast arrives while a Parse user is logged in, followed in
 * that case by refreshResults(true). onDestroy detaches the query listener and the receiver.
 */
package studio.solsanor.wasteapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseUser;

import io.realm.RealmResults;

import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.realm.ListenerRemovable;

public abstract class SpotsFragment extends BaseFragment implements ListenerRemovable {

    protected RealmResults<Spot> mSpotRealmResult;

    public BroadcastReceiver dataChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored when no Parse user is logged in, so the query is not re-run
            // in that case.
            if (context != null && ParseUser.getCurrentUser() != null) {
                reloadCommunity();
                refreshResults(true);
            }
        }
    };

    @Override
    public void removeAllListeners() {
        mSpotRealmResult.removeAllChangeListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadCommunity();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataChangedListener, new IntentFilter("notification.current.community.changed"));
    }

    private void reloadCommunity() {
        if (getContext() != null) {
            // The query is re-run so the result follows the currently selected community; the
            // replaced result stops calling back.
            if (mSpotRealmResult != null) {
                mSpotRealmResult.removeAllChangeListeners();
            }
            mSpotRealmResult = getRealmResult();

            mSpotRealmResult.addChangeListener(element -> refreshResults(false));
            setTitle(getTitleResId());
            setSubTitle(CurrentCommunityManager.INSTANCE.getCurrentCommunityName(getContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is redrawn from the existing result before the query is re-run; the new
        // result's listener handles later changes.
        refreshResults(false);
        reloadCommunity();
    }

    @Override
    public void onDestroy() {
        if (mSpotRealmResult != null) {
            mSpotRealmResult.removeAllChangeListeners();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangedListener);
        super.onDestroy();
    }

    abstract public int getTitleResId();

    abstract public RealmResults<Spot> getRealmResult();

    abstract public void refreshResults(boolean reloadCommunity);
}
