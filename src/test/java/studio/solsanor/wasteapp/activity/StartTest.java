/*
 * Checks what a freshly installed app shows after its splash screen: the login button must start
 * SignInActivity and the first-time button must start SignUpActivity.
 */
package studio.solsanor.wasteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.R;

/** Job 1: the launcher routes a new install to the login / first-time buttons. */
public class StartTest extends AppTest {

    @Test
    public void newInstallShowsLoginAndFirstTimeButtons() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The main looper's clock is moved three seconds ahead so that any work the splash posts
        // with a delay runs before the buttons are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        splash.findViewById(R.id.login_button).performClick();
        // Each click is checked through the next started intent, so the two checks must stay in
        // this order.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        splash.findViewById(R.id.first_time_here_button).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
