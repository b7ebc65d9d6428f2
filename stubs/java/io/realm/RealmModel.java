// Stand-in for Realm 5's io.realm.RealmModel: marks a class the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
