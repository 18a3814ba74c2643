package com.lvrenyang.dsprint;

import com.lvrenyang.dsio.DSIO;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Replaces the printer SDK's DSCommProto (not served by any registry) with a packet protocol of
 * its own. Each packet, both ways: command (1 byte), offset (4, big-endian), data length (2,
 * big-endian), data, checksum (1, the low byte of the sum of all bytes before it). The printer
 * answers each packet with the same command and offset.
 */
public class DSCommProto {
    public static final int CMD_QUERY_NAME = 0x00;
    public static final int CMD_COMM_TEST = 0x01;
    public static final int CMD_CHANGE_BAUDRATE = 0x02;
    public static final int CMD_WRITE_PROGRAM = 0x03;
    public static final int CMD_END_PROGRAM = 0x04;
    public static final int HEAD_SIZE = 7;

    /**
     * Used when a CommTest response names no packet size.
     */
    public static final int DEFAULT_PACKET_SIZE = 256;

    public interface OnProgressChangedListener {
        void onProgressChanged(int total, int send);
    }

    public static byte[] Pack(int cmd, int offset, byte[] data) {
        byte[] packet = new byte[HEAD_SIZE + data.length + 1];
        packet[0] = (byte) cmd;
        System.arraycopy(IntToBytes(offset), 0, packet, 1, 4);
        packet[5] = (byte) (data.length >> 8);
        packet[6] = (byte) data.length;
        System.arraycopy(data, 0, packet, HEAD_SIZE, data.length);
        packet[packet.length - 1] = Checksum(packet, packet.length - 1);
        return packet;
    }

    /**
     * The data of a packet whose length and checksum are right, else null.
     */
    public static byte[] Unpack(byte[] packet, int length) {
        if (length < HEAD_SIZE + 1) return null;
        int dataLength = GetDataLength(packet);
        if (length != HEAD_SIZE + dataLength + 1 || packet[length - 1] != Checksum(packet, length - 1)) return null;
        return Arrays.copyOfRange(packet, HEAD_SIZE, HEAD_SIZE + dataLength);
    }

    public static int GetOffset(byte[] packet) {
        return BytesToInt(packet, 1);
    }

    public static int GetDataLength(byte[] packet) {
        return ((packet[5] & 0xff) << 8) | (packet[6] & 0xff);
    }

    public static byte[] IntToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int BytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static int Crc32(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue();
    }

    private static byte Checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += bytes[i];
        return (byte) sum;
    }

    private static boolean ReadFully(DSIO io, byte[] buffer, int offset, int count, long end) {
        while (count > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            int n = io.Read(buffer, offset, count, (int) left);
            if (n < 0) return false;
            offset += n;
            count -= n;
        }
        return true;
    }

    /**
     * Sends one packet and returns the data of the printer's answer, or null when none came in
     * retry tries of timeout ms. Answers to other packets are skipped.
     */
    public static byte[] Request(DSIO io, int cmd, int offset, byte[] data, int timeout, int retry) {
        byte[] packet = Pack(cmd, offset, data);
        for (int i = 0; i < retry; i++) {
            if (io.Write(packet, 0, packet.length) != packet.length) return null;
            long end = System.currentTimeMillis() + timeout;
            byte[] head = new byte[HEAD_SIZE];
            while (ReadFully(io, head, 0, HEAD_SIZE, end)) {
                byte[] answer = Arrays.copyOf(head, HEAD_SIZE + GetDataLength(head) + 1);
                // The rest of an answer whose head came gets a timeout of its own, so that no
                // part of it is left to be read as the next head.
                if (!ReadFully(io, answer, HEAD_SIZE, answer.length - HEAD_SIZE, System.currentTimeMillis() + timeout)) break;
                byte[] answerData = Unpack(answer, answer.length);
                if (answerData != null && answer[0] == (byte) cmd && GetOffset(answer) == offset) return answerData;
            }
        }
        return null;
    }

    private static boolean RequestOK(DSIO io, int cmd, int offset, byte[] data, int timeout, int retry) {
        byte[] answer = Request(io, cmd, offset, data, timeout, retry);
        return answer != null && answer.length > 0 && answer[0] == 1;
    }

    /**
     * The printer's reply text, e.g. "StandInPrinter PacketSize=1024", or null.
     */
    public static String CommTest(DSIO io, int timeout, int retry) {
        byte[] answer = Request(io, CMD_COMM_TEST, 0, new byte[0], timeout, retry);
        return answer == null ? null : new String(answer, StandardCharsets.UTF_8);
    }

    public static int GetPacketSizeFromCommTestResponse(String response) {
        Matcher matcher = Pattern.compile("PacketSize=(\\d+)").matcher(response);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : DEFAULT_PACKET_SIZE;
    }

    /**
     * Returns whether the printer agreed to the new rate.
     */
    public static boolean ChangeBaudrate(DSIO io, int baudrate, int timeout, int retry) {
        return RequestOK(io, CMD_CHANGE_BAUDRATE, 0, IntToBytes(baudrate), timeout, retry);
    }

    /**
     * Sends data in packetsize pieces, each at its offset, then the image's length and CRC32,
     * which the printer must confirm.
     */
    public static boolean DownloadProgram(DSIO io, byte[] data, int packetsize, int timeout, int retry, OnProgressChangedListener listener) {
        int send = 0;
        while (send < data.length) {
            int count = Math.min(packetsize, data.length - send);
            if (!RequestOK(io, CMD_WRITE_PROGRAM, send, Arrays.copyOfRange(data, send, send + count), timeout, retry))
                return false;
            send += count;
            if (listener != null) listener.onProgressChanged(data.length, send);
        }
        return RequestOK(io, CMD_END_PROGRAM, data.length, IntToBytes(Crc32(data, data.length)), timeout, retry);
    }
}
