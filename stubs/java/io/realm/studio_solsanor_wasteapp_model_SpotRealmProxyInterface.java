// Stand-in for the interface Realm 5's annotation processor generates for model Spot: its accessors.
package io.realm;

public interface studio_solsanor_wasteapp_model_SpotRealmProxyInterface {
    java.util.Date realmGet$createdAt();
    java.util.Date realmGet$updatedAt();
    String realmGet$buildingId();
    String realmGet$communityId();
    String realmGet$description();
    String realmGet$descriptionTreated();
    String realmGet$drawnPictureUrl();
    String realmGet$floorRoom();
    String realmGet$id();
    String realmGet$searchIndexEnUs();
    String realmGet$searchIndexFrFr();
    String realmGet$siteId();
    String realmGet$sourcePictureUrl();
    String realmGet$spotCategoryId();
    String realmGet$spotLocationId();
    String realmGet$spotTypeId();
    studio.solsanor.wasteapp.model.UserPublic realmGet$userPublic();
    boolean realmGet$closed();
    boolean realmGet$deleted();
    boolean realmGet$isSync();
    int realmGet$number();
    int realmGet$totalMessagesCount();
    void realmSet$buildingId(String buildingId);
    void realmSet$closed(boolean closed);
    void realmSet$communityId(String communityId);
    void realmSet$createdAt(java.util.Date createdAt);
    void realmSet$deleted(boolean deleted);
    void realmSet$description(String description);
    void realmSet$descriptionTreated(String descriptionTreated);
    void realmSet$drawnPictureUrl(String drawnPictureUrl);
    void realmSet$floorRoom(String floorRoom);
    void realmSet$id(String id);
    void realmSet$isSync(boolean isSync);
    void realmSet$number(int number);
    void realmSet$searchIndexEnUs(String searchIndexEnUs);
    void realmSet$searchIndexFrFr(String searchIndexFrFr);
    void realmSet$siteId(String siteId);
    void realmSet$sourcePictureUrl(String sourcePictureUrl);
    void realmSet$spotCategoryId(String spotCategoryId);
    void realmSet$spotLocationId(String spotLocationId);
    void realmSet$spotTypeId(String spotTypeId);
    void realmSet$totalMessagesCount(int totalMessagesCount);
    void realmSet$updatedAt(java.util.Date updatedAt);
    void realmSet$userPublic(studio.solsanor.wasteapp.model.UserPublic userPublic);
}
