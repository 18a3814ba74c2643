package com.lvrenyang.dsio;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replaces the printer SDK's DSIO (not served by any registry): the base of the ports that
 * DSCommProto runs over. Stream ports set is and os when they open; the others override Write,
 * Read, IsOpened and Close.
 */
public abstract class DSIO implements DSIOCommonInterface {
    protected InputStream is;
    protected OutputStream os;

    public boolean IsOpened() {
        return os != null;
    }

    public void Close() {
        try {
            if (is != null) is.close();
            if (os != null) os.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        is = null;
        os = null;
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        try {
            os.write(buffer, offset, count);
            os.flush();
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Waits up to timeout ms for data and returns what is there, up to count bytes: 0 on timeout,
     * -1 on failure.
     */
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        try {
            long end = System.currentTimeMillis() + timeout;
            while (is.available() <= 0) {
                if (System.currentTimeMillis() >= end) return 0;
                Thread.sleep(1);
            }
            return is.read(buffer, offset, Math.min(count, is.available()));
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
}
