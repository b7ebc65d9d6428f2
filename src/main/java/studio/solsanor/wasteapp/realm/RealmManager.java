/*
 * Holds one process-wide Realm, opened when the class is first loaded, and offers static helpers
 * that run on it: one wipes every object on logout, another checks whether any Building is stored.
 * deleteClass instead opens and closes its own Realm instance around a single transaction.
 */
package studio.solsanor.wasteapp.realm;

import io.realm.Realm;
import io.realm.RealmModel;

import studio.solsanor.wasteapp.model.Building;

public class RealmManager {

	/**
	 * The constructor runs at class initialization, so Realm must already be initialized before
	 * RealmManager is first referenced.
	 */
	private static RealmManager ourInstance = new RealmManager();

	private Realm mRealm;

	private RealmManager(){
		mRealm = Realm.getDefaultInstance();
	}

	public static void logout(){
		// The shared instance is thread-confined, as all Realm instances are, so this must run on
		// the thread that loaded the class.
		RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.deleteAll();
			}
		});
	}

	public Realm getRealm(){
		return mRealm;
	}

	public static RealmManager getInstance(){
		return ourInstance;
	}

	public static boolean hasMigrate(){
		Building building = RealmManager.getInstance().getRealm().where(Building.class).findFirst();
		// True when no Building exists, for example on a fresh database or right after logout.
		return building == null;
	}

	public static void deleteClass(final Class<? extends RealmModel> classType){
		Realm realm = null;
		try{
			realm= Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				                         @Override
				                         public void execute(Realm realm) {
					                         realm.delete(classType);
				                         }
			                         }
			);
		} finally{
			// realm is still null if getDefaultInstance threw, and then there is nothing to close.
			if(realm != null){
				realm.close();
			}
		}
	}
}
