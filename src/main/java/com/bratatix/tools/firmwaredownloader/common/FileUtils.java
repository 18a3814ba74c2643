package com.bratatix.tools.firmwaredownloader.common;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class FileUtils {

    /**
     * Returns null when the file cannot be read.
     */
    public static byte[] ReadBytesFromFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Creates the parent directory when missing. Returns whether all bytes were written.
     */
    public static boolean SaveBytesToFile(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(data);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
