/*
 * Stores users' public profiles (pseudo, picture URL, email) in Realm, built from Parse objects,
 * and finds the current user's own profile through the userPublic pointer on the logged-in Parse
 * user.
 */
package studio.solsanor.wasteapp.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import studio.solsanor.wasteapp.realm.RealmManager;

public class UserPublic extends RealmObject {
    @PrimaryKey
    private String id;
    private String pseudo;
    private String profilePictureUrl;
    private String email;

    public UserPublic() {
        super();
    }

    public UserPublic(ParseObject object) {
        super();
        id = object.getObjectId();
        pseudo = object.getString("pseudo");
        // The picture URL stays null when the Parse object has no profile picture file.
        if (object.getParseFile("profilePicture") != null) {
            profilePictureUrl = object.getParseFile("profilePicture").getUrl();
        }
        email = object.getString("email");
    }

    public static UserPublic getMyPublic() {
        // Needs a logged-in Parse user whose userPublic pointer is set; returns null if that
        // profile has not been saved locally.
        return RealmManager.getInstance().getRealm().where(UserPublic.class).equalTo("id", ParseUser.getCurrentUser().getParseObject("userPublic").getObjectId()).findFirst();
    }

    /**
     * Writes all given profiles in one transaction; insertOrUpdate replaces an existing row with
     * the same id, and the Realm instance is closed in finally.
     */
    public static void save(final UserPublic... userPublics) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    for (UserPublic userPublic : userPublics) {
                        r.insertOrUpdate(userPublic);
                    }
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }
}
