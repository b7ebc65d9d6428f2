// Stand-in for Realm 5's io.realm.RealmConfiguration: the in-memory store has nothing to configure.
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
