/*
 * Drives the download button of FirmwareDownloadActivity over each port type and checks what a
 * printer object, started by setUp in a temporary folder, received. tearDown stops that printer
 * and any socat process. Each transfer test saves a port and a firmware file and clicks download.
 * For USB, serial and Bluetooth the test wires the printer to the app's link itself; the network
 * tests only point the app at 127.0.0.1. The test then waits for the final tvInfo message and
 * compares firmware_1.bin in the temporary folder with the image sent. The last test checks the
 * messages shown when a download cannot start or is already running.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.common.FileUtils;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import standin.StandInPrinter;

/**
 * The main screen's download button, the stand-in printer on the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.RecordingUsbManager.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInPrinter printer;
    /**
     * Kept so that tearDown can end the pty pair a test started. It is null when no serial line
     * was made.
     */
    private Process socat;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Keeps the connection the app opens, for the printer's side of it.
     */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        /**
         * Static because Robolectric creates the shadow instance, and volatile because the app may
         * open the device off the test thread. The last connection opened replaces any earlier
         * one.
         */
        static volatile UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    @Before
    public void setUp() throws Exception {
        printer = new StandInPrinter(folder.getRoot());
        printer.Start();
    }

    @After
    public void tearDown() throws Exception {
        printer.Stop();
        if (socat != null) socat.destroy();
    }

    /**
     * Seeding Random with the size makes the bytes repeatable, so image(5000) is the same array on
     * every run.
     */
    private static byte[] image(int size) {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        return image;
    }

    private static PortParam port(String type, String address) {
        PortParam port = new PortParam();
        port.m_portType = type;
        // One address string fills the COM path, the IP address and the Bluetooth address
        // together, so this one helper serves all three port types. USB callers set
        // m_usbPrinterDevice afterwards.
        port.m_comPortDevicePath = port.m_netPortIPAddress = port.m_btsppPortBluetoothAddress = address;
        return port;
    }

    private void serve(InputStream in, OutputStream out, boolean proto) {
        // Runs on its own thread because serving blocks on reads while the test thread keeps
        // pumping the UI looper in waitInfo.
        new Thread(() -> {
            try {
                if (proto) printer.ServeProto(in, out);
                else printer.ServeRaw(in, out);
            } catch (Exception e) {
                // The app closed its side.
            }
        }).start();
    }

    /**
     * A pty pair; returns the app's end, the printer's end is "printer" beside it.
     */
    private String serialLine() throws Exception {
        String dir = folder.getRoot().getPath();
        // socat links two raw, non-echoing ptys as dir/app and dir/printer, so bytes written at
        // one end are read at the other.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/app", "pty,raw,echo=0,link=" + dir + "/printer").start();
        // Polls up to 250 times at 20 ms each, about 5 s, for the link to appear. It then returns
        // the path whether or not the link appeared.
        for (int i = 0; i < 250 && !new File(dir, "printer").exists(); i++) Thread.sleep(20);
        return dir + "/app";
    }

    private FirmwareDownloadActivity clickDownload(PortParam port, byte[] image) {
        // The port, the firmware file under the shared directory and the selected name are all in
        // place before the click, so the download finds them.
        AppSettings.saveSelecedPrinterPortParam(app, port);
        FileUtils.SaveBytesToFile(AppConfigs.shared_printer_firmware_dir_path + "/fw.bin", image);
        AppSettings.setSelectedPrinterFirmware(app, "fw.bin");
        FirmwareDownloadActivity screen = Host.mainScreen();
        screen.findViewById(R.id.buttonDownloadPrinterFirmware).performClick();
        return screen;
    }

    private void download(PortParam port, byte[] image, String expected) throws Exception {
        received(clickDownload(port, image), image, expected);
    }

    private void received(FirmwareDownloadActivity screen, byte[] image, String expected) throws Exception {
        // Waits up to 60 s for the final message. Then firmware_1.bin in the temporary folder, the
        // folder the printer was started in, must equal the image byte for byte.
        Host.waitInfo(screen, expected, 60000);
        assertArrayEquals(image, Files.readAllBytes(new File(folder.getRoot(), "firmware_1.bin").toPath()));
    }

    @Test
    public void usbSendsThePacketProtocolInThePacketSizeThePrinterNamed() throws Exception {
        UsbDevice device = Host.usbDevice("/dev/bus/usb/001/002", 0x0483, 0x5720, UsbConstants.USB_CLASS_PRINTER, "P58", "SN1");
        // Passing true also grants the app permission for the device, so no permission prompt
        // interrupts the download.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        PortParam port = port(PortParam.PortType_USB, "");
        port.m_usbPrinterDevice = new DSUSBPrinterDevice(device);
        byte[] image = image(5000);
        FirmwareDownloadActivity screen = clickDownload(port, image);
        // The connection's pipes exist once the app has claimed the interface.
        Host.waitInfo(screen, "Testing communication…", 5000);
        // opened is read only after the wait, by which time openDevice has run.
        ShadowUsbDeviceConnection connection = shadowOf(RecordingUsbManager.opened);
        // The app's outgoing bytes feed the printer's input. The printer's writes are pushed back
        // as incoming data on the same connection, with single bytes going through the array form.
        serve(connection.getOutgoingDataStream(), new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                connection.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        }, true);
        received(screen, image, "Download firmware success");
        // The largest packet the printer received must equal the packet size it reported, which
        // shows the app filled its packets to the full size.
        assertEquals(printer.packetSize, printer.largestPacket);
    }

    @Test
    public void comAt9600SwitchesTo115200ThenSendsThePacketProtocol() throws Exception {
        String path = serialLine();
        serve(new FileInputStream(folder.getRoot() + "/printer"), new FileOutputStream(folder.getRoot() + "/printer"), true);
        // The port keeps PortParam's default baud rate, and afterwards the printer must be running
        // at 115200.
        download(port(PortParam.PortType_COM, path), image(3000), "Download firmware success");
        assertEquals(115200, printer.baudrate);
    }

    @Test
    public void netUpTo1048576BytesSendsThePacketProtocolOverUdp() throws Exception {
        // 1048576 bytes is 1 MiB, so 5000 bytes is well under the limit.
        download(port(PortParam.PortType_NET, "127.0.0.1"), image(5000), "Download firmware success");
    }

    @Test
    public void netOver1048576BytesSendsTheRawCommandOverTcp() throws Exception {
        // 1048577 is one byte over the limit. The raw TCP path ends with a different message from
        // the one the packet protocol ends with.
        download(port(PortParam.PortType_NET, "127.0.0.1"), image(1048577), "Firmware sent, the printer updates itself and restarts");
    }

    @Test
    public void bluetoothSendsTheRawCommand() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The printer is attached to the shadow socket's streams: the sink holds what the app
        // writes, and the feeder supplies what the app reads.
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID());
        serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), false);
        download(port(PortParam.PortType_BTSPP, "00:11:22:33:44:55"), image(10000), "Firmware sent, the printer updates itself and restarts");
    }

    @Test
    public void guardsShowTheirMessageAndSendNothing() throws Exception {
        FirmwareDownloadActivity screen = Host.mainScreen();
        screen.findViewById(R.id.buttonDownloadPrinterFirmware).performClick();
        // With fresh settings no port is saved, so the click stops at the port check.
        assertEquals("Please select printer", Host.text(screen, R.id.tvPort));

        // The port is saved after the screen was built, yet the test expects the next click to see
        // it and move on to the firmware check.
        AppSettings.saveSelecedPrinterPortParam(app, port(PortParam.PortType_NET, "127.0.0.1"));
        screen.findViewById(R.id.buttonDownloadPrinterFirmware).performClick();
        assertEquals("Please select printer firmware", Host.text(screen, R.id.tvInfo));

        // A COM printer that never answers keeps the first download in its link test.
        String line = serialLine();
        screen = clickDownload(port(PortParam.PortType_COM, line), image(100));
        Host.waitInfo(screen, "Testing communication…", 5000);
        // The second click comes while the first download is still testing the link, because
        // nothing serves the printer end of the pty.
        screen.findViewById(R.id.buttonDownloadPrinterFirmware).performClick();
        Host.waitInfo(screen, "A download is running, please wait", 1000);
        Host.waitInfo(screen, "Test communication failed", 10000);
        // No firmware reached the printer.
        assertEquals(0, printer.receivedCount);
        // The failed link test leaves the serial line closed.
        String pts = new File(line).getCanonicalPath();
        // getCanonicalPath resolves the socat link to its /dev/pts device, and no open descriptor
        // of this process may resolve to that device.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(pts, fd.getCanonicalPath());
    }
}
