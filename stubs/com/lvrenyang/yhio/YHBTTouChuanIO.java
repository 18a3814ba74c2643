package com.lvrenyang.yhio;

import com.lvrenyang.dsio.DSBTSPPClientIO;
import com.lvrenyang.dsio.DSIOCommonInterface;

/**
 * Replaces the printer SDK's YHBTTouChuanIO (not served by any registry): writes pass straight
 * through an open Bluetooth SPP connection.
 */
public class YHBTTouChuanIO implements DSIOCommonInterface {
    private final DSBTSPPClientIO btspp;

    public YHBTTouChuanIO(DSBTSPPClientIO btspp) {
        this.btspp = btspp;
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        return btspp.Write(buffer, offset, count);
    }
}
