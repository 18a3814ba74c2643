package standin;

import com.lvrenyang.dsprint.DSCommProto;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in printer, a plain device for runs and tests, not part of the app. It answers the
 * network discovery and the printer's side of DSCommProto on UDP 5100 and on a serial line, takes
 * the raw command (1f 75, 4-byte big-endian length, the image, then 10 04 01 status queries) on
 * TCP 9100, writes each image it receives into a folder and prints its size.
 * <p>
 * java -cp target/classes standin.StandInPrinter FOLDER [SERIAL_DEVICE_PATH]
 */
public class StandInPrinter {
    public static final String NAME = "StandInPrinter";

    private final File dir;
    /**
     * Named in the CommTest answer.
     */
    public int packetSize = 1024;
    /**
     * The largest piece of the last image sent through DSCommProto.
     */
    public int largestPacket = 0;
    public int baudrate = 0;
    public int receivedCount = 0;
    private byte[] image = new byte[0];

    private DatagramSocket udp;
    private ServerSocket tcp;

    public StandInPrinter(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter printer = new StandInPrinter(new File(args[0]));
        printer.Start();
        if (args.length > 1) printer.ServeProto(new FileInputStream(args[1]), new FileOutputStream(args[1]));
    }

    /**
     * Opens UDP 5100 and TCP 9100 and serves them on threads of their own until Stop.
     */
    public void Start() throws Exception {
        udp = new DatagramSocket(5100);
        tcp = new ServerSocket(9100);
        Thread udpThread = new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            try {
                while (true) {
                    packet.setLength(65536);
                    udp.receive(packet);
                    byte[] answer = Answer(packet.getData(), packet.getLength());
                    if (answer != null) udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                // Stopped.
            }
        });
        Thread tcpThread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = tcp.accept()) {
                        ServeRaw(socket.getInputStream(), socket.getOutputStream());
                    }
                }
            } catch (Exception e) {
                // Stopped.
            }
        });
        udpThread.start();
        tcpThread.start();
        System.out.println(NAME + ": listening on UDP 5100 and TCP 9100, writing into " + dir);
    }

    public void Stop() throws Exception {
        udp.close();
        tcp.close();
    }

    /**
     * The answer to one DSCommProto packet, or null to a broken one.
     */
    public synchronized byte[] Answer(byte[] packet, int length) throws Exception {
        byte[] data = DSCommProto.Unpack(packet, length);
        if (data == null) return null;
        int offset = DSCommProto.GetOffset(packet);
        byte[] answer = {1};
        switch (packet[0]) {
            case DSCommProto.CMD_QUERY_NAME:
                answer = NAME.getBytes(StandardCharsets.UTF_8);
                break;
            case DSCommProto.CMD_COMM_TEST:
                answer = (NAME + " PacketSize=" + packetSize).getBytes(StandardCharsets.UTF_8);
                largestPacket = 0;
                break;
            case DSCommProto.CMD_CHANGE_BAUDRATE:
                baudrate = DSCommProto.BytesToInt(data, 0);
                System.out.println(NAME + ": baudrate " + baudrate);
                break;
            case DSCommProto.CMD_WRITE_PROGRAM:
                if (image.length < offset + data.length) image = Arrays.copyOf(image, offset + data.length);
                System.arraycopy(data, 0, image, offset, data.length);
                largestPacket = Math.max(largestPacket, data.length);
                break;
            case DSCommProto.CMD_END_PROGRAM:
                boolean ok = (image.length == offset && DSCommProto.Crc32(image, offset) == DSCommProto.BytesToInt(data, 0));
                if (ok) Save(image);
                image = new byte[0];
                answer = new byte[]{(byte) (ok ? 1 : 0)};
                break;
            default:
                return null;
        }
        return DSCommProto.Pack(packet[0], offset, answer);
    }

    /**
     * DSCommProto over a stream, until it ends.
     */
    public void ServeProto(InputStream in, OutputStream out) throws Exception {
        DataInputStream input = new DataInputStream(in);
        byte[] head = new byte[DSCommProto.HEAD_SIZE];
        try {
            while (true) {
                input.readFully(head);
                byte[] packet = Arrays.copyOf(head, head.length + DSCommProto.GetDataLength(head) + 1);
                input.readFully(packet, head.length, packet.length - head.length);
                byte[] answer = Answer(packet, packet.length);
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // The other side closed.
        }
    }

    /**
     * The raw download command, then status queries, until the stream ends.
     */
    public void ServeRaw(InputStream in, OutputStream out) throws Exception {
        DataInputStream input = new DataInputStream(in);
        byte[] head = new byte[6];
        byte[] query = new byte[3];
        try {
            input.readFully(head);
            if (head[0] != 0x1f || head[1] != 0x75) return;
            byte[] data = new byte[DSCommProto.BytesToInt(head, 2)];
            input.readFully(data);
            Save(data);
            while (true) {
                input.readFully(query);
                if (query[0] == 0x10 && query[1] == 0x04 && query[2] == 0x01) {
                    out.write(0x12);
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // The other side closed.
        }
    }

    private synchronized void Save(byte[] data) throws Exception {
        receivedCount++;
        File file = new File(dir, "firmware_" + receivedCount + ".bin");
        dir.mkdirs();
        Files.write(file.toPath(), data);
        System.out.println(NAME + ": received " + data.length + " bytes into " + file);
    }
}
