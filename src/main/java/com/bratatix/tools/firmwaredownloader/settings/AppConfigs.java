package com.bratatix.tools.firmwaredownloader.settings;

import android.os.Environment;

public class AppConfigs {

    /**
     * Shared firmware files are copied here, and the selected firmware is read from here by name.
     */
    public static final String shared_printer_firmware_dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FirmwareDownloader/firmware";

    /**
     * The network printer discovery is sent to this address. Runs and tests on one machine point
     * it at 127.0.0.1.
     */
    public static String net_printer_discover_address = "255.255.255.255";
}
