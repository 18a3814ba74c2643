/*
 * Connection settings for one printer port; m_portType picks which of the other fields apply, and
 * toString prints only those.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import com.lvrenyang.dsprint.DSUSBPrinterDevice;

public class PortParam {
    /**
     * Types are matched by string content with compareTo, so the default empty m_portType matches
     * none: toString gives "Unknown" and downloadFirmware returns false.
     */
    public static String PortType_USB = "USB";
    public static String PortType_COM = "COM";
    public static String PortType_NET = "NET";
    public static String PortType_BTSPP = "BTSPP";

    public String m_portType = "";
    public String m_comPortDevicePath = "";
    /**
     * The default 9600 is below 115200, so a COM download switches the rate before sending.
     */
    public int m_comPortBaudrate = 9600;
    public DSUSBPrinterDevice m_usbPrinterDevice = new DSUSBPrinterDevice();
    public String m_netPortIPAddress = "";
    public String m_btsppPortBluetoothAddress = "";

    @Override
    public String toString() {
        if (m_portType.compareTo(PortParam.PortType_COM) == 0) {
            return m_portType + ": " + m_comPortDevicePath + "," + m_comPortBaudrate;
        } else if (m_portType.compareTo(PortParam.PortType_USB) == 0) {
            return m_portType + ": " + m_usbPrinterDevice.getProductNameAndSerialNumberString() + " " + m_usbPrinterDevice.getVidPidString();
        } else if (m_portType.compareTo(PortParam.PortType_NET) == 0) {
            return m_portType + ": " + m_netPortIPAddress;
        } else if (m_portType.compareTo(PortParam.PortType_BTSPP) == 0) {
            return m_portType + ": " + m_btsppPortBluetoothAddress;
        } else {
            return "Unknown";
        }
    }
}
