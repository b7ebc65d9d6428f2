/*
 * Base screen for one spot. ensureSpot reads the spot id from the intent extra and loads the spot,
 * closed spots included. It then marks that id as the app's current spot and attaches Realm change
 * listeners, so later edits to the spot or to its favorite record rebuild the options menu. The
 * menu is chosen by the spot's closed state, owner and favorite status, and its actions open
 * dialogs or call Parse-backed managers behind a loading indicator. Subclasses must call
 * ensureSpot before using mSpot, and onDestroy detaches the listeners and clears the current spot
 * id.
 */
package studio.solsanor.wasteapp.activity;

import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseException;
import com.parse.SaveCallback;

import io.realm.RealmObject;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.SpotApp;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserFavorite;
import studio.solsanor.wasteapp.parse.ParseChatManager;

public abstract class SpotDetailActivity extends BaseActivity {

    public static final String EXTRA_SPOT_ID = "Extra.Spot.Id";

    protected Spot mSpot;
    protected SpotUserFavorite mFavorite;

    /**
     * Called from the spot's change listener. Subclasses override it to redraw their views and
     * must call super so the menu, which depends on is_closed, is rebuilt too.
     */
    void refreshSpot() {
        // When the spot changes, the menu can also change (when spot is closed)
        invalidateOptionsMenu();
    }

    /**
     * On false, mSpot is null and the error layout is already shown, so callers must stop their
     * setup at once.
     */
    protected boolean ensureSpot() {
        String spotId = getIntent().getStringExtra(EXTRA_SPOT_ID);
        mSpot = Spot.findByIdClosedIncluded(spotId);
        if (mSpot == null) {
            showErrorScreen();
            return false;
        }
        // Cleared again in onDestroy, so it names a spot only while this screen exists.
        SpotApp.Companion.setCurrentSpotId(mSpot.getId());

        // Spot may change (is_closed), so we add a listener
        RealmObject.addChangeListener(mSpot, spot -> {
            // Keep the field pointing at the object the listener delivers, so later reads see the
            // updated spot.
            mSpot = spot;
            refreshSpot();
        });

        getFavorite();

        return true;
    }

    /**
     * Listeners on the old record are dropped before the lookup is repeated, so calling this after
     * each favorite toggle never stacks listeners on stale objects. The menu is invalidated even
     * when no record exists, so the favorite items always follow the latest lookup.
     */
    protected void getFavorite() {
        if (mFavorite != null) {
            RealmObject.removeAllChangeListeners(mFavorite);
            mFavorite = null;
        }
        mFavorite = SpotUserFavorite.findBySpotId(mSpot.getId());

        if (mFavorite != null) {
            RealmObject.addChangeListener(mFavorite, realmObject -> invalidateOptionsMenu());
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // mSpot stays null when ensureSpot failed, so both listener removals are guarded.
        if (mSpot != null) {
            RealmObject.removeAllChangeListeners(mSpot);
        }
        if (mFavorite != null) {
            RealmObject.removeAllChangeListeners(mFavorite);
        }
        SpotApp.Companion.setCurrentSpotId(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no spot the menu stays empty, but true is still returned.
        if (mSpot != null) {
            if (mSpot.isClosed()) {
                getMenuInflater().inflate(R.menu.closed_spot_detail, menu);
            } else {
                getMenuInflater().inflate(R.menu.spot_detail, menu);
                if (!mSpot.isMySpot()) {
                    MenuItem closeItem = menu.findItem(R.id.menu_close);
                    closeItem.setVisible(false);
                }

                // Exactly one of set and unset favorite is visible, decided by isSpotFavorite
                // rather than by mFavorite.
                if (!SpotUserFavorite.isSpotFavorite(mSpot)) {
                    menu.findItem(R.id.menu_set_favorite).setVisible(true);
                    menu.findItem(R.id.menu_unset_favorite).setVisible(false);
                } else {
                    menu.findItem(R.id.menu_set_favorite).setVisible(false);
                    menu.findItem(R.id.menu_unset_favorite).setVisible(true);
                }
            }
        }
        return true;
    }

    /**
     * Nothing is sent until the user confirms. Success only shows a toast, and any local change to
     * the spot comes through the change listener.
     */
    protected void closeSpot() {
        new MaterialDialog.Builder(this)
                .title(R.string.common_beware)
                .content(R.string.spot_detail_close_dialog_content)
                .positiveText(R.string.spot_detail_close_dialog_close)
                .negativeText(R.string.common_actions_cancel)
                .onPositive((dialog, which) -> {
                    showLoading(true);
                    ParseChatManager.closeSpot(mSpot.getId(), (object, e) -> {
                        showLoading(false);
                        if (e != null) {
                            showError(e);
                        } else {
                            Toast.makeText(SpotDetailActivity.this, getString(R.string.spot_detail_spot_successfully_closed), Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_report_abuse:
                new MaterialDialog.Builder(this)
                        .title(R.string.spot_detail_menu_report_abuse)
                        .negativeText(R.string.common_actions_cancel)
                        .positiveText(R.string.spot_detail_report_abuse_dialog_send)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.spot_detail_chat_input_placeholder, 0, false, (dialog, input) -> {
                            // Do nothing
                        })
                        .onPositive((dialog, which) -> {
                            // The typed text is read only when send is pressed; the input callback
                            // above deliberately ignores it.
                            if (dialog.getInputEditText() != null) {
                                showLoading(true);
                                ParseChatManager.reportAbuse(mSpot.getId(), dialog.getInputEditText().getText().toString(), (object, e) -> {
                                    showLoading(false);
                                    if (e != null) {
                                        showError(e);
                                    }
                                });
                            }
                        }).show();
                return true;
            case R.id.menu_close:
                closeSpot();
                return true;
            case R.id.menu_unset_favorite:
                setAsFavorite(false);
                return true;
            case R.id.menu_set_favorite:
                setAsFavorite(true);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On success, getFavorite reloads mFavorite and re-attaches its listener. On failure, the
     * error is shown and the menu keeps its previous state.
     */
    private void setAsFavorite(boolean favorite) {
        showLoading(true);
        SpotUserFavorite.setAsFavorite(this, mSpot, favorite, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                showLoading(false);
                if (e != null) {
                    showError(e);
                } else {
                    getFavorite();
                }
            }
        });
    }

    protected void showErrorScreen() {
        // The theme is set before setContentView so that the error layout inflates with it.
        setTheme(R.style.Theme);
        setContentView(R.layout.activity_error);
        initToolbar(R.string.common_error_title, true);
    }
}
