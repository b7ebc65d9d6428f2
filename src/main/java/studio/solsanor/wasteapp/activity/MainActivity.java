package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsanor.lbrecyclerview.fastitem.LBSimpleItem;
import com.solsanor.lbsynchronization.lbConnectivityManager.LBConnectivityManager;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.parse.ParseUser;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.custom.LBAccountHeaderBuilder;
import studio.solsanor.wasteapp.custom.LBProfileDrawerItem;
import studio.solsanor.wasteapp.fastitem.SpotTypeItem;
import studio.solsanor.wasteapp.fragment.AboutFragment;
import studio.solsanor.wasteapp.fragment.BaseFragment;
import studio.solsanor.wasteapp.fragment.FavoriteSpotFragment;
import studio.solsanor.wasteapp.fragment.MySpotFragment;
import studio.solsanor.wasteapp.fragment.NewsFragment;
import studio.solsanor.wasteapp.fragment.map.SpotMapFragment;
import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.manager.MapFilterManager;
import studio.solsanor.wasteapp.model.Community;
import studio.solsanor.wasteapp.model.CurrentParseUserManager;
import studio.solsanor.wasteapp.model.News;
import studio.solsanor.wasteapp.model.SpotType;
import studio.solsanor.wasteapp.model.SpotUserConversationStatus;
import studio.solsanor.wasteapp.model.UserPublic;
import studio.solsanor.wasteapp.parse.ParseUserConnectionManager;
import studio.solsanor.wasteapp.realm.ListenerRemovable;
import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.ui.NotEmptyTextInputLayout;
import studio.solsanor.wasteapp.utils.EmailIntentBuilder;
import studio.solsanor.wasteapp.utils.ImageUtils;

import timber.log.Timber;

/**
 * Main screen holding the navigation drawer, the community header, the spot-type bottom sheet and
 * the floating button. onCreate skips its setup when the user has no community, so
 * onSaveInstanceState, onPause and onDestroy repeat that same check before touching any field.
 */
public class MainActivity extends BaseActivity implements TextWatcher, View.OnClickListener, Drawer.OnDrawerItemClickListener, OnCheckedChangeListener {
    private static final String SAVE_INSTANCE_SELECTED_ITEM = "save.instance.booking.configuration";
    /**
     * Drawer identifiers. onItemClick compares against these values, and the selected one is saved
     * and restored through saved state. Community profiles use the hashCode of their id as their
     * identifier and share the same identifier space.
     */
    private static final long DRAWER_ID_SPOT = 1;
    private static final long DRAWER_ID_NOTIFICATION = 2;
    private static final long DRAWER_ID_CHANGE_PASSWORD = 3;
    private static final long DRAWER_ID_ABOUT = 4;
    private static final long DRAWER_ID_CONTACT = 5;
    private static final long DRAWER_ID_TERM = 6;
    private static final long DRAWER_ID_LOGOUT = 7;
    private static final long DRAWER_ID_MY_SPOT = 11;
    private static final long DRAWER_ID_FAVORITES = 12;
    private static final long DRAWER_ID_SHARE = 13;
    private static final long DRAWER_ID_NEWS = 14;
    private static final String FRAGMENT_TAG_SPOT_MAP = "Fragment.Tag.Spot";
    private static final String FRAGMENT_TAG_ABOUT = "Fragment.Tag.About";
    private static final String FRAGMENT_TAG_MY_SPOT = "Fragment.Tag.MySpot";
    private static final String FRAGMENT_TAG_MY_FAVORITE = "Fragment.Tag.Favorite";
    private static final String FRAGMENT_TAG_NEWS = "Fragment.Tag.News";
    private Drawer mDrawer;
    private AccountHeader mAccountHeader;
    private BaseFragment mActiveFragment;
    private FragmentManager mFragmentManager;
    private MaterialDialog mChangePasswordDialog;
    private NotEmptyTextInputLayout mCurrentPasswordLayout;
    private NotEmptyTextInputLayout mNewPasswordLayout;
    private RealmResults<SpotUserConversationStatus> mConversationStatuses;
    private RealmResults<News> mNewsRealmResults;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FloatingActionButton mFloatingActionButton;
    private FastItemAdapter<IItem> mAdapter;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    private BroadcastReceiver mUserChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                reloadCommunities();
            }
        }
    };

    private BroadcastReceiver mCommunityChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                reloadCommunities();
                refreshMessageBadges();
                refreshNewsBadges();
            }
        }
    };

    private BroadcastReceiver mNewsReadChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                refreshNewsBadges();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no community the main layout is never inflated. Every field stays null, and the
        // lifecycle methods below rely on the same check to avoid touching them.
        if (CurrentParseUserManager.INSTANCE.getCommunityList().isEmpty()) {
            NoCommunityActivityKt.startNoCommunityActivity(this);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            initToolbar(R.string.app_name, false);
            initPasswordDialog();
            // The bottom sheet, floating button and fragment manager must exist before
            // setSelection below, because onItemClick uses all three.
            initBottomSheetAndFloatingButton();
            mFragmentManager = getSupportFragmentManager();
            // The drawer must exist before the Realm listeners below, which update its badges and
            // header.
            initDrawer();

            if (savedInstanceState == null) {
                // Selecting an item runs onItemClick, which attaches the matching fragment. A
                // fresh start opens the map, and a restore reopens the saved item.
                mDrawer.setSelection(DRAWER_ID_SPOT);
            } else {
                mDrawer.setSelection(savedInstanceState.getLong(SAVE_INSTANCE_SELECTED_ITEM));
            }

            mConversationStatuses = SpotUserConversationStatus.findAllSorted();
            // The change listeners hold live Realm results, so they must be removed in onDestroy.
            mConversationStatuses.addChangeListener((spotUserConversationStatuses, changeSet) -> {
                refreshMessageBadges();
                reloadCommunities();
            });

            mNewsRealmResults = News.Companion.findAll(this);
            mNewsRealmResults.addChangeListener((news, changeSet) -> {
                refreshNewsBadges();
                reloadCommunities();
            });


            mAdapter = new FastItemAdapter<>();
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);

            refreshSpotType();

            LocalBroadcastManager.getInstance(this).registerReceiver(mUserChangedListener, new IntentFilter("notification.user.changed"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mCommunityChangedListener, new IntentFilter("notification.current.community.changed"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mNewsReadChangedListener, new IntentFilter("newsRead"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mDrawer exists only when onCreate took the main branch.
        if (!CurrentParseUserManager.INSTANCE.getCommunityList().isEmpty()) {
            outState.putLong(SAVE_INSTANCE_SELECTED_ITEM, mDrawer.getCurrentSelection());
        }
    }

    /**
     * Rebuilds the bottom-sheet list for the current community's spot types. It runs again after
     * every community switch.
     */
    private void refreshSpotType() {
        List<IItem> iItems = new ArrayList<>();
        // The first row is a plain label with no click listener. Only the spot-type rows below it
        // open the camera.
        LBSimpleItem simpleItem = new LBSimpleItem();
        simpleItem.setLabel(getString(R.string.spot_new_spot));
        iItems.add(simpleItem);

        for (SpotType type : SpotType.findAll(this)) {
            // Color.parseColor throws IllegalArgumentException on a color string it cannot read,
            // which aborts the whole refresh.
            SpotTypeItem spotTypeItem = new SpotTypeItem().withColor(Color.parseColor(type.getColor())).withLabel(type.getName()).withOnClickListener((view) -> {
                CameraDrawActivity.startActivityForSpot(this, type.getId());
            });
            iItems.add(spotTypeItem);
        }
        // set replaces the whole list, so repeated calls do not stack rows.
        mAdapter.set(iItems);
    }

    /**
     * With no current community, each badge is given a null text.
     */
    private void refreshMessageBadges() {
        Community community = CurrentCommunityManager.INSTANCE.getCurrentCommunity(this);
        mDrawer.updateBadge(DRAWER_ID_SPOT, new StringHolder(community != null ? community.getUnreadMessageBadge() : null));
        mDrawer.updateBadge(DRAWER_ID_MY_SPOT, new StringHolder(community != null ? community.getUnreadMyMessageBadge() : null));
        mDrawer.updateBadge(DRAWER_ID_FAVORITES, new StringHolder(community != null ? community.getUnreadFavoriteBadge() : null));
    }

    private void refreshNewsBadges() {
        Community community = CurrentCommunityManager.INSTANCE.getCurrentCommunity(this);
        mDrawer.updateBadge(DRAWER_ID_NEWS, new StringHolder(community != null ? community.getUnreadNewsBadge(this) : null));
    }

    /**
     * Built once in onCreate and reused on every "change password" click. The dismiss listener
     * empties both fields so that nothing carries over to the next opening.
     */
    private void initPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        mCurrentPasswordLayout = (NotEmptyTextInputLayout) view.findViewById(R.id.textInputLayout_change_current_password);
        mNewPasswordLayout = (NotEmptyTextInputLayout) view.findViewById(R.id.textInputLayout_change_new_password);

        mCurrentPasswordLayout.initTextWatcher();
        mCurrentPasswordLayout.getEditText().addTextChangedListener(this);
        mNewPasswordLayout.initTextWatcher();
        mNewPasswordLayout.getEditText().addTextChangedListener(this);

        mChangePasswordDialog = new MaterialDialog.Builder(this).customView(view, true).positiveText(R.string.change_password_dialog_change).negativeText(R
                .string.common_actions_cancel).cancelable(false).onPositive((dialog, which) -> {
            // If either layout reports invalid, the click does nothing and no request is sent.
            if (mCurrentPasswordLayout.isValid() && mNewPasswordLayout.isValid()) {
                String currentPassword = mCurrentPasswordLayout.getEditText().getText().toString();
                String newPassword = mNewPasswordLayout.getEditText().getText().toString();
                // Re-authenticate with the current password before changing it
                ParseUser.logInInBackground(ParseUser.getCurrentUser().getUsername(), currentPassword, (user, e) -> {
                    if (user != null) {
                        user.setPassword(newPassword);
                        user.saveInBackground(e2 -> {
                            // The dialog is dismissed only once the save has a result, whether
                            // success or failure. A wrong current password leaves it open.
                            dialog.dismiss();
                            if (e2 == null) {
                                showError(R.string.change_password_success);
                            } else {
                                showError(R.string.change_password_error);
                            }
                        });
                    } else {
                        showError(R.string.change_password_wrong_password);
                    }
                });
            }
        }).dismissListener(dialog -> {
            mNewPasswordLayout.getEditText().getText().clear();
            mCurrentPasswordLayout.getEditText().getText().clear();
        }).build();

        // The positive button starts disabled. onTextChanged enables it only while both fields are
        // non-empty.
        mChangePasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
    }

    private void initBottomSheetAndFloatingButton() {
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        mFloatingActionButton.setOnClickListener(this);
        setViewForSnackbar(mFloatingActionButton);
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded). For
                // example, 0 gives -45 degrees, 0.5 gives -22.5, and -1 gives -90. At exactly 1
                // the last rotation set is kept.
                if (slideOffset < 1) {
                    mFloatingActionButton.setRotation(-45 * (1 - slideOffset));
                }
            }
        });
    }

    /**
     * Builds the account header and picks the remote profile picture when one exists. Otherwise it
     * falls back to the default avatar drawable.
     */
    private AccountHeader initHeader() {
        UserPublic userPublic = UserPublic.getMyPublic();
        LBAccountHeaderBuilder builder = new LBAccountHeaderBuilder();


        if (userPublic != null && userPublic.getProfilePictureUrl() != null) {
            builder.withIconProfile(userPublic.getProfilePictureUrl());
        } else {
            builder.withIconProfile(R.drawable.user_default_avatar);
        }

        // Create the AccountHeader
        builder.withActivity(this).withHeaderBackground(R.drawable.drawer_header_background).withProfileImagesClickable(false).withAccountHeader(R.layout
                .lb_material_drawer_header).withProfileImagesVisible(false).withOnlyMainProfileImageVisible(true).withSelectionListEnabledForSingleProfile(true)
                .withSelectionListEnabled(true).withSelectionSecondLineShown(false);

        return builder.build();
    }

    /**
     * Rebuilds every community profile in the header from the stored communities. It is called
     * from onCreate, the broadcast receivers and both Realm listeners, so it must be cheap and
     * repeatable. mAccountHeader must already be built.
     */
    public void reloadCommunities() {
        List<Community> communityList = Community.Companion.findAll();
        List<String> parseUserCommunities = CurrentParseUserManager.INSTANCE.getCommunityList();
        mAccountHeader.clear();
        LBProfileDrawerItem mCurrentlySelectedCommunity = null;
        for (Community community : communityList) {
            LBProfileDrawerItem drawerItem = new LBProfileDrawerItem().withName(community.getName()).withOnDrawerItemClickListener(this).setIdCommunity
                    (community.getId()).withIdentifier(community.getId().hashCode());
            // Stored communities the user does not belong to are shown locked. Their click
            // listener is replaced by the locked-community dialog, overriding the one set just
            // above.
            if (!parseUserCommunities.contains(community.getId())) {
                drawerItem.withSelectable(false).setLocked(true);

                // A locked community can still be the current one. It is made selectable so
                // setActiveProfile can mark it, then made non-selectable again below.
                if (TextUtils.equals(CurrentCommunityManager.INSTANCE.getCurrentCommunityId(this), community.getId())) {
                    drawerItem.withSelectable(true);
                    mCurrentlySelectedCommunity = drawerItem;
                }
                drawerItem.withOnDrawerItemClickListener(mLockedCommunityListener);
            } else if ((community.getUnreadMessageCount() > 0 || community.getUnreadNewsCount(this) > 0) && !TextUtils.equals(community.getId(), CurrentCommunityManager
                    .INSTANCE.getCurrentCommunityId(this))) {
                drawerItem.withEmail(getString(R.string.notification_unread_text));
            }
            mAccountHeader.addProfiles(drawerItem);
        }
        // Uses the same hashCode rule as the identifiers assigned above.
        mAccountHeader.setActiveProfile(CurrentCommunityManager.INSTANCE.getCurrentCommunityId(this).hashCode());
        if (mCurrentlySelectedCommunity != null) {
            mCurrentlySelectedCommunity.withSelectable(false);
        }
    }

    private void initDrawer() {
        // Routes every drawer image, including the profile icon given as a URL, through Glide.
        // cancel clears the pending load when the view is recycled.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                ImageUtils.glideProfilePicture(imageView, uri.toString());
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }
        });

        // Create the drawer item
        DividerDrawerItem dividerDrawerItem = new DividerDrawerItem();
        Community currentCommunity = CurrentCommunityManager.INSTANCE.getCurrentCommunity(this);
        PrimaryDrawerItem spotDrawerItem = new PrimaryDrawerItem().withIdentifier(DRAWER_ID_SPOT).withName(R.string.spot_map_title).withIcon(R.drawable.map)
                .withIconTintingEnabled(true).withOnDrawerItemClickListener(this);
        // These badge values are only the initial ones. refreshMessageBadges and refreshNewsBadges
        // update them later by identifier.
        spotDrawerItem.withBadge(currentCommunity != null ? currentCommunity.getUnreadMessageBadge() : null).withBadgeStyle(new BadgeStyle().withTextColor(Color
                .WHITE).withColorRes(android.R.color
                .holo_red_dark));
        PrimaryDrawerItem mySpotDrawerItem = new PrimaryDrawerItem().withIdentifier(DRAWER_ID_MY_SPOT).withName(R.string.my_spots_title).withIcon(R
                .drawable.inbox).withIconTintingEnabled(true).withOnDrawerItemClickListener(this);
        mySpotDrawerItem.withBadge(currentCommunity != null ? currentCommunity.getUnreadMyMessageBadge() : null).withBadgeStyle(new BadgeStyle().withTextColor
                (Color.WHITE).withColorRes(android
                .R.color.holo_red_dark));
        PrimaryDrawerItem favoriteSpotsDrawerItem = new PrimaryDrawerItem().withIdentifier(DRAWER_ID_FAVORITES).withName(R.string
                .favorite_spots_title).withIcon(R.drawable.heart).withIconTintingEnabled(true).withOnDrawerItemClickListener(this);
        favoriteSpotsDrawerItem.withBadge(currentCommunity != null ? currentCommunity.getUnreadFavoriteBadge() : null).withBadgeStyle(new BadgeStyle()
                .withTextColor(Color.WHITE)
                .withColorRes(android.R.color.holo_red_dark));

        PrimaryDrawerItem newsDrawerItem = new PrimaryDrawerItem().withIdentifier(DRAWER_ID_NEWS).withName(R.string
                .news_title).withIcon(R.drawable.ic_newspaper).withIconTintingEnabled(true).withOnDrawerItemClickListener(this);
        newsDrawerItem.withBadge(currentCommunity != null ? currentCommunity.getUnreadNewsBadge(this) : null).withBadgeStyle(new BadgeStyle()
                .withTextColor(Color.WHITE)
                .withColorRes(android.R.color.holo_red_dark));
        // The switch reads the same preference key that onCheckedChanged writes, and defaults to
        // enabled when the key is absent.
        SwitchDrawerItem notificationSwitchDrawerItem = new SwitchDrawerItem().withIdentifier(DRAWER_ID_NOTIFICATION).withName(R.string
                .notifications_title).withSelectable(false).withChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "Prefs.Key.Notification.Enabled", true)).withOnCheckedChangeListener(this);
        PrimaryDrawerItem changePasswordDrawerItem = new PrimaryDrawerItem().withIdentifier(DRAWER_ID_CHANGE_PASSWORD).withName(R.string
                .change_password_title).withSelectable(false).withOnDrawerItemClickListener(this);
        SecondaryDrawerItem aboutDrawerItem = new SecondaryDrawerItem().withIdentifier(DRAWER_ID_ABOUT).withName(getString(R.string.about_title,
                getString(R.string.app_name))).withOnDrawerItemClickListener(this);
        SecondaryDrawerItem shareDrawerItem = new SecondaryDrawerItem().withIdentifier(DRAWER_ID_SHARE).withName(R.string.share_spots_title)
                .withOnDrawerItemClickListener(this);
        SecondaryDrawerItem contactDrawerItem = new SecondaryDrawerItem().withIdentifier(DRAWER_ID_CONTACT).withName(R.string.contact_title).withSelectable
                (false).withOnDrawerItemClickListener(this);
        SecondaryDrawerItem privacyDrawerItem = new SecondaryDrawerItem().withIdentifier(DRAWER_ID_TERM).withName(R.string.privacy_policy_title)
                .withSelectable(false).withOnDrawerItemClickListener(this);
        SecondaryDrawerItem logoutDrawerItem = new SecondaryDrawerItem().withIdentifier(DRAWER_ID_LOGOUT).withName(R.string.logout_title).withSelectable(false)
                .withOnDrawerItemClickListener(this);
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.drawer_footer, null);
        ((TextView) view.findViewById(R.id.footer_text)).setText(getString(R.string.drawer_footer, getString(R.string.app_name), "2.0.3",
                15));
        // The header must exist before reloadCommunities fills it. Both steps must come before the
        // drawer is built with it.
        mAccountHeader = initHeader();
        reloadCommunities();
        mDrawer = new DrawerBuilder().withActivity(this).withTranslucentStatusBar(false).withActionBarDrawerToggle(true).withToolbar(getToolbar())
                .withAccountHeader(mAccountHeader).addDrawerItems(spotDrawerItem, mySpotDrawerItem, favoriteSpotsDrawerItem, newsDrawerItem, dividerDrawerItem,
                        notificationSwitchDrawerItem, changePasswordDrawerItem, dividerDrawerItem, aboutDrawerItem, shareDrawerItem, contactDrawerItem,
                        privacyDrawerItem, logoutDrawerItem).withStickyFooter(view).withStickyFooterShadow(false).withStickyFooterDivider(false).build();
    }

    /**
     * Handles the fixed drawer items by identifier and any community profile by type. Every click
     * first hides the bottom sheet.
     */
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        hideBottomSheetIfNeeded();
        if (drawerItem.getIdentifier() == DRAWER_ID_SPOT) {
            BaseFragment mapFragment;
            // An existing fragment with this tag is reused as is, and a replace is committed only
            // when none exists. mActiveFragment keeps whichever one is now shown so logout can
            // reach it.
            if (mFragmentManager.findFragmentByTag(FRAGMENT_TAG_SPOT_MAP) == null) {
                mapFragment = new SpotMapFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragment_container, mapFragment, FRAGMENT_TAG_SPOT_MAP).commit();
            } else {
                mapFragment = (BaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_SPOT_MAP);
            }
            mActiveFragment = mapFragment;
            // The floating button stays visible only on the map and "my spots" screens. Elsewhere
            // it is INVISIBLE, so it still takes its layout space.
            toggleActionButton(true);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_MY_SPOT) {
            BaseFragment mySpotsFragment;
            if (mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY_SPOT) == null) {
                mySpotsFragment = new MySpotFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragment_container, mySpotsFragment, FRAGMENT_TAG_MY_SPOT).commit();
            } else {
                mySpotsFragment = (BaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY_SPOT);
            }
            mActiveFragment = mySpotsFragment;
            toggleActionButton(true);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_FAVORITES) {
            BaseFragment favoriteSpotFragment;
            if (mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY_FAVORITE) == null) {
                favoriteSpotFragment = new FavoriteSpotFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragment_container, favoriteSpotFragment, FRAGMENT_TAG_MY_FAVORITE).commit();
            } else {
                favoriteSpotFragment = (BaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY_FAVORITE);
            }
            mActiveFragment = favoriteSpotFragment;
            toggleActionButton(false);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_NEWS) {
            BaseFragment newsFragment;
            if (mFragmentManager.findFragmentByTag(FRAGMENT_TAG_NEWS) == null) {
                newsFragment = new NewsFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragment_container, newsFragment, FRAGMENT_TAG_NEWS).commit();
            } else {
                newsFragment = (BaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_NEWS);
            }
            mActiveFragment = newsFragment;
            toggleActionButton(false);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_SHARE) {
            shareWithFriends();
        } else if (drawerItem.getIdentifier() == DRAWER_ID_CHANGE_PASSWORD) {
            mChangePasswordDialog.show();
        } else if (drawerItem.getIdentifier() == DRAWER_ID_ABOUT) {
            BaseFragment aboutFragment;
            if (mFragmentManager.findFragmentByTag(FRAGMENT_TAG_ABOUT) == null) {
                aboutFragment = new AboutFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragment_container, aboutFragment, FRAGMENT_TAG_ABOUT).commit();
            } else {
                aboutFragment = (BaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_ABOUT);
            }
            mActiveFragment = aboutFragment;
            toggleActionButton(false);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_CONTACT) {
            Intent intentEmail = EmailIntentBuilder.from(this).to("contact@mail.example").subject(getString(R.string.app_name)).build();
            startActivity(intentEmail);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_TERM) {
            PDFReaderActivityKt.startPdfActivityForPrivacy(this);
        } else if (drawerItem.getIdentifier() == DRAWER_ID_LOGOUT) {
            new MaterialDialog.Builder(this).title(R.string.common_beware).content(getString(R.string.logout_dialog_content, getString(R.string.app_name)))
                    .positiveText(R.string.logout_title).negativeText(R.string.common_actions_cancel).onPositive((dialog, which) -> {
                showLoading(true);
                ParseUserConnectionManager.INSTANCE.logout(this, e -> {
                    showLoading(false);
                    SplashScreenActivity.startActivity(this);
                    // The active fragment drops its Realm listeners before RealmManager.logout
                    // runs. finishAffinity then closes this task after the splash screen has been
                    // started.
                    if (mActiveFragment instanceof ListenerRemovable) {
                        ((ListenerRemovable) mActiveFragment).removeAllListeners();
                    }
                    RealmManager.logout();
                    finishAffinity();
                });

            }).show();
        } else if (drawerItem instanceof LBProfileDrawerItem) {
            // The chosen id is stored before the broadcast, because the community receiver reads
            // it back to rebuild the header and badges.
            CurrentCommunityManager.INSTANCE.setCurrentCommunityId(this, ((LBProfileDrawerItem) drawerItem).getIdCommunity());
            Timber.i(((LBProfileDrawerItem) drawerItem).getName().getText().toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification.current.community.changed"));
            refreshSpotType();
            MapFilterManager.INSTANCE.refreshSpotTypes(this);
            // The subtitle reads the current community right after it has been set from the
            // clicked profile.
            setSubTitle(CurrentCommunityManager.INSTANCE.getCurrentCommunity(this).getName());
        }
        // Returning false lets the drawer apply its default handling, which closes it.
        return false;
    }

    private void hideBottomSheetIfNeeded() {
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    //region Internal Action

    private void toggleActionButton(boolean visible) {
        mFloatingActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void shareWithFriends() {
        ShareCompat.IntentBuilder
                .from(this)
                .setType("text/plain")
                .setText(getString(R.string.share_intent_txt))
                .startChooser();
    }
    //endregion

    //region Life-cycle
    @Override
    public void onPause() {
        // Hiding the sheet here keeps it from being open when the screen comes back.
        if (!CurrentParseUserManager.INSTANCE.getCommunityList().isEmpty()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The Realm results and receivers exist only when onCreate took the main branch.
        if (!CurrentParseUserManager.INSTANCE.getCommunityList().isEmpty()) {
            mConversationStatuses.removeAllChangeListeners();
            mNewsRealmResults.removeAllChangeListeners();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserChangedListener);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommunityChangedListener);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewsReadChangedListener);
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mChangePasswordDialog != null) {
            // Both fields must be non-empty to enable the positive button. Any edit to either
            // field re-checks both.
            if (!TextUtils.isEmpty(mCurrentPasswordLayout.getEditText().getText()) && !TextUtils.isEmpty(mNewPasswordLayout.getEditText().getText())) {
                mChangePasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            } else {
                mChangePasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //region Drawer callback
    @Override
    public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
        // Writes the key that initDrawer reads for the switch's starting state.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("Prefs.Key.Notification.Enabled", isChecked).apply();
    }
    //endregion

    private Drawer.OnDrawerItemClickListener mLockedCommunityListener = (view, position, drawerItem) -> {
        new AlertDialog.Builder(MainActivity.this).setTitle(R.string.lock_community_title).setMessage(R.string.lock_community_text).setPositiveButton(R.string
                .dialog_invalid_user_token_agree, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
        // Returning false lets the drawer apply its default handling, which closes it.
        return false;
    };
    //endregion

    //region onClickListener
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.floating_action_button) {
            // The sheet opens only with a network connection. Offline, an error is shown and the
            // sheet keeps its state.
            if (LBConnectivityManager.Companion.getNetworkState(this).isConnected()) {
                // Toggles the sheet: an expanded sheet is hidden, and any other state expands it.
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else {
                showConnectionError();
            }
        }
    }

    @Override
    protected boolean showWarningBeforeCloseTheApp() {
        return true;
    }
}
