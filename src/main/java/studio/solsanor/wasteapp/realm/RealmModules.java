/*
 * Empty Realm module marker, passed to the configuration alongside the default module.
 */
package studio.solsanor.wasteapp.realm;

import io.realm.annotations.RealmModule;

@RealmModule
class RealmModules {
}
