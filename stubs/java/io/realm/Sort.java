// Stand-in for Realm 5's io.realm.Sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
