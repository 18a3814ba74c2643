package com.lvrenyang.dsio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Replaces the printer SDK's DSUDPClientIO (not served by any registry): one datagram per Write,
 * and Read hands out the last datagram received before it waits for the next.
 */
public class DSUDPClientIO extends DSIO {
    private DatagramSocket socket;
    private InetSocketAddress remote;
    private final DatagramPacket received = new DatagramPacket(new byte[65536], 65536);
    private int receivedOffset = 0;

    public void Open(String localIp, int localPort, String ip, int port) {
        try {
            socket = new DatagramSocket(new InetSocketAddress(localIp, localPort));
            remote = new InetSocketAddress(ip, port);
            received.setLength(0);
            receivedOffset = 0;
        } catch (Throwable e) {
            e.printStackTrace();
            socket = null;
        }
    }

    @Override
    public boolean IsOpened() {
        return socket != null;
    }

    @Override
    public void Close() {
        if (socket != null) socket.close();
        socket = null;
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        try {
            socket.send(new DatagramPacket(buffer, offset, count, remote));
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        try {
            if (receivedOffset >= received.getLength()) {
                socket.setSoTimeout(timeout);
                received.setLength(received.getData().length);
                receivedOffset = 0;
                socket.receive(received);
            }
            int n = Math.min(count, received.getLength() - receivedOffset);
            System.arraycopy(received.getData(), receivedOffset, buffer, offset, n);
            receivedOffset += n;
            return n;
        } catch (SocketTimeoutException e) {
            received.setLength(0);
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
}
