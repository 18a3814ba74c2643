package com.lvrenyang.dsprint;

/**
 * Replaces the printer SDK's DSBTSPPPrinterDevice (not served by any registry).
 */
public class DSBTSPPPrinterDevice {
    public String bluetoothName;
    public String bluetoothAddress;
    public int bluetoothRssi;

    public DSBTSPPPrinterDevice(String bluetoothName, String bluetoothAddress, int bluetoothRssi) {
        this.bluetoothName = bluetoothName;
        this.bluetoothAddress = bluetoothAddress;
        this.bluetoothRssi = bluetoothRssi;
    }
}
