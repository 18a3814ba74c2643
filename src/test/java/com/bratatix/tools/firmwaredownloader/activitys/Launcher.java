package com.bratatix.tools.firmwaredownloader.activitys;

import android.content.Intent;
import android.net.Uri;

import com.bratatix.tools.firmwaredownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric as Android's launcher does, or with -Dfile=PATH as a file
 * manager does (ACTION_VIEW of that file); answers the permission request, granted or, with
 * -Ddeny, denied; prints the main screen. Run: mvn test -Dtest=Launcher [-Dfile=PATH] [-Ddeny]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        String file = System.getProperty("file");
        Intent intent = (file == null) ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        FirmwareDownloadActivity screen = Host.start(intent, System.getProperty("deny") == null);
        System.out.println("title: " + screen.getTitle());
        System.out.println("tvPort: " + Host.text(screen, R.id.tvPort));
        System.out.println("firmware: " + Host.text(screen, R.id.editTextPrinterFirmware));
        System.out.println("tvInfo: " + Host.text(screen, R.id.tvInfo));
    }
}
