package studio.solsanor.wasteapp;

import com.parse.ParseTesting;
import com.parse.ParseUser;

import io.realm.Realm;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests run against the real SpotApp of the manifest; each leaves Parse and the local store as a new
 * install would find them for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetProcessState() {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        ParseTesting.reset();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
    }
}
