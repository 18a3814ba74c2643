package com.lvrenyang.dscomio;

import com.lvrenyang.dsio.DSIO;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Replaces the printer SDK's DSCOMIO (not served by any registry): the serial device file opened
 * for reading and writing. Without the SDK's native part the line speed stays what the device
 * is set to, and the baud rate given is not applied.
 */
public class DSCOMIO extends DSIO {
    public void Open(String path, int baudrate) {
        try {
            is = new FileInputStream(path);
            os = new FileOutputStream(path);
        } catch (Throwable e) {
            e.printStackTrace();
            Close();
        }
    }

    public void SetBaudrate(int baudrate) {
    }
}
