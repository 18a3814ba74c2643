package com.lvrenyang.dsio;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Replaces the printer SDK's DSTCPClientIO (not served by any registry): a TCP connection.
 */
public class DSTCPClientIO extends DSIO {

    public void Open(String ip, int port, int timeout) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
            is = socket.getInputStream();
            os = socket.getOutputStream();
        } catch (Throwable e) {
            e.printStackTrace();
            Close();
        }
    }
}
