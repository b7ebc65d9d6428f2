/*
 * Shows the chat for one spot. A Realm query of the spot's messages drives a RecyclerView:
 * fillAdapter rebuilds the whole list on start and again each time the query changes. Text and
 * picture messages are saved to Realm first and then handed to ParseChatManager; the send path
 * never touches the adapter itself. A MessageSyncManager synchronizes and listens for server
 * notifications while the screen lives, and onDestroy detaches these and clears the sending flag
 * on messages still pending. The header (picture, category, location) and the input bar are filled
 * again whenever the parent refreshes the spot.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.parse.ParseConfig;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.fastitem.EmptySpotFastItem;
import studio.solsanor.wasteapp.fastitem.MessageFastItem;
import studio.solsanor.wasteapp.fastitem.MessageHeaderFastItem;
import studio.solsanor.wasteapp.glide.module.SpotPictureDecoder;
import studio.solsanor.wasteapp.interfaces.ResendMessageInterface;
import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.model.UserPublic;
import studio.solsanor.wasteapp.parse.ParseChatManager;
import studio.solsanor.wasteapp.parse.ParseCloudManager;
import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.syncmanager.MessageSyncManager;
import studio.solsanor.wasteapp.utils.CameraUtils;
import studio.solsanor.wasteapp.utils.RandomString;

/**
 * The activity is itself the listener for the edit text, the buttons and the spot picture;
 * initPromptLayout and fillHeader register it, and onClick tells the sources apart by view id.
 */
public class SpotChatActivity extends SpotDetailActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, ResendMessageInterface {

    private RecyclerView mRecyclerView;
    private FastItemAdapter<IItem> mItemAdapter;
    private ImageView mSendButton;
    private ImageView mAttachButton;
    private EditText mInputEditText;
    /**
     * Request code given to CameraUtils for both the picture request and the permission request;
     * onActivityResult only acts on this code when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_ATTACHMENTS = 1;
    private AppBarLayout mAppBarLayout;
    /**
     * Live query whose change listener calls fillAdapter; onDestroy removes its listeners.
     */
    private RealmResults<Message> mMessagesResult;
    private MessageSyncManager syncManager;
    private ImageView mSpotPicture;
    private TextView mSpotCategory;
    private TextView mSpotLocation;
    private View mSpotHeaderLayout;
    private View mPromptLayout;

    /**
     * The spot id travels in the intent extra named "Extra.Spot.Id".
     */
    public static void startActivity(Context context, String spotId) {
        context.startActivity(new Intent(context, SpotChatActivity.class).putExtra("Extra.Spot.Id", spotId));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureSpot returns false, no layout is set and every view field stays null, which
        // is why onResume, onPause and onDestroy check for null before use.
        if (ensureSpot()) {
            setContentView(R.layout.activity_spot_chat);
            initToolbar(mSpot.getDescription(), true);
            initLoadingDialog(R.string.common_loading_title, R.string.common_loading_content);
            bindViews();
            // initChat must run after bindViews, since it uses the bound views.
            initChat();
            fillHeader();
        }
    }

    @Override protected void onStop() {
        // Pauses this activity's Glide image requests while the screen is not visible.
        Glide.with(this).pauseRequestsRecursive();
        super.onStop();
    }

    private void bindViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mInputEditText = (EditText) findViewById(R.id.input_edit_text);
        mAttachButton = (ImageView) findViewById(R.id.attach);
        mSendButton = (ImageView) findViewById(R.id.send);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mSpotPicture = (ImageView) findViewById(R.id.spot_picture);
        mSpotCategory = (TextView) findViewById(R.id.spot_category_sub_category);
        mSpotLocation = (TextView) findViewById(R.id.building_floor_room);
        mSpotHeaderLayout = findViewById(R.id.spot_header_layout);
        mPromptLayout = findViewById(R.id.prompt);
    }

    /**
     * Order matters: the adapter must exist and mMessagesResult must be set before fillAdapter
     * reads both.
     */
    private void initChat() {
        initRecyclerView();
        initPromptLayout();
        initRealmData();
        fillAdapter();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setClickable(true);
        mItemAdapter = new FastItemAdapter<>();
        mRecyclerView.setAdapter(mItemAdapter);
        setSoftKeyboardCloseWhenScroll(mRecyclerView);
        // Added once with the list, not on each refill.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list's bottom moved up, for example because the soft keyboard opened; after
                // 100 ms it scrolls smoothly to the last item so the newest message stays in view.
                if (oldBottom > bottom) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mItemAdapter.getAdapterItemCount() != 0) { // to prevent the crash
                                mRecyclerView.smoothScrollToPosition(mItemAdapter.getAdapterItemCount() - 1);
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    private void initRealmData() {
        mMessagesResult = Message.findMessagesBySpotId(mSpot.getId());
        // Any change to the query result rebuilds the full list rather than patching single items.
        mMessagesResult.addChangeListener(new RealmChangeListener<RealmResults<Message>>() {
            @Override public void onChange(RealmResults<Message> element) {
                fillAdapter();
            }
        });
        // The change listener is attached before synchronization starts; the sync manager is
        // stopped in onDestroy.
        syncManager = new MessageSyncManager(this, mSpot.getId());
        syncManager.synchronize();
        syncManager.startServerNotificationListener();
    }

    /**
     * Rebuilds every item on each call and replaces the adapter's list. Messages with no sender
     * become plain text rows. Within a group, when two sender messages in a row come from the same
     * sender, the earlier bubble hides its avatar, so only the last of a run shows it. Example: A,
     * A, B gives hidden, shown, shown.
     */
    private void fillAdapter() {
        List<IItem> items = new ArrayList<>();
        if (mMessagesResult.isEmpty()) {
            // An empty spot shows a single placeholder item instead of messages.
            items.add(getPlaceHolderFastItem());
        } else {
            // Long.MIN_VALUE marks that no message has been seen yet, so the first message always
            // opens a group.
            long previousDate = Long.MIN_VALUE;
            MessageFastItem previousBubble = null;
            Message previousMessage = null;
            for (Message message : mMessagesResult) {
                // A date header starts a new group at the first message, or when the gap since the
                // previous message exceeds
                // "chat_grouping_minute" from the server config (10 if unset). Example: messages
                // at 10:00 and 10:12 with the default give 12 > 10, so a second header is added.
                if (previousDate == Long.MIN_VALUE || message.getDate().getTime() - previousDate > TimeUnit.MINUTES.toMillis(ParseConfig.getCurrentConfig().getInt("chat_grouping_minute", 10))) {
                    items.add(getHeaderItemFromModel(message));
                    // Clearing these after a header keeps an avatar from being hidden because of a
                    // message in an earlier group.
                    previousBubble = null;
                    previousMessage = null;
                }

                if (message.getSenderPublic() == null) {
                    items.add(getLeftItemFromModel(message));
                } else {
                    MessageFastItem bubble = getItemFromModel(message);
                    // A senderless row between two messages from the same sender does not reset
                    // previousBubble, so the earlier avatar is still hidden.
                    if (previousBubble != null) {
                        if (TextUtils.equals(previousMessage.getSenderPublic().getId(), message.getSenderPublic().getId())) {
                            previousBubble.withShowAvatar(false);
                        }
                    }

                    items.add(bubble);
                    previousBubble = bubble;
                    previousMessage = message;
                }
                // Updated for every message, senderless ones included, so each gap is measured
                // from the message just before.
                previousDate = message.getDate().getTime();
            }
        }
        mItemAdapter.setNewList(items);
        // The list always has at least one item here, the placeholder at worst, so the position is
        // never negative.
        mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
    }

    /**
     * Clicking the placeholder runs the edit text's click listener, which initPromptLayout sets
     * only for open spots and which collapses the app bar, then opens the keyboard.
     */
    private EmptySpotFastItem getPlaceHolderFastItem() {
        return ((EmptySpotFastItem) new EmptySpotFastItem()
                .withActivity(this)
                .withSpotId(mSpot.getId())
                .withCreatorName(mSpot.getUserPublic().getUsername())
                .withBuildingFloorRoom(mSpot.getSiteBuilding())
                .withSpotCategory(mSpot.getSpotCategoryDescription())
                .withSpotPictureUrl(mSpot.getDrawnPictureUrl())
                .withCreatorProfilePictureUrl(mSpot.getUserPublic().getProfilePictureUrl()))
                .withOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mInputEditText.performClick();
                        showSoftKeyBoard();
                    }
                });
    }

    /**
     * The identifier is the hash of the date string, so headers with the same date text share one
     * identifier.
     */
    private MessageHeaderFastItem getHeaderItemFromModel(Message message) {
        return ((MessageHeaderFastItem) new MessageHeaderFastItem()
                .withActivity(this)
                .withSpotId(mSpot.getId())
                .withCreatorName(mSpot.getUserPublic().getUsername())
                .withBuildingFloorRoom(mSpot.getSiteBuilding())
                .withSpotCategory(mSpot.getSpotCategoryDescription())
                .withSpotPictureUrl(mSpot.getDrawnPictureUrl())
                .withCreatorProfilePictureUrl(mSpot.getUserPublic().getProfilePictureUrl())
                .withIdentifier(message.getDateString(this).hashCode()))
                .withText(message.getDateString(this));
    }

    /**
     * Used for messages without a sender; it shows the message text and sets no identifier,
     * category or picture.
     */
    private MessageHeaderFastItem getLeftItemFromModel(Message message) {
        return ((MessageHeaderFastItem) new MessageHeaderFastItem()
                .withActivity(this)
                .withSpotId(mSpot.getId())
                .withCreatorName(mSpot.getUserPublic().getUsername())
                .withBuildingFloorRoom(mSpot.getSiteBuilding())
                .withCreatorProfilePictureUrl(mSpot.getUserPublic().getProfilePictureUrl()))
                .withText(message.getText());
    }

    /**
     * The identifier prefers the local id over the server id. The bubble counts as the user's own
     * when the sender id equals the object id of the current user's "userPublic" pointer.
     */
    private MessageFastItem getItemFromModel(Message message) {
        return ((MessageFastItem) new MessageFastItem()
                .withActivity(this)
                .withSpotId(mSpot.getId())
                .withCreatorName(mSpot.getUserPublic().getUsername())
                .withBuildingFloorRoom(mSpot.getSiteBuilding())
                .withCreatorProfilePictureUrl(mSpot.getUserPublic().getProfilePictureUrl())
                .withIdentifier(message.getLocalId() != null ? message.getLocalId().hashCode() : message.getId().hashCode()))
                .withAvatarUrl(message.getSenderPublic().getProfilePictureUrl())
                .withMessage(message)
                .withMe(TextUtils.equals(message.getSenderPublic().getId(), ParseUser.getCurrentUser().getParseObject("userPublic").getObjectId()))
                .withResendMessageInterface(this);
    }

    @Override public void resend(String messageId) {
        // A picture message is sent again with the key its picture was encrypted with.
        Message message = Message.findMessageById(messageId);
        ParseChatManager.sendMessage(mSpot.getId(), mSpot.getCommunityId(), message, message.getTempPictureKey());
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The send button is enabled and tinted with the primary color only while the input holds
     * text, and is greyed out when it is empty.
     */
    @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            mSendButton.setEnabled(true);
            mSendButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mSendButton.setEnabled(false);
            mSendButton.setColorFilter(ContextCompat.getColor(this, R.color.defaultGrey));
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Done sends only when the trimmed text is not empty, but sends the untrimmed text.
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (!mInputEditText.getText().toString().trim().isEmpty()) {
                sendText(mInputEditText.getText().toString());
                // Cleared as the send button does, so the next Done does not send it again.
                mInputEditText.setText(null);
            }
        }
        // Returning false leaves the editor action unconsumed, so the default handling still runs.
        return false;
    }

    private void sendText(String messageText) {
        sendMessage(null, null, messageText);
    }

    private void sendMessage(String imageUriString, String imageName, String message) {
        // One fresh UUID fills both of the first two constructor arguments.
        String messageUUID = UUID.randomUUID().toString();
        // Text messages have a null image uri and name; picture messages have null text.
        Message messageModel = new Message(messageUUID, messageUUID, mSpot.getId(), CurrentCommunityManager.INSTANCE.getCurrentCommunityId(this), UserPublic.getMyPublic(), message, imageUriString, new Date(), imageName, true, true);
        messageModel.setLBInSync(true);
        // The message is stored locally before the network send, so the query listener can show it
        // at once.
        Message.saveMessage(messageModel);
        // imageName goes into the same argument that resend fills with the message's temp picture
        // key.
        ParseChatManager.sendMessage(mSpot.getId(), mSpot.getCommunityId(), messageModel, imageName);
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            mAppBarLayout.setExpanded(false);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading dialog covers the picture retrieval, which runs on this call. Its file name
        // is a random 32-character string. A null result from CameraUtils means failure and shows
        // the common error.
        if (requestCode == REQUEST_CODE_ATTACHMENTS && resultCode == Activity.RESULT_OK) {
            showLoading(true);
            String imageName = new RandomString(32).nextString();
            String image = CameraUtils.retrieveBitmapFromActivityResult(this, data, imageName);
            showLoading(false);
            if (image != null) {
                sendImage(image, imageName);
            } else {
                showCommonError();
            }
        }
    }

    private void sendImage(String imageUri, String imageName) {
        sendMessage(imageUri, imageName, null);
    }

    /**
     * Permission results are forwarded to CameraUtils with the same request code it used to ask
     * for them.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CameraUtils.permissionResult(this, REQUEST_CODE_ATTACHMENTS, requestCode, permissions, grantResults);
    }

    @Override protected void onResume() {
        super.onResume();
        if (mSpot != null) { // mSpot is NULL -> Crash!
            // Marks the spot's chat read and cancels its notification, whose id is the hash of the
            // spot id.
            ParseChatManager.setRead(mSpot.getId());
            NotificationManagerCompat.from(this).cancel(mSpot.getId().hashCode());
        }
    }

    @Override
    protected void onPause() {
        // Drops focus and hides the keyboard; the null check covers the case where views were
        // never bound.
        if (mInputEditText != null) {
            mInputEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * After the parent reloads the spot, the header is refilled and the input bar is shown or
     * hidden again, for example when the spot is now closed.
     */
    @Override
    void refreshSpot() {
        super.refreshSpot();
        fillHeader();
        initPromptLayout();
    }

    private void fillHeader() {
        if (mSpotLocation != null) {
            mSpotLocation.setText(mSpot.getSpotLocationDescription());
        }
        if (mSpotCategory != null) {
            // Shows the category description when the spot has one, otherwise the name of its spot
            // type.
            if (mSpot.hasCategory()) {
                mSpotCategory.setText(mSpot.getSpotCategoryDescription());
            } else {
                mSpotCategory.setText(mSpot.getSpotType().getName());
            }
        }

        if (mSpotHeaderLayout != null) {
            mSpotHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SpotInfoActivity.startActivity(SpotChatActivity.this, mSpot.getId());
                }
            });
        }
        if (mSpotPicture != null) {
            // The decoder gets the default cloud params plus this spot's id.
            Map<String, Object> params = ParseCloudManager.getDefaultParams();
            params.put("spotId", mSpot.getId());
            SpotPictureDecoder decoder = new SpotPictureDecoder(this, params);
            Glide.with(this)
                    .load(mSpot.getDrawnPictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .imageDecoder(decoder)
                    .cacheDecoder(new FileToStreamDecoder<>(decoder)) // Cache original data, not decoded
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)      // Cache original data, not decoded
                    .crossFade(200)
                    .into(mSpotPicture);
            mSpotPicture.setOnClickListener(this);
        }
    }

    private void initPromptLayout() {
        // Closed spots hide the whole input bar, so no listeners are attached and nothing can be
        // sent.
        if (mSpot.isClosed()) {
            mPromptLayout.setVisibility(View.GONE);
        } else {
            mPromptLayout.setVisibility(View.VISIBLE);
            // Input User Interface
            mInputEditText.addTextChangedListener(this);
            mInputEditText.setOnEditorActionListener(this);
            mInputEditText.setOnClickListener(this);
            mInputEditText.setOnFocusChangeListener(this);
            mSendButton.setEnabled(false);
            mSendButton.setColorFilter(ContextCompat.getColor(this, R.color.defaultGrey));
            mAttachButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            mSendButton.setOnClickListener(this);
            mAttachButton.setOnClickListener(this);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach:
                CameraUtils.updatePicture(this, REQUEST_CODE_ATTACHMENTS);
                break;
            case R.id.send:
                // The field is cleared after sending; the button is disabled here as well as by
                // afterTextChanged.
                sendText(mInputEditText.getText().toString());
                mInputEditText.setText(null);
                mSendButton.setEnabled(false);
                break;
            case R.id.input_edit_text:
                mAppBarLayout.setExpanded(false);
                break;
            case R.id.spot_picture:
                // Opens the spot picture full screen, passing "type_spot" as the photo type.
                PhotoViewActivity.startActivity(this, mSpot.getDrawnPictureUrl(), mSpot.getId(), "type_spot");
                break;
        }
    }

    @Override protected void onDestroy() {
        if (mSpot != null) {
            // In one transaction, every message of this spot still flagged as sending is set to
            // not sending. The validity check skips this when the spot object is no longer valid
            // in Realm.
            if (RealmObject.isValid(mSpot)) {
                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<Message> results = realm.where(Message.class).equalTo("spotId", mSpot.getId()).equalTo("isSending", true).findAll();
                        for (Message message : results) {
                            message.setSending(false);
                        }
                    }
                });
            }
            if (RealmObject.isValid(mSpot)) {
                ParseChatManager.setRead(mSpot.getId());
            }
        }
        // Removing the listeners stops fillAdapter from running on a destroyed activity.
        if (mMessagesResult != null) {
            mMessagesResult.removeAllChangeListeners();
        }
        if (syncManager != null) {
            syncManager.stopServerNotificationListener();
            syncManager.cancelAllRequests();
        }
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the chat instead of going to a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
