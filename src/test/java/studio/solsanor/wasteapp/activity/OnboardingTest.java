/*
 * Walks the onboarding screens one activity at a time: a test builds an activity from an intent,
 * acts on its views, reads the intent it started with next() and, where the flow goes on, builds
 * the following activity from that intent. Server state is prepared and checked through Backend,
 * both through its regular calls and Backend.master. Sent verification mails are counted as files
 * in the stub server's mail directory. Asynchronous outcomes such as server saves, errors and
 * dialogs are polled with Backend.waitFor.
 */
package studio.solsanor.wasteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseConfig;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.manager.CurrentCommunityManager;

/** Jobs 2-7: sign up, confirm the e-mail, sign in, accept the terms, read the privacy policy, wait for a community. */
public class OnboardingTest extends AppTest {

    /**
     * Builds the activity through create, start and resume with the given intent and returns the
     * live instance.
     */
    private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /**
     * Each getNextStartedActivity call removes the intent from the queue, so intents without a
     * component are lost; it returns the first explicit one.
     */
    private static Intent next(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        // started activities are recorded for the whole application: the camera step's chooser is skipped
        Backend.waitFor(() -> (found[0] = shadow.getNextStartedActivity()) != null && found[0].getComponent() != null);
        return found[0];
    }

    /**
     * Sets the text directly, with no key events; it throws if the view is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpWithProfilePictureCreatesTheUserAndOpensTheConfirmScreen() throws Exception {
        // Both permissions are granted to the application before the sign-up activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        signUp.findViewById(R.id.profilePictureButton).performClick();
        // The camera request from sign-up is replayed into a real CameraDrawActivity; its own
        // chooser request is answered with a picture file Uri, and its result is fed back to
        // sign-up, which must then show the picture.
        ShadowActivity.IntentForResult cameraRequest = shadowOf(signUp).getNextStartedActivityForResult();
        CameraDrawActivity camera = start(CameraDrawActivity.class, cameraRequest.intent);
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.pictureFile(camera))));
        assertTrue(camera.isFinishing());
        // The extra carries a file path; a non-empty file shows the picture was written.
        String picture = shadowOf(camera).getResultIntent().getStringExtra("Result.Extra.Picture");
        assertTrue(new File(picture).length() > 0);
        shadowOf(signUp).receiveResult(cameraRequest.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.profilePictureImageView).getVisibility());

        String email = Backend.newEmail();
        type(signUp, R.id.firstnameEditText, "Ada");
        type(signUp, R.id.lastnameEditText, "Lovelace");
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, Backend.PASSWORD);
        // Drains intents left by the camera step, so next() later finds the one sign-up starts.
        while (shadowOf(signUp).getNextStartedActivity() != null) {
            // the camera step's screens
        }
        // the toolbar shows the screen's title and its sign-up action, which a tap runs
        android.support.v7.widget.Toolbar toolbar = signUp.findViewById(R.id.toolbar);
        // Idling first lets posted toolbar work run before the title and menu are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signUp.getString(R.string.onboarding_signup), toolbar.getTitle().toString());
        // performIdentifierAction returns true only when the menu item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_signup, 0));

        Intent confirm = next(signUp);
        assertEquals(ConfirmEmailActivity.class.getName(), confirm.getComponent().getClassName());
        // The new user is read back from the server by email: names, a .jpg profile picture and a
        // 32-character usrkey are expected.
        JSONObject user = Backend.first("_User", new JSONObject().put("email", email));
        assertEquals("Ada", user.getString("first_name"));
        assertEquals("Lovelace", user.getString("last_name"));
        assertTrue(user.getJSONObject("profilePicture").getString("name").endsWith(".jpg"));
        assertEquals(32, user.getString("usrkey").length());
    }

    @Test
    public void signUpWithoutPictureIsRefused() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        String email = Backend.newEmail();
        type(signUp, R.id.firstnameEditText, "Ada");
        type(signUp, R.id.lastnameEditText, "Lovelace");
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, Backend.PASSWORD);
        shadowOf(signUp).clickMenuItem(R.id.menu_signup);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Backend.showsText(signUp, signUp.getString(R.string.signup_picture_snackbar_message)));
        // Backend.first is expected to return null when nothing matches, so no user may exist
        // after the refusal.
        assertEquals(null, Backend.first("_User", new JSONObject().put("email", email)));
    }

    @Test
    public void confirmScreenRefusesAnUnverifiedEmailSendsAnotherMailThenLetsTheUserIn() throws Exception {
        String email = Backend.newEmail();
        // The user is created directly on the server and is never verified, so the first login
        // attempt must fail.
        Backend.master("POST", "users", new JSONObject().put("username", email).put("email", email).put("password", Backend.PASSWORD));
        Intent intent = new Intent().putExtra(SignInActivity.EXTRA_EMAIL, email).putExtra(SignInActivity.EXTRA_PASSWORD, Backend.PASSWORD);
        ConfirmEmailActivity confirm = start(ConfirmEmailActivity.class, intent);

        confirm.findViewById(R.id.tryToLoginButton).performClick();
        String notConfirmed = confirm.getString(R.string.email_not_confirmed);
        // Waiting for both the message and a re-enabled button marks the end of the attempt;
        // afterwards no generic error may show and no user may be signed in.
        Backend.waitFor(() -> Backend.showsText(confirm, notConfirmed) && confirm.findViewById(R.id.tryToLoginButton).isEnabled());
        assertFalse(Backend.showsText(confirm, confirm.getString(R.string.common_error_description)));
        assertTrue(ParseUser.getCurrentUser() == null);

        // Counts mail files named with the address and a hyphen; sending another code must raise
        // that count. A missing directory makes list return null and the length read throws.
        int mails = new File("stubs/parse-server/data/mail").list((d, n) -> n.startsWith(email + "-")).length;
        confirm.findViewById(R.id.anotherCodeButton).performClick();
        Backend.waitFor(() -> new File("stubs/parse-server/data/mail").list((d, n) -> n.startsWith(email + "-")).length > mails);

        // Once the verification link is opened, the same button leads to PrivacyActivity and signs
        // the user in.
        Backend.openVerificationLink(email);
        confirm.findViewById(R.id.tryToLoginButton).performClick();
        assertEquals(PrivacyActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void signInMarksBothFieldsOnAWrongPasswordAndGoesToMainWithACommunity() throws Exception {
        String email = Backend.newEmail();
        Backend.newUser(email, true, "Green Campus");
        SignInActivity signIn = start(SignInActivity.class, new Intent()
                .putExtra(SignInActivity.EXTRA_EMAIL, email).putExtra(SignInActivity.EXTRA_PASSWORD, "wrong-password"));
        signIn.findViewById(R.id.loginButton).performClick();
        TextInputLayout emailLayout = signIn.findViewById(R.id.emailTextInputLayout);
        TextInputLayout passwordLayout = signIn.findViewById(R.id.passwordTextInputLayout);
        // Waits on the password error, then expects each field's own message; String.valueOf turns
        // a missing error into "null", so the comparison fails.
        Backend.waitFor(() -> passwordLayout.getError() != null);
        assertEquals(signIn.getString(R.string.signin_error_email), String.valueOf(emailLayout.getError()));
        assertEquals(signIn.getString(R.string.signin_error_password), String.valueOf(passwordLayout.getError()));

        // With the right password the user reaches MainActivity and the community is stored as
        // current.
        type(signIn, R.id.passwordEditText, Backend.PASSWORD);
        signIn.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), next(signIn).getComponent().getClassName());
        assertEquals(Backend.communityId("Green Campus"), CurrentCommunityManager.INSTANCE.getCurrentCommunityId(signIn));
    }

    @Test
    public void acceptedTermsAreSavedOnTheServer() throws Exception {
        String email = Backend.newEmail();
        JSONObject user = Backend.newUser(email, false, "Green Campus");
        ParseUser.logIn(email, Backend.PASSWORD);
        PrivacyActivity privacy = start(PrivacyActivity.class, new Intent());
        // Continue stays disabled until the terms box is checked; the server flag is polled
        // because the save finishes asynchronously.
        assertFalse(privacy.findViewById(R.id.continueButton).isEnabled());
        ((CheckBox) privacy.findViewById(R.id.termCheckBox)).setChecked(true);
        privacy.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), next(privacy).getComponent().getClassName());
        Backend.waitFor(() -> Backend.master("GET", "users/" + user.getString("objectId"), null).optBoolean("hasAcceptedTOS"));
    }

    @Test
    public void privacyLinkOpensThePdfNamedInParseConfig() throws Exception {
        Backend.waitFor(() -> ParseConfig.getCurrentConfig().getParseFile("privacyPolicyPdf_en_US") != null);
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        signIn.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent pdfIntent = next(signIn);
        // The intent carries the config file's URL; the reader hides its progress bar when done,
        // and the served PDF is expected to have one page.
        assertEquals(ParseConfig.getCurrentConfig().getParseFile("privacyPolicyPdf_en_US").getUrl(),
                pdfIntent.getStringExtra(PDFReaderActivity.EXTRA_PDF_PRIVACY));
        PDFReaderActivity reader = start(PDFReaderActivity.class, pdfIntent);
        Backend.waitFor(() -> reader.findViewById(R.id.progressbar) != null && reader.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(1, ((PDFView) reader.findViewById(R.id.pdfView)).getPageCount());

        // before any config was fetched there is no document: the reader says it cannot get one
        com.parse.ParseTesting.forgetConfig();
        signIn.findViewById(R.id.privacyPolicyTextView).performClick();
        // The reader is built from the new intent and the test waits until a dialog is showing.
        start(PDFReaderActivity.class, next(signIn));
        Backend.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userWithoutCommunityWaitsUntilOneIsGiven() throws Exception {
        String email = Backend.newEmail();
        Backend.newUser(email, true);
        ParseUser.logIn(email, Backend.PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A user with no community is sent from MainActivity to NoCommunityActivity.
        assertEquals(NoCommunityActivity.class.getName(), next(main.get()).getComponent().getClassName());

        NoCommunityActivity waiting = start(NoCommunityActivity.class, new Intent());
        waiting.findViewById(R.id.retryButton).performClick();
        // The sleep and idle give the retry's answer time to arrive; no started activity means the
        // user stays on the waiting screen.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(waiting).getNextStartedActivity() == null);

        // The community is attached by a direct server update; the next retry must open
        // MainActivity and save the community id in the default shared preferences.
        Backend.master("PUT", "users/" + ParseUser.getCurrentUser().getObjectId(), new JSONObject()
                .put("communities", new org.json.JSONArray().put(Backend.communityId("Green Campus"))));
        waiting.findViewById(R.id.retryButton).performClick();
        assertEquals(MainActivity.class.getName(), next(waiting).getComponent().getClassName());
        assertEquals(Backend.communityId("Green Campus"), PreferenceManager.getDefaultSharedPreferences(waiting)
                .getString("Prefs.Key.Current.Community.Id", null));
    }
}
