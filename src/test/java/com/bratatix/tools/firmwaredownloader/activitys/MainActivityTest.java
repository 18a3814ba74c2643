/*
 * Robolectric tests of FirmwareDownloadActivity: it is started from launcher, VIEW and SEND
 * intents, it is resumed after settings change, and its firmware picker is driven. Source files
 * are written to a per-test temporary folder. An accepted import must show its bare name in
 * editTextPrinterFirmware and put IMAGE under that name in the shared firmware directory. A
 * refused one must leave the field empty and write nothing there.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.common.FileUtils;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Start, imports, the main screen and the firmware picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so source files never
     * start out in the shared firmware directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Nonzero content, so a copy can be told apart from an empty file; every importing test
     * expects exactly these bytes back.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5};

    /**
     * Gives a file: scheme Uri, unlike Host.contentUri, so the tests cover both kinds of Uri.
     */
    private Uri file(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileUtils.SaveBytesToFile(file.getPath(), data);
        return Uri.fromFile(file);
    }

    /**
     * Always compares against IMAGE, so call it only for files written with IMAGE.
     */
    private void assertImported(FirmwareDownloadActivity screen, String name) {
        assertEquals(name, Host.text(screen, R.id.editTextPrinterFirmware));
        assertArrayEquals(IMAGE, FileUtils.ReadBytesFromFile(AppConfigs.shared_printer_firmware_dir_path + "/" + name));
    }

    @Test
    public void permissionsDeniedOrGrantedBothOpenTheMainScreen() {
        // The two starts differ only in the boolean passed to Host.start; the test passes when
        // neither start fails.
        Host.start(new Intent(Intent.ACTION_MAIN), false);
        Host.start(new Intent(Intent.ACTION_MAIN), true);
    }

    @Test
    public void viewAndSendOfBinFilesAreImported() throws Exception {
        // fw.bin arrives as a file Uri in the VIEW data, and FW2.BIN as a content Uri in
        // EXTRA_STREAM, so the upper-case extension is accepted too.
        assertImported(Host.start(new Intent(Intent.ACTION_VIEW, file("fw.bin", IMAGE)), true), "fw.bin");
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Host.contentUri("FW2.BIN", IMAGE));
        assertImported(Host.start(send, true), "FW2.BIN");
    }

    @Test
    public void otherExtensionsAndEmptyFilesAreRefused() throws Exception {
        // Three refusals: a .txt extension, a zero-byte .bin, and a name holding an encoded slash.
        for (Uri uri : new Uri[]{file("notes.txt", IMAGE), file("empty.bin", new byte[0]), Host.contentUri("a%2Fb.bin", IMAGE)}) {
            FirmwareDownloadActivity screen = Host.start(new Intent(Intent.ACTION_VIEW, uri), true);
            assertEquals("", Host.text(screen, R.id.editTextPrinterFirmware));
            // Looks where a file named from the Uri's last path segment would have landed.
            assertFalse(new File(AppConfigs.shared_printer_firmware_dir_path, uri.getLastPathSegment()).exists());
        }
    }

    @Test
    public void mainScreenShowsTitleAndRereadsSelectionOnResume() {
        // setup() runs create, start and resume, so the screen is already in its resumed state.
        ActivityController<FirmwareDownloadActivity> controller = Robolectric.buildActivity(FirmwareDownloadActivity.class).setup();
        FirmwareDownloadActivity screen = controller.get();
        assertEquals("FirmwareDownloader-1.0", screen.getTitle().toString());
        // With no port saved, the prompt text is shown.
        assertEquals("Please select printer", Host.text(screen, R.id.tvPort));

        PortParam port = new PortParam();
        port.m_portType = PortParam.PortType_NET;
        port.m_netPortIPAddress = "127.0.0.1";
        // Settings are written behind the running screen's back, so only a reread can bring them
        // onto it.
        AppSettings.saveSelecedPrinterPortParam(screen, port);
        AppSettings.setSelectedPrinterFirmware(screen, "saved.bin");
        // Pause then resume; the following asserts pass only if the screen reloads the port and
        // firmware at this point.
        controller.pause().resume();
        assertEquals("Selected printer:\nNET: 127.0.0.1", Host.text(screen, R.id.tvPort));
        assertEquals("saved.bin", Host.text(screen, R.id.editTextPrinterFirmware));
    }

    @Test
    public void pickedFirmwareIsCopiedAndSelectedAndEmptyOneChangesNothing() {
        FirmwareDownloadActivity screen = Host.mainScreen();
        for (String name : new String[]{"picked.bin", "empty.bin"}) {
            screen.findViewById(R.id.buttonSelectPrinterFirmware).performClick();
            // The click must have started an activity for result with ACTION_GET_CONTENT; its
            // intent is reused to send the answer back.
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            Uri uri = Host.contentUri(name, name.equals("picked.bin") ? IMAGE : new byte[0]);
            // Delivers RESULT_OK with the content Uri as data, as a picker would.
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
            // Expects "picked.bin" on both passes, so the empty pick must leave the field and the
            // earlier copy untouched.
            assertImported(screen, "picked.bin");
        }
    }
}
