package com.lvrenyang.dsprint;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the printer SDK's DSUSBPrinterDiscover (not served by any registry): the attached
 * devices with a printer interface (class 7), and PL2303 adapters (067B:2303).
 */
public class DSUSBPrinterDiscover {

    public static List<UsbDevice> GetUsbPrinterAndPL2303DeviceList(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbDevice> list = new ArrayList<>();
        for (UsbDevice device : manager.getDeviceList().values()) {
            boolean printer = (device.getVendorId() == 0x067B && device.getProductId() == 0x2303);
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) printer = true;
            }
            if (printer) list.add(device);
        }
        return list;
    }

    /**
     * The attached device with the same vid, pid and serial number, or null.
     */
    public static UsbDevice GetUSBDeviceFromUSBPrinterDevice(Context context, DSUSBPrinterDevice printerDevice) {
        for (UsbDevice device : GetUsbPrinterAndPL2303DeviceList(context)) {
            DSUSBPrinterDevice attached = new DSUSBPrinterDevice(device);
            if (attached.vendorId == printerDevice.vendorId && attached.productId == printerDevice.productId && attached.serialNumber.equals(printerDevice.serialNumber))
                return device;
        }
        return null;
    }
}
