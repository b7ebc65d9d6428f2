// Stand-in for the interface Realm 5's annotation processor generates for model SpotCategory: its accessors.
package io.realm;

public interface studio_solsanor_wasteapp_model_SpotCategoryRealmProxyInterface {
    java.util.Date realmGet$updatedAt();
    String realmGet$descriptionEnUs();
    String realmGet$descriptionFrFr();
    String realmGet$id();
    String realmGet$informations();
    String realmGet$nameEnUs();
    String realmGet$nameFrFr();
    String realmGet$nameTreatedEnUs();
    String realmGet$nameTreatedFrFr();
    boolean realmGet$deleted();
    boolean realmGet$isSync();
    void realmSet$deleted(boolean deleted);
    void realmSet$descriptionEnUs(String descriptionEnUs);
    void realmSet$descriptionFrFr(String descriptionFrFr);
    void realmSet$id(String id);
    void realmSet$informations(String informations);
    void realmSet$isSync(boolean isSync);
    void realmSet$nameEnUs(String nameEnUs);
    void realmSet$nameFrFr(String nameFrFr);
    void realmSet$nameTreatedEnUs(String nameTreatedEnUs);
    void realmSet$nameTreatedFrFr(String nameTreatedFrFr);
    void realmSet$updatedAt(java.util.Date updatedAt);
}
