/*
 * Entry screen that asks for runtime permissions, then, whether or not they are granted, imports a
 * firmware file handed over by another app and opens FirmwareDownloadActivity, finishing itself. A
 * .bin file arriving by a VIEW or SEND intent is copied into the shared firmware folder and stored
 * as the selected firmware in the app settings. Below Android 6.0 no runtime request is made and
 * the forward happens at once in onCreate.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.common.FileUtils;
import com.bratatix.tools.firmwaredownloader.common.UriUtils;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;

import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private static final int RequestCode_RequestAllPermissions = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (hasAllPermissions()) {
            onPermissionGranted();
        } else {
            requestAllPermissions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent instead of the one that started the
        // activity.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode_RequestAllPermissions) {
            // Rechecks the permissions instead of reading grantResults, so the outcome follows the
            // three checked in hasAllPermissions.
            if (hasAllPermissions()) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    private boolean hasAllPermissions() {

        boolean ok = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only these three are checked, although requestAllPermissions also asks for coarse
            // location and read storage.
            boolean p1 = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            boolean p2 = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            boolean p3 = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            ok = p1 && p2 && p3;
        }

        return ok;
    }

    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    },
                    RequestCode_RequestAllPermissions);
        }
    }

    private void onPermissionGranted() {

        handleIntent();

        Intent intent = new Intent(this, FirmwareDownloadActivity.class);
        startActivity(intent);
        // Finished so that going back from the download screen does not return here.
        this.finish();
    }

    private void onPermissionDenied() {

        handleIntent();

        Intent intent = new Intent(this, FirmwareDownloadActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            Uri uri = UriUtils.GetIntentDataUri(intent);

            Log.i(TAG, "action: " + action + " type: " + type + " uri:" + uri);

            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
                if (uri != null) {
                    String fileName = UriUtils.GetUriName(this, uri);
                    // Comparing with File.getName refuses a name with a directory part, e.g.
                    // "a/b.bin" yields "b.bin" and is rejected, so the copy stays inside the
                    // firmware folder. The extension check ignores case under an English locale,
                    // so "FW.BIN" passes.
                    if (fileName != null && fileName.equals(new File(fileName).getName()) && fileName.toLowerCase(Locale.ENGLISH).endsWith(".bin")) {
                        String filePath = AppConfigs.shared_printer_firmware_dir_path + "/" + fileName;
                        byte[] data = UriUtils.ReadFileBytesFromUri(getApplicationContext(), uri);
                        // The file becomes the selection only if non-empty data was read and
                        // written.
                        if (data != null && data.length > 0 && FileUtils.SaveBytesToFile(filePath, data)) {
                            AppSettings.setSelectedPrinterFirmware(this, fileName);
                        }
                    }
                }
            }
        }
    }

}
