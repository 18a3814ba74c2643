package com.lvrenyang.dsprint;

import android.hardware.usb.UsbDevice;

/**
 * Replaces the printer SDK's DSUSBPrinterDevice (not served by any registry): what identifies a
 * USB printer across plug-ins.
 */
public class DSUSBPrinterDevice {
    public int vendorId;
    public int productId;
    public String productName = "";
    public String serialNumber = "";

    public DSUSBPrinterDevice() {
    }

    public DSUSBPrinterDevice(UsbDevice device) {
        vendorId = device.getVendorId();
        productId = device.getProductId();
        productName = String.valueOf(device.getProductName());
        serialNumber = String.valueOf(device.getSerialNumber());
    }

    public String getProductNameAndSerialNumberString() {
        return productName + " " + serialNumber;
    }

    public String getVidPidString() {
        return String.format("VID:%04X PID:%04X", vendorId, productId);
    }
}
