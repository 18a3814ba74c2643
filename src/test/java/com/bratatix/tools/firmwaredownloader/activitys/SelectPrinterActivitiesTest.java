/*
 * Robolectric tests of the four select screens (COM, USB, NET and Bluetooth SPP). Each test drives
 * one screen to a choice and then reads tvPort on the main screen, so a choice counts only once it
 * has been saved. USB devices and the Bluetooth adapter are imitated with Robolectric shadows. The
 * network printer is a StandInPrinter on the loopback address. The static pick helper serves every
 * list-based screen: it waits for rows, reads one row's texts and taps it.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

/**
 * Each select screen saves the printer picked, and the main screen shows it on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPrinterActivitiesTest {
    /**
     * Root directory handed to StandInPrinter; only the network test uses it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the port text from Host.mainScreen(), which reflects whatever the select screen left
     * saved.
     */
    private static String mainScreenPort() {
        return Host.text(Host.mainScreen(), R.id.tvPort);
    }

    /**
     * Waits for the list to hold count rows, taps the row at position and returns its two texts.
     */
    private static String pick(Activity activity, int count, int position) throws Exception {
        ListView list = activity.findViewById(R.id.listViewPrinters);
        // Rows may arrive from background work. The loop polls at most 200 times, 20 ms apart
        // (about 4 s), and idles the main looper each time so posted adapter updates run. It stops
        // early once count rows exist.
        for (int i = 0; i < 200 && list.getAdapter().getCount() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails both when too few rows came and when more than count came.
        assertEquals(count, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row just for reading its texts.
        View row = list.getAdapter().getView(position, null, list);
        // Name and address are joined by "|", e.g. "P58 SN1|VID:0483 PID:5720".
        String texts = ((TextView) row.findViewById(R.id.tvPrinterDeviceName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvPrinterDeviceAddress)).getText();
        shadowOf(list).performItemClick(position);
        // A pick must close the select screen.
        assertTrue(activity.isFinishing());
        return texts;
    }

    @Test
    public void comPathAndBaudrateAreSavedAndEmptyPathIsRefused() {
        SelectCOMPrinterActivity activity = Robolectric.buildActivity(SelectCOMPrinterActivity.class).setup().get();
        // OK with an empty path must neither close the screen nor save a port.
        activity.findViewById(R.id.buttonOK).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Please select printer", mainScreenPort());

        ((EditText) activity.findViewById(R.id.editTextCOMDevicePath)).setText("/dev/ttyS1");
        activity.findViewById(R.id.buttonOK).performClick();
        assertTrue(activity.isFinishing());
        // No baud rate was entered, so ",9600" is the value the screen holds without input.
        assertEquals("Selected printer:\nCOM: /dev/ttyS1,9600", mainScreenPort());
    }

    @Test
    public void onlyUsbPrintersAreListedAndTheTappedOneIsSaved() throws Exception {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument grants permission for the device. Only this device has the printer
        // class; the mass-storage one must not be listed, hence count 1 below.
        shadowOf(usbManager).addOrUpdateUsbDevice(Host.usbDevice("/dev/bus/usb/001/002", 0x0483, 0x5720, UsbConstants.USB_CLASS_PRINTER, "P58", "SN1"), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(Host.usbDevice("/dev/bus/usb/001/003", 0x0781, 0x5567, UsbConstants.USB_CLASS_MASS_STORAGE, "Disk", "SN2"), true);
        Activity activity = Robolectric.buildActivity(SelectUSBPrinterActivity.class).setup().get();
        // Vendor 0x0483 and product 0x5720 show as four upper-case hex digits each.
        assertEquals("P58 SN1|VID:0483 PID:5720", pick(activity, 1, 0));
        assertEquals("Selected printer:\nUSB: P58 SN1 VID:0483 PID:5720", mainScreenPort());
    }

    @Test
    public void networkPrinterThatAnswersTheDiscoveryIsListedAndSaved() throws Exception {
        StandInPrinter printer = new StandInPrinter(folder.getRoot());
        // Started before the screen so it can answer discovery, and stopped in finally so it shuts
        // down even when an assert fails.
        printer.Start();
        try {
            AppConfigs.net_printer_discover_address = "127.0.0.1";
            Activity activity = Robolectric.buildActivity(SelectNETPrinterActivity.class).setup().get();
            assertEquals("StandInPrinter|127.0.0.1", pick(activity, 1, 0));
            assertEquals("Selected printer:\nNET: 127.0.0.1", mainScreenPort());
        } finally {
            printer.Stop();
        }
    }

    @Test
    public void bluetoothDevicesFoundAreListedAndTheTappedOneIsSaved() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before setup, and setup must then start discovery.
        shadowOf(adapter).setEnabled(true);
        Activity activity = Robolectric.buildActivity(SelectBTSPPPrinterActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());
        String[][] found = {{"P58", "00:11:22:33:44:55", "-60"}, {"MTP-II", "66:77:88:99:AA:BB", "-45"}};
        for (String[] device : found) {
            // Imitates the system's ACTION_FOUND broadcast; EXTRA_RSSI is a short, hence
            // Short.parseShort.
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(device[1]))
                    .putExtra(BluetoothDevice.EXTRA_NAME, device[0])
                    .putExtra(BluetoothDevice.EXTRA_RSSI, Short.parseShort(device[2])));
        }
        // Taps the second row. The row shows "name(RSSI:value)", but only the address is saved, as
        // the main screen's text shows.
        assertEquals("MTP-II(RSSI:-45)|66:77:88:99:AA:BB", pick(activity, 2, 1));
        assertEquals("Selected printer:\nBTSPP: 66:77:88:99:AA:BB", mainScreenPort());
    }
}
