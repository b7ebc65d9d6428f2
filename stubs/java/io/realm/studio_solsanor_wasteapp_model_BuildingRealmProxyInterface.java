// Stand-in for the interface Realm 5's annotation processor generates for model Building: its accessors.
package io.realm;

public interface studio_solsanor_wasteapp_model_BuildingRealmProxyInterface {
    java.util.Date realmGet$updatedAt();
    String realmGet$buildingNumber();
    String realmGet$id();
    String realmGet$name();
    String realmGet$nameTreated();
    String realmGet$siteId();
    boolean realmGet$deleted();
    boolean realmGet$isSync();
    double realmGet$latitude();
    double realmGet$longitude();
    void realmSet$buildingNumber(String buildingNumber);
    void realmSet$deleted(boolean deleted);
    void realmSet$id(String id);
    void realmSet$isSync(boolean isSync);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$name(String name);
    void realmSet$nameTreated(String nameTreated);
    void realmSet$siteId(String siteId);
    void realmSet$updatedAt(java.util.Date updatedAt);
}
