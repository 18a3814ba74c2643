package com.bratatix.tools.firmwaredownloader.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void permissionsDeniedOrGrantedBothOpenTheMainScreen() {
        for (boolean grant : new boolean[]{false, true}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertTrue(Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            activity.onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
            assertEquals(FirmwareDownloadActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
