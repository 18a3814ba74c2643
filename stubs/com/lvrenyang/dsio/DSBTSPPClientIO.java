package com.lvrenyang.dsio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

/**
 * Replaces the printer SDK's DSBTSPPClientIO (not served by any registry): an RFCOMM socket to
 * the serial port profile of the device at the address.
 */
public class DSBTSPPClientIO extends DSIO {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * A connect still running after timeout ms is ended by closing the socket.
     */
    public void Open(String address, long timeout) {
        try {
            final BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            Thread watchdog = new Thread(() -> {
                try {
                    Thread.sleep(timeout);
                    if (!socket.isConnected()) socket.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            watchdog.setDaemon(true);
            watchdog.start();
            socket.connect();
            is = socket.getInputStream();
            os = socket.getOutputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            Close();
        }
    }
}
