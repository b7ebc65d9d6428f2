/*
 * Plays the splash animation and, when it ends, either sends a signed-in user onward or enables
 * the login and sign-up buttons. onCreate sets mSkipOnBoarding from the cached Parse user and
 * RealmManager.hasMigrate(). onPostCreate then starts the animation, and the listener given to
 * animate reacts only when the set finishes. When skipping, it opens the main or privacy screen
 * depending on hasAcceptedTOS and closes the splash task. Otherwise it logs out if the migration
 * flag is set and wires both buttons to onClick.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.parse.ParseUser;

import studio.solsanor.android.core.animations.ViewPropertyAnimatorCompatSet;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.parse.ParseUserConnectionManager;
import studio.solsanor.wasteapp.realm.RealmManager;

public class SplashScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delays and durations below are in milliseconds, as passed to setStartDelay and setDuration.
     */
    private static final long STARTUP_DELAY = 300;
    private static final long ANIM_ITEM_DURATION = 1000;
    private static final long ANIM_BUTTON_DURATION = 500;
    private static final long ITEM_DELAY = 300;

    /**
     * True only when a user is cached, that user's emailVerified flag is set and hasMigrate is
     * false; it picks both which views animate and where the animation end leads.
     */
    private boolean mSkipOnBoarding;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //noinspection ConstantConditions
        mSkipOnBoarding = ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean(
                "emailVerified") && !RealmManager.hasMigrate();
    }

    private void startAnimation() {
        animate(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                if (mSkipOnBoarding) {
                    if (ParseUser.getCurrentUser()
                                 .getBoolean("hasAcceptedTOS")) {
                        MainActivity.startActivity(SplashScreenActivity.this);
                    } else {
                        PrivacyActivity.startActivity(SplashScreenActivity.this);
                    }
                    // finishAffinity closes this activity and those below it in the task, so back
                    // from the next screen does not land on the splash.
                    finishAffinity();
                } else {
                    // A set migration flag forces a logout, so the user has to sign in again
                    // through the buttons wired below.
                    if (RealmManager.hasMigrate()) {
                        ParseUserConnectionManager.INSTANCE.logout(SplashScreenActivity.this,
                                null);
                    }

                    // Listeners are attached only after the animation, so taps during it do
                    // nothing.
                    findViewById(R.id.login_button).setOnClickListener(SplashScreenActivity.this);
                    findViewById(R.id.first_time_here_button).setOnClickListener(
                            SplashScreenActivity.this);
                }
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started here, after onCreate has set the layout and mSkipOnBoarding.
        startAnimation();
    }

    private void animate(ViewPropertyAnimatorListener animatorListener) {
        ImageView imageView = (ImageView) findViewById(R.id.splash_screen_logo);
        final ViewGroup container = (ViewGroup) findViewById(R.id.container);
        View bottomBar = findViewById(R.id.airbus_logo);
        //noinspection ResourceType
        ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
        // The logo moves up 100 dp converted to pixels, e.g. -300 px at density 3.0, starting
        // after 300 ms and lasting 1000 ms; it is not added to the set.
        ViewCompat.animate(imageView)
                .translationY(-100 * getResources().getDisplayMetrics().density)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .start();
        // Each child starts 500 ms plus 300 ms per index into the container, so child 0 starts at
        // 500 ms and child 2 at 1100 ms, staggering them in layout order.
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);

            if (child instanceof Button) {
                // Buttons scale to full size over 500 ms only when onboarding is not skipped;
                // signed-in users never see them animate.
                if (!mSkipOnBoarding) {
                    set.play(ViewCompat.animate(child).scaleX(1).scaleY(1)
                                       .setStartDelay(
                                               (ANIM_ITEM_DURATION / 2) + (i * ITEM_DELAY))
                                       .setDuration(ANIM_BUTTON_DURATION));
                }
            } else {
                // Non-button children fade to full opacity and shift down 12 dp over 1000 ms.
                set.play(ViewCompat.animate(child)
                                   .alpha(1)
                                   .translationY(12 * getResources().getDisplayMetrics().density)
                                   .setStartDelay(
                                           (ANIM_ITEM_DURATION / 2) + (i * ITEM_DELAY))
                                   .setDuration(ANIM_ITEM_DURATION));
            }
        }


        //noinspection ResourceType
        set.play(ViewCompat.animate(bottomBar)
                           .alpha(1)
                           .setStartDelay(800)
                           .setDuration(ANIM_ITEM_DURATION));
        set.setInterpolator(new DecelerateInterpolator());
        // The listener follows the set's children and the bottom bar only, since the logo
        // animation runs outside the set.
        set.setListener(animatorListener);
        set.start();
    }

    @Override
    public void onClick(final View v) {
        // Only the two button ids wired at the animation end are handled; other views fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.login_button:
                SignInActivityKt.startSignInActivity(this);
                break;
            case R.id.first_time_here_button:
                SignUpActivityKt.startSignUpActivity(this);
                break;
        }
    }

    @Override
    protected boolean showWarningBeforeCloseTheApp() {
        return true;
    }
}
