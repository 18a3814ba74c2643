/*
 * Stores the selected firmware name and the selected printer port in the private SharedPreferences
 * file named AppSettings. The select screens write a PortParam with saveSelecedPrinterPortParam,
 * and readers fill one back with loadSelecedPrinterPortParam using the same keys. Each save writes
 * every field, not only those of the chosen port type.
 */
package com.bratatix.tools.firmwaredownloader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratatix.tools.firmwaredownloader.activitys.PortParam;

/**
 * The selected firmware name and the selected printer port, kept in SharedPreferences.
 */
public class AppSettings {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public static String getSelectedPrinterFirmware(Context context) {
        // Returns an empty string when no firmware has been selected.
        return getPreferences(context).getString("selected_printer_firmware", "");
    }

    public static void setSelectedPrinterFirmware(Context context, String firmware_name) {
        getPreferences(context).edit().putString("selected_printer_firmware", firmware_name).apply();
    }

    /**
     * Fills portParam with the saved port. Fields that were never saved keep their defaults.
     */
    public static void loadSelecedPrinterPortParam(Context context, PortParam portParam) {
        SharedPreferences sp = getPreferences(context);
        // Each field's current value serves as the default, so a caller that wants known fallbacks
        // must set them before calling.
        portParam.m_portType = sp.getString("port_type", portParam.m_portType);
        portParam.m_comPortDevicePath = sp.getString("com_port_device_path", portParam.m_comPortDevicePath);
        portParam.m_comPortBaudrate = sp.getInt("com_port_baudrate", portParam.m_comPortBaudrate);
        // m_usbPrinterDevice is dereferenced, so it must not be null, both here and in the save
        // method.
        portParam.m_usbPrinterDevice.vendorId = sp.getInt("usb_vendor_id", portParam.m_usbPrinterDevice.vendorId);
        portParam.m_usbPrinterDevice.productId = sp.getInt("usb_product_id", portParam.m_usbPrinterDevice.productId);
        portParam.m_usbPrinterDevice.productName = sp.getString("usb_product_name", portParam.m_usbPrinterDevice.productName);
        portParam.m_usbPrinterDevice.serialNumber = sp.getString("usb_serial_number", portParam.m_usbPrinterDevice.serialNumber);
        portParam.m_netPortIPAddress = sp.getString("net_port_ip_address", portParam.m_netPortIPAddress);
        portParam.m_btsppPortBluetoothAddress = sp.getString("btspp_port_bluetooth_address", portParam.m_btsppPortBluetoothAddress);
    }

    public static void saveSelecedPrinterPortParam(Context context, PortParam portParam) {
        // Every field is written whatever the port type. Choosing a NET printer after a COM one
        // therefore overwrites the saved COM path and baud rate with that PortParam's values. A
        // null string field removes its key, so the next load keeps the caller's default. apply
        // updates memory at once and writes to disk in the background.
        getPreferences(context).edit()
                .putString("port_type", portParam.m_portType)
                .putString("com_port_device_path", portParam.m_comPortDevicePath)
                .putInt("com_port_baudrate", portParam.m_comPortBaudrate)
                .putInt("usb_vendor_id", portParam.m_usbPrinterDevice.vendorId)
                .putInt("usb_product_id", portParam.m_usbPrinterDevice.productId)
                .putString("usb_product_name", portParam.m_usbPrinterDevice.productName)
                .putString("usb_serial_number", portParam.m_usbPrinterDevice.serialNumber)
                .putString("net_port_ip_address", portParam.m_netPortIPAddress)
                .putString("btspp_port_bluetooth_address", portParam.m_btsppPortBluetoothAddress)
                .apply();
    }
}
