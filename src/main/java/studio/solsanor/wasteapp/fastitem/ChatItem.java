/*
 * Abstract base for chat list rows that holds the data shared by every chat row: the hosting
 * activity, the spot id, the spot's picture, category and location text, and the creator's name
 * and picture. Values are set with chainable with-methods and read back by subclasses or callers
 * through the getters. It binds no views itself; each subclass supplies its own holder, layout and
 * binding.
 */
package studio.solsanor.wasteapp.fastitem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

public abstract class ChatItem<ViewHolder extends RecyclerView.ViewHolder> extends AbstractItem<ChatItem, ViewHolder> {
    private Activity mActivity;
    private String mSpotId;
    private String creatorProfilePictureUrl;
    private String spotPictureUrl;
    private String spotCategory;
    /**
     * Protected so subclasses can read the creator name directly as well as through
     * getCreatorName.
     */
    protected String creatorName;
    private String buildingFloorRoom;

    /**
     * Most with-methods return the raw ChatItem type, so chaining a subclass-only method after
     * them needs a cast; withSpotId is the only one that keeps the view holder type.
     */
    public ChatItem withActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public ChatItem<ViewHolder> withSpotId(String spotId) {
        this.mSpotId = spotId;
        return this;
    }

    public ChatItem withCreatorProfilePictureUrl(String creatorProfilePictureUrl) {
        this.creatorProfilePictureUrl = creatorProfilePictureUrl;
        return this;
    }

    public ChatItem withCreatorName(String creatorName) {
        this.creatorName = creatorName;
        return this;
    }

    public ChatItem withBuildingFloorRoom(String buildingFloorRoom) {
        this.buildingFloorRoom = buildingFloorRoom;
        return this;
    }

    public ChatItem withSpotCategory(String spotCategory) {
        this.spotCategory = spotCategory;
        return this;
    }

    public ChatItem withSpotPictureUrl(String spotPictureUrl) {
        this.spotPictureUrl = spotPictureUrl;
        return this;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getSpotId() {
        return mSpotId;
    }

    public String getCreatorProfilePictureUrl() {
        return creatorProfilePictureUrl;
    }

    public String getSpotPictureUrl() {
        return spotPictureUrl;
    }

    public String getSpotCategory() {
        return spotCategory;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getBuildingFloorRoom() {
        return buildingFloorRoom;
    }
}
