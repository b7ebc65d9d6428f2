/*
 * Builds the Realm configuration for the app's database from the default schema module plus the
 * annotated RealmModules class.
 */
package studio.solsanor.wasteapp.realm;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmConfigurator {

	public static RealmConfiguration getRealmConfiguration(){
		// deleteRealmIfMigrationNeeded makes Realm discard the stored file and all its data when
		// the schema changes, instead of requiring a migration.
		RealmConfiguration realmConfig = new RealmConfiguration.Builder()
				.deleteRealmIfMigrationNeeded()
				.modules(Realm.getDefaultModule(), new RealmModules())
				.build();
		return realmConfig;
	}
}
