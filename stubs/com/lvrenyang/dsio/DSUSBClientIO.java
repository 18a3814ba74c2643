package com.lvrenyang.dsio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Replaces the printer SDK's DSUSBClientIO (not served by any registry): the printer interface
 * (class 7, else the device's first interface) claimed, bulk OUT for writes and one UsbRequest on
 * bulk IN for reads.
 */
public class DSUSBClientIO extends DSIO {
    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint;
    private UsbRequest request;

    private static UsbManager getUsbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static boolean CheckUsbDevicePermission(UsbDevice device, Context context) {
        return getUsbManager(context).hasPermission(device);
    }

    public static void RequestUsbDevicePermission(UsbDevice device, Context context) {
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent("com.lvrenyang.dsio.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
        getUsbManager(context).requestPermission(device, intent);
    }

    public void Open(UsbDevice device, Context context) {
        try {
            UsbInterface usbInterface = device.getInterface(0);
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) usbInterface = device.getInterface(i);
            }
            UsbEndpoint inEndpoint = null;
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = endpoint;
                else outEndpoint = endpoint;
            }
            UsbDeviceConnection conn = getUsbManager(context).openDevice(device);
            if (conn == null || inEndpoint == null || outEndpoint == null || !conn.claimInterface(usbInterface, true)) {
                if (conn != null) conn.close();
                return;
            }
            request = new UsbRequest();
            request.initialize(conn, inEndpoint);
            connection = conn;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean IsOpened() {
        return connection != null;
    }

    @Override
    public void Close() {
        if (request != null) request.close();
        if (connection != null) connection.close();
        request = null;
        connection = null;
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        return connection.bulkTransfer(outEndpoint, buffer, offset, count, 1000);
    }

    @Override
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(count);
        if (!request.queue(byteBuffer)) return -1;
        try {
            connection.requestWait(timeout);
        } catch (TimeoutException e) {
            return 0;
        }
        byteBuffer.flip();
        int n = byteBuffer.remaining();
        byteBuffer.get(buffer, offset, n);
        return n;
    }
}
