package com.lvrenyang.dsio;

/**
 * Replaces the printer SDK's DSIOCommonInterface (not served by any registry): a port that
 * writes.
 */
public interface DSIOCommonInterface {

    /**
     * Returns the count written, or -1 on failure.
     */
    int Write(byte[] buffer, int offset, int count);
}
