package com.lvrenyang.dsprint;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the printer SDK's network printer discovery (not served by any registry): a
 * DSCommProto name query to UDP 5100 of the address, and every printer that answers within
 * timeout ms.
 */
public class DSNETPrinterDiscover {

    public static List<DSNETPrinterDevice> Discover(String address, int timeout) {
        List<DSNETPrinterDevice> list = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] query = DSCommProto.Pack(DSCommProto.CMD_QUERY_NAME, 0, new byte[0]);
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(address), 5100));
            long end = System.currentTimeMillis() + timeout;
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                answer.setLength(1024);
                socket.receive(answer);
                byte[] name = DSCommProto.Unpack(answer.getData(), answer.getLength());
                if (name != null && answer.getData()[0] == DSCommProto.CMD_QUERY_NAME)
                    list.add(new DSNETPrinterDevice(new String(name, StandardCharsets.UTF_8), answer.getAddress().getHostAddress()));
            }
        } catch (SocketTimeoutException e) {
            // The time for answers is over.
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }
}
