package studio.solsanor.wasteapp;

import com.parse.ParseTesting;
import com.parse.ParseUser;

import io.realm.Realm;

import android.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests run against the real SpotApp of the manifest; each leaves Parse and the local store as a new
 * install would find them for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The manifest's normal permissions, as an install grants them. */
    @Before
    public void grantInstallPermissions() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTesting.forgetEventuallyQueue();
    }

    @After
    public void resetProcessState() throws Exception {
        io.realm.RealmTesting.forgetListeners();
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        ParseTesting.reset();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        // CryptoUtils puts SpongyCastle first among the JVM's providers, where the next application's
        // TLS set-up (OkHttp) would find it; on Android it stays out of the platform's TLS
        java.security.Security.removeProvider("SC");
    }
}
