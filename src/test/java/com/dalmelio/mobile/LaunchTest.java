/*
 * Tests the app's start-up gates under Robolectric. It covers the intro with granted, refused or
 * interrupted permissions, the rooted-device stop, the tablet report to the page, and the
 * backend's operation data, which can force an update, refuse an untrusted app or report a missing
 * menu. Each test points the app at the local servers first, which also resets operation data, so
 * a launch uses the default unless the test sets its own. Dialog outcomes are checked by tapping
 * the notice's positive button, then reading the next started intent and whether the activity
 * finishes.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import app.helper.PermissionManager;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.web.AndroidBridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
    }

    @Test
    public void grantedLaunchReachesTheMainScreenWithTheBackendMenu() {
        AppRun.grantMainPermissions();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Permissions are granted in advance, so the intro asks for nothing; three seconds of
        // looper time let it finish and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.idleUntil(() -> AppRun.mainUrl(main) != null);
        // The first load is the baseUrl that pointAtStandIns set.
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));
        // logged out: the login-only category stays hidden
        assertEquals(List.of("Shopping", "Customer centre"), AppRun.categoryTitles(main));
    }

    @Test
    @Config(qualifiers = "sw700dp")
    public void aTabletIsReportedToThePageAsPad() {
        MainActivity main = AppRun.launchMain().get();
        AndroidBridge bridge = AppRun.bridge(main);
        // The page reads the device type through the bridge's preferences.
        assertEquals("pad", bridge.getPreference("DEVICE_TYPE"));
    }

    @Test
    public void refusedLaunchShowsTheDeniedDialogWhoseButtonOpensTheAppSettings() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_text_view_permissions_user_ok).performClick();
        // Denying without granting leaves the permissions refused, which brings up the denied
        // dialog.
        AppRun.answerPermissionRequest(intro, false);

        AppRun.tapDialogButton(intro, "DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED", R.id.ButtonPositive);
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + intro.getPackageName(), settings.getDataString());
        // The intro closes once the settings page has been opened.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestIsARefusal() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_text_view_permissions_user_ok).performClick();
        // the system cancels the request: empty answers
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED"));

        // nothing to ask, and no listener to tell
        PermissionManager.getInstance().requestPermissions(intro, new ArrayList<>(), 0, null);
    }

    @Test
    public void operationDataGatesTheStart() throws Exception {
        // a higher version that must be installed: the forced-update dialog, whose button opens the store
        AppRun.backend.setOperationData("{\"versionInfo\":{\"mustUpdate\":\"Y\",\"ver\":\"9.9.9\"},\"checkIntegrity\":\"Y\"}");
        MainActivity main = AppRun.launchMain().get();
        AppRun.tapDialogButton(main, "DIALOG_FRAGMENT_ID_MUST_UPDATE", R.id.ButtonPositive);
        // The started intent's data holds id= followed by the package name.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("id=" + main.getPackageName()));
        assertTrue(main.isFinishing());

        // an app the server doesn't trust: the integrity alert closes it
        AppRun.backend.setOperationData("{\"checkIntegrity\":\"N\"}");
        main = AppRun.launchMain().get();
        AppRun.tapDialogButton(main, "DIALOG_FRAGMENT_ID_CHECK_INTEGRITY", R.id.ButtonPositive);
        assertTrue(main.isFinishing());

        // no menu at all: the no-menu error closes it
        AppRun.backend.setOperationData("{}");
        main = AppRun.launchMain().get();
        AppRun.tapDialogButton(main, "DIALOG_FRAGMENT_ID_NO_MENU", R.id.ButtonPositive);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rootedDeviceIsStoppedBeforeAnythingElse() {
        // Saved and restored in finally, because Build.TAGS is static and would otherwise stay
        // changed for later tests in the same JVM.
        String tags = Build.TAGS;
        // Tags containing test-keys are what this test uses to reach the rooted-device path.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // No permission request and no permission button: the rooted dialog comes before the
            // intro's permission step.
            assertNull(shadowOf(intro).getLastRequestedPermission());
            assertNull(intro.findViewById(R.id.intro_text_view_permissions_user_ok));
            AppRun.tapDialogButton(intro, "DIALOG_FRAGMENT_ID_OS_ROOTED_DEVICE", R.id.ButtonPositive);
            assertTrue(intro.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }
}
