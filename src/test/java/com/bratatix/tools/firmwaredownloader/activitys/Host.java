/*
 * Test helpers that play the parts of Android and the user around the app's screens. start runs
 * MainActivity with an intent, answers the permission request it may make, and builds the
 * FirmwareDownloadActivity it starts from that same intent. mainScreen builds that screen
 * directly. waitInfo pumps the main looper until a tvInfo message appears. contentUri and
 * NamesProvider serve a named content Uri, and usbDevice builds a device for the UsbManager
 * shadow.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.bratatix.tools.firmwaredownloader.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * What Android and the user do around the app, for the tests and the Launcher.
 */
public class Host {

    /**
     * Starts MainActivity with the intent, answers its permission request and returns the screen
     * it opened, created and resumed.
     */
    public static FirmwareDownloadActivity start(Intent intent, boolean grant) {
        // setup drives the activity through create, start and resume, so the shadow records
        // whatever the activity starts during those steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Permissions granted before are not asked for again.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // A new int array is all zeros, and zero equals PERMISSION_GRANTED, so only the deny
            // branch needs filling.
            int[] results = new int[permissions.length];
            // Granting through the application shadow also makes later permission checks pass, not
            // just this callback.
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            main.onRequestPermissionsResult(request.requestCode, permissions, results);
            // After the answer, the next recorded start must be the main screen.
            request = shadow.getNextStartedActivityForResult();
        }
        // MainActivity must close itself once it has handed over.
        assertTrue(main.isFinishing());
        Intent next = request.intent;
        assertEquals(FirmwareDownloadActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent MainActivity sent, so the screen sees any file Uri passed along.
        return Robolectric.buildActivity(FirmwareDownloadActivity.class, next).setup().get();
    }

    public static FirmwareDownloadActivity mainScreen() {
        // Skips MainActivity and uses no intent, so the screen starts with whatever settings the
        // test saved.
        return Robolectric.buildActivity(FirmwareDownloadActivity.class).setup().get();
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the UI thread until tvInfo's last message is the expected one, or fails after
     * timeout ms.
     */
    public static void waitInfo(FirmwareDownloadActivity activity, String expected, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        // Matches the end of the whole text, so the expected message must be the latest one and
        // must follow ": ". For example, a text ending in ": Download firmware success" matches
        // "Download firmware success".
        while (!text(activity, R.id.tvInfo).endsWith(": " + expected)) {
            // The failure message includes the current tvInfo text, which shows where the download
            // stopped.
            assertTrue("tvInfo: " + text(activity, R.id.tvInfo), System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Running the queued UI-thread tasks lets messages posted by the download thread reach
            // tvInfo.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A content:// Uri whose provider names it name and gives data.
     */
    public static Uri contentUri(String name, byte[] data) {
        Uri uri = Uri.parse("content://" + NamesProvider.AUTHORITY + "/" + name);
        Robolectric.setupContentProvider(NamesProvider.class, NamesProvider.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        return uri;
    }

    /**
     * A USB device with one interface of the class, with bulk IN and OUT endpoints.
     */
    public static UsbDevice usbDevice(String name, int vid, int pid, int interfaceClass, String product, String serial) {
        // Interface 0 with alternate setting 0 and the given class, holding the two endpoints set
        // below.
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 1, 2);
        // USB_DIR_IN | 1 gives endpoint address 0x81 and USB_DIR_OUT | 2 gives 0x02. Both are bulk
        // endpoints with 64-byte packets.
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "maker", product, "1.0", new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    public static class NamesProvider extends ContentProvider {
        static final String AUTHORITY = "firmwaredownloader.test.files";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection is ignored. The cursor always holds one row with DISPLAY_NAME in
            // column 0, the column UriUtils.GetUriName reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The write methods below change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
