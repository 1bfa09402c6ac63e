package com.dalmelio.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.NoticeDialogFragment;

import com.dalmelio.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    /** A screen as IntroActivity and MainActivity use the base: it records what reaches it. */
    public static class Screen extends BaseFragmentActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onLoadMain() {
            calls.add("loadMain");
        }

        @Override
        protected void onPermissionsRefused() {
            handlePermissionsDenied();
        }

        @Override
        public void onDialogButtonClick(FragmentManager fm, String tag, int fragmentId, String dialogId, int which,
                Object data, Object extra) {
            calls.add(dialogId + ":" + which);
        }
    }

    @Test
    public void grantedMainPermissionsLoadTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.startPermissionCheck();
        assertEquals(List.of("loadMain"), screen.calls);
    }

    @Test
    public void refusedPermissionsShowTheDeniedNoticeWhoseButtonReachesTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.requestMainPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        NoticeDialogFragment notice = (NoticeDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED");
        View positive = notice.getDialog().findViewById(R.id.ButtonPositive);
        assertEquals(screen.getString(R.string.settings), ((android.widget.Button) positive).getText().toString());
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED:1"), screen.calls);
        assertTrue(notice.isDismissed());
    }
}
