/*
 * Downloads a firmware image to a printer on a worker thread and reports each step in a TextView,
 * posting every update to the UI thread. A caller fills m_firmwarePort and m_firmwareData, then
 * calls startThread. run goes through threadFunction to downloadFirmware, which checks the inputs
 * and picks a transfer by port type. Each transfer opens one of the shared connection objects and
 * sends the data in one of two ways: through the DSCommProto download protocol after a link test,
 * or as a raw command stream with a length header. It then closes that connection. Two counters
 * let isThreadRunning tell whether a run is still in progress, and stopThread closes any
 * connection left open.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import com.bratatix.tools.firmwaredownloader.R;
import com.lvrenyang.dscomio.DSCOMIO;
import com.lvrenyang.dsio.DSBTSPPClientIO;
import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSTCPClientIO;
import com.lvrenyang.dsio.DSUDPClientIO;
import com.lvrenyang.dsio.DSUSBClientIO;
import com.lvrenyang.dsprint.DSCommProto;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;
import com.lvrenyang.yhio.YHBTTouChuanIO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FirmwareDownloadRunnable implements Runnable {

    /**
     * One connection object per transport, created once and reused by every run; the download
     * methods open and close them, and stopThread closes whichever is still open.
     */
    private DSCOMIO com = new DSCOMIO();
    private DSUSBClientIO usb = new DSUSBClientIO();
    private DSTCPClientIO tcp = new DSTCPClientIO();
    private DSUDPClientIO udp = new DSUDPClientIO();
    private DSBTSPPClientIO btspp = new DSBTSPPClientIO();
    /**
     * Built on btspp, so its link is opened and closed through btspp.
     */
    private YHBTTouChuanIO yhbt = new YHBTTouChuanIO(btspp);

    /**
     * startThread increments started_count on the caller's thread and run increments
     * finished_count when the worker ends, so the two differ while a run is active.
     */
    private volatile int started_count = 0;
    private volatile int finished_count = 0;
    private boolean exit_runnable = false;

    private Activity activity;
    private TextView textViewInfo;

    /**
     * Both must be set before startThread, since they are read on the worker thread; a null port
     * or null or empty data ends the run with a message.
     */
    public PortParam m_firmwarePort;
    public byte[] m_firmwareData;

    public  FirmwareDownloadRunnable (Activity activity, TextView textViewInfo) {
        this.activity = activity;
        this.textViewInfo = textViewInfo;
    }
    @Override
    public void run() {
        threadFunction();
        // Reached even when the download throws, because threadFunction catches every Throwable;
        // otherwise a failed run would leave isThreadRunning true for good.
        finished_count++;
    }

    public boolean isThreadRunning() {
        return (started_count != finished_count);
    }

    public boolean startThread() {
        // Refuses a second run while one is active, since both would share the same connection
        // objects.
        if (isThreadRunning()) {
            showMessage(R.string.firmwaredownloadrunnable_task_running_please_wait);
            return false;
        }
        // Counted before the thread starts, so isThreadRunning is already true when startThread
        // returns.
        started_count++;
        exit_runnable = false;
        Thread thread = new Thread(this);
        thread.start();
        return true;
    }
    public void stopThread() {
        // Does not wait for the worker; isThreadRunning stays true until run returns.
        exit_runnable = true;
        if (com.IsOpened()) com.Close();
        if (usb.IsOpened()) usb.Close();
        if (tcp.IsOpened()) tcp.Close();
        if (udp.IsOpened()) udp.Close();
        if (btspp.IsOpened()) btspp.Close();
    }


    public void showMessage(String message) {
        // Called from the worker thread, so the TextView change is posted to the UI thread; the
        // whole text is replaced by one line such as "14:03:07.250: message".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String head = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
                textViewInfo.setText(head + ": " + message);
            }
        });
    }

    public void showMessage(int message_id) {
        String message = activity.getString(message_id);
        showMessage(message);
    }

    public void appendMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String head = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
                // Keeps the earlier text and adds the new timestamped line below it, so the log
                // grows through the run.
                textViewInfo.setText(textViewInfo.getText().toString() + "\n" + head + ": " + message);
            }
        });
    }
    public void appendMessage(int message_id) {
        String message = activity.getString(message_id);
        appendMessage(message);
    }

    private void threadFunction() {
        try {
            downloadFirmware();
        } catch (Throwable e) {
            e.printStackTrace();
            showMessage(e.toString());
        }
    }

    private boolean downloadFirmware() {

        if (m_firmwarePort == null) {
            showMessage(R.string.firmwaredownloadrunnable_null_firmware_download_port);
            return false;
        }
        if (m_firmwareData == null || m_firmwareData.length == 0) {
            showMessage(R.string.firmwaredownloadrunnable_null_firmware_data);
            return false;
        }

        // compareTo returning zero means the strings match exactly; an unknown type falls through
        // to return false without a message.
        if (m_firmwarePort.m_portType.compareTo(PortParam.PortType_USB) == 0) {
            return downloadFirmwareWithProtoViaUSB();
        } else if (m_firmwarePort.m_portType.compareTo(PortParam.PortType_COM) == 0) {
            return downloadFirmwareWithProtoViaCOM();
        } else if (m_firmwarePort.m_portType.compareTo(PortParam.PortType_NET) == 0) {
            // Network images above 1048576 bytes go as a raw TCP command stream and smaller ones
            // use the UDP protocol; for example 2,000,000 bytes takes TCP port 9100 in 131072-byte
            // blocks, while 500,000 bytes takes UDP port 5100.
            if (m_firmwareData.length > 1048576)
                return downloadFirmwareWithCmdViaTCP();
            else
                return downloadFirmwareWithProtoViaUDP();
        } else if (m_firmwarePort.m_portType.compareTo(PortParam.PortType_BTSPP) == 0) {
            return downloadFirmwareWithCmdViaBTSPP();
        }

        return false;
    }

    private boolean downloadFirmwareWithProtoViaUSB() {
        // Looks up the attached USB device matching the saved printer description; null means that
        // printer is not connected now.
        UsbDevice device = DSUSBPrinterDiscover.GetUSBDeviceFromUSBPrinterDevice(activity, m_firmwarePort.m_usbPrinterDevice);
        if (device == null) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_not_found_desired_usb_printer) + m_firmwarePort);
            return false;
        }

        if (device == null) {
            showMessage(R.string.firmwaredownloadrunnable_not_found_usb_printer);
            return false;
        }
        // Asks for USB access only when it is not already held; whether the open then works is
        // judged by IsOpened.
        if (!DSUSBClientIO.CheckUsbDevicePermission(device, activity)) {
            DSUSBClientIO.RequestUsbDevicePermission(device, activity);
        }
        showMessage(R.string.firmwaredownloadrunnable_connecting_usb_printer);
        usb.Open(device, activity);
        if (!usb.IsOpened()) {
            showMessage(R.string.firmwaredownloadrunnable_connect_usb_printer_failed);
            return false;
        } else {
            showMessage(R.string.firmwaredownloadrunnable_connect_usb_printer_success);
        }

        // Link test and download use a timeout of 1000 with 5 retries, and the connection is
        // closed whatever the result.
        boolean ret = downloadFirmwareWithProto(usb, m_firmwareData, 1000, 5);
        usb.Close();
        return ret;
    }

    private boolean downloadFirmwareWithProtoViaCOM() {
        showMessage(activity.getString(R.string.firmwaredownloadrunnable_opening_com_device) + m_firmwarePort.m_comPortDevicePath);
        com.Open(m_firmwarePort.m_comPortDevicePath, m_firmwarePort.m_comPortBaudrate);
        if (com.IsOpened()) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_open_com_device_success) + m_firmwarePort.m_comPortDevicePath);
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_open_com_device_failed) + m_firmwarePort.m_comPortDevicePath);
            return false;
        }

        showMessage(R.string.firmwaredownloadrunnable_testing_communication);
        // This first test runs at the saved baud rate, before any rate change.
        String response = DSCommProto.CommTest(com, 1000, 5);
        if (response == null) {
            com.Close();
            showMessage(R.string.firmwaredownloadrunnable_test_communication_failed);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_test_communication_success) + response);
        }

        // A rate below 115200, such as the default 9600, is raised for the transfer: the printer
        // is asked to switch, and the local port is set to 115200 even when that request fails.
        // The link test inside downloadFirmwareWithProto then runs at 115200 and fails if the
        // printer did not follow.
        if (m_firmwarePort.m_comPortBaudrate < 115200) {
            showMessage(R.string.firmwaredownloadrunnable_changing_printer_com_baudrate);
            if (!DSCommProto.ChangeBaudrate(com, 115200, 1000, 1)) {
                showMessage(R.string.firmwaredownloadrunnable_change_printer_com_baudrate_failed_ignore_it);
            } else {
                showMessage(R.string.firmwaredownloadrunnable_change_printer_com_baudrate_success);
            }
            com.SetBaudrate(115200);

        }
        boolean ret = downloadFirmwareWithProto(com, m_firmwareData, 1000, 5);
        com.Close();
        return ret;
    }

    private boolean downloadFirmwareWithProtoViaUDP() {

        showMessage(activity.getString(R.string.firmwaredownloadrunnable_connecting_net_printer) + m_firmwarePort.m_netPortIPAddress);
        // Binds to any local address with a system-chosen port and talks to the printer's port
        // 5100.
        udp.Open("0.0.0.0", 0, m_firmwarePort.m_netPortIPAddress, 5100);
        if (!udp.IsOpened()) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_net_printer_failed) + m_firmwarePort.m_netPortIPAddress);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_net_printer_success) + m_firmwarePort.m_netPortIPAddress);
        }

        // A shorter timeout of 300 with 100 retries, against 1000 and 5 for USB and COM.
        boolean ret = downloadFirmwareWithProto(udp, m_firmwareData, 300, 100);
        udp.Close();
        return ret;
    }

    private boolean downloadFirmwareWithCmdViaTCP() {

        showMessage(activity.getString(R.string.firmwaredownloadrunnable_connecting_net_printer) + m_firmwarePort.m_netPortIPAddress);
        tcp.Open(m_firmwarePort.m_netPortIPAddress, 9100, 5000);
        if (!tcp.IsOpened()) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_net_printer_failed) + m_firmwarePort.m_netPortIPAddress);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_net_printer_success) + m_firmwarePort.m_netPortIPAddress);
        }

        // Blocks of 131072 bytes, 10 ms between blocks and 10 closing status writes.
        boolean ret = downloadFirmwareWithCmd(tcp, m_firmwareData, 131072, 10, 10);
        tcp.Close();
        return ret;
    }

    private boolean downloadFirmwareWithCmdViaBTSPP() {

        showMessage(activity.getString(R.string.firmwaredownloadrunnable_connecting_bluetooth_printer) + m_firmwarePort.m_btsppPortBluetoothAddress);
        btspp.Open(m_firmwarePort.m_btsppPortBluetoothAddress, 5000L);
        if (!btspp.IsOpened()) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_bluetooth_printer_failed) + m_firmwarePort.m_btsppPortBluetoothAddress);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_bluetooth_printer_success) + m_firmwarePort.m_btsppPortBluetoothAddress);
        }

        // Bluetooth uses smaller 4096-byte blocks with 100 ms between them.
        boolean ret = downloadFirmwareWithCmd(btspp, m_firmwareData, 4096, 100, 10);
        btspp.Close();
        return ret;
    }

    private boolean downloadFirmwareWithCmdViaYHBT() {
        showMessage(activity.getString(R.string.firmwaredownloadrunnable_connecting_bluetooth_printer) + m_firmwarePort.m_btsppPortBluetoothAddress);
        btspp.Open(m_firmwarePort.m_btsppPortBluetoothAddress, 5000L);
        if (!btspp.IsOpened()) {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_bluetooth_printer_failed) + m_firmwarePort.m_btsppPortBluetoothAddress);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_connect_bluetooth_printer_success) + m_firmwarePort.m_btsppPortBluetoothAddress);
        }

        // Same flow as the Bluetooth path but writes through yhbt in 2400-byte blocks.
        boolean ret = downloadFirmwareWithCmd(yhbt, m_firmwareData, 2400, 100, 10);
        btspp.Close();
        return ret;
    }

    /**
     * Does not open or close io: the caller owns the connection and closes it after this returns.
     * A null link-test response counts as no printer answering.
     */
    private boolean downloadFirmwareWithProto(DSIO io, byte[] data, int timeout, int retry) {
        showMessage(R.string.firmwaredownloadrunnable_testing_communication);
        String response = DSCommProto.CommTest(io, timeout, retry);
        if (response == null) {
            showMessage(R.string.firmwaredownloadrunnable_test_communication_failed);
            return false;
        } else {
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_test_communication_success) + response);
        }

        // The USB printer names its packet size in the link-test response; other ports send 256.
        int packetsize = 256;
        if (io == usb) {
            packetsize = DSCommProto.GetPacketSizeFromCommTestResponse(response);
        }
        boolean ret = DSCommProto.DownloadProgram(io, data,
                packetsize,
                timeout, retry, new DSCommProto.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int total, int send) {
                        // Shows progress with two decimals, e.g. 512 of 2048 bytes sent gives
                        // "25.00%".
                        showMessage(activity.getString(R.string.firmwaredownloadrunnable_sending_data) + String.format("%.2f%%", send * 100.0 / total) + "..." + activity.getString(R.string.firmwaredownloadrunnable_please_wait_patiently));
                    }
                });
        if (ret) {
            showMessage(R.string.firmwaredownloadrunnable_download_firmware_with_proto_success);
        } else {
            showMessage(R.string.firmwaredownloadrunnable_download_firmware_with_proto_failed);
        }
        return ret;
    }

    private boolean downloadFirmwareWithCmd(DSIOCommonInterface io, byte[] data, int packet_size, int block_delay_ms, int end_retry_count) {
        // Six header bytes precede the image in one buffer.
        int size = data.length + 6;
        byte[] temp = new byte[size];

        // Header: command bytes followed by the big-endian data length
        temp[0] = 0x1f;
        temp[1] = 0x75;// Command ID
        // Example: 70000 bytes is 0x00011170, giving header bytes 00 01 11 70.
        temp[2] = (byte) ((data.length & 0xff000000L) >> 24);
        temp[3] = (byte) ((data.length & 0xff0000L) >> 16);
        temp[4] = (byte) ((data.length & 0xff00L) >> 8);
        temp[5] = (byte) ((data.length & 0xffL) >> 0);
        System.arraycopy(data, 0, temp, 6, data.length);

        int send = 0;
        // Sends at most packet_size bytes per write; 70000 bytes of data with 4096-byte blocks
        // makes a 70006-byte buffer sent as 17 full blocks and a final 374-byte block. A short
        // write stops the download with false.
        while (send < size) {
            int block_size = Math.min(packet_size, size - send);
            if (io.Write(temp, send, block_size) != block_size) {
                showMessage(R.string.firmwaredownloadrunnable_send_data_failed);
                return false;
            }

            send += block_size;
            showMessage(activity.getString(R.string.firmwaredownloadrunnable_sending_data) + String.format("%.2f%%", send * 100.0 / size) + "..." + activity.getString(R.string.firmwaredownloadrunnable_please_wait_patiently));

            try {
                // Pauses after every block, the last included; an interrupt only ends that pause
                // early and sending goes on.
                Thread.sleep(block_delay_ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After the image, the three-byte status request is written up to end_retry_count times,
        // one second apart, and no reply is read here; with 10 this takes about ten seconds.
        temp = new byte[3];
        temp[0] = 0x10;
        temp[1] = 0x04;
        temp[2] = 0x01;
        // 0x01: Realtime transmit printer status
        while (end_retry_count > 0) {
            if (io.Write(temp, 0, temp.length) == temp.length) {
                showMessage(String.format("[%d]", end_retry_count) + activity.getString(R.string.firmwaredownloadrunnable_download_firmware_with_cmd_success));
                end_retry_count--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed status write is not treated as a download failure.
                break;
            }
        }
        showMessage(R.string.firmwaredownloadrunnable_download_firmware_with_cmd_success);
        // Once every block has been written the result is true, whatever the status writes did.
        return true;
    }

    /**
     * Polls every 100 ms for up to timeout ms and returns the first USB printer or PL2303 device
     * listed, or null with a message. The time check comes first, so a timeout of zero or less
     * returns null without polling.
     */
    private UsbDevice waitUsbPrinter(int timeout) {

        showMessage(R.string.firmwaredownloadrunnable_waiting_for_usb_printer);

        UsbDevice device = null;
        long start_time = System.currentTimeMillis();
        while (true) {
            if ((System.currentTimeMillis() - start_time) >= timeout) {
                break;
            }
            List<UsbDevice> list = DSUSBPrinterDiscover.GetUsbPrinterAndPL2303DeviceList(activity);
            if (list != null && list.size() > 0) {
                device = list.get(0);
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (device == null) {
            showMessage(R.string.firmwaredownloadrunnable_not_found_usb_printer);
            return null;
        }
        return device;
    }

}
