package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.support.AppUrlMapper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.idleUntil(() -> AppRun.mainUrl(main) != null);
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));
        // logged out: the login-only category stays hidden
        assertEquals(List.of("Shopping", "Customer centre"), AppRun.categoryTitles(main));
    }
}
