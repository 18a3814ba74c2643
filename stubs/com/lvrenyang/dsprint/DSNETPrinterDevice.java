package com.lvrenyang.dsprint;

/**
 * Replaces the printer SDK's DSNETPrinterDevice (not served by any registry).
 */
public class DSNETPrinterDevice {
    public String networkName;
    public String ipAddress;

    public DSNETPrinterDevice(String networkName, String ipAddress) {
        this.networkName = networkName;
        this.ipAddress = ipAddress;
    }
}
