/*
 * Main screen for sending printer firmware to a chosen printer. The selected port and firmware
 * file name are kept in AppSettings and read back on every resume, so choices made on the
 * Select*PrinterActivity screens appear when the user returns. A firmware file picked through the
 * system content picker is copied into the shared firmware directory, and its name is stored. A
 * download checks the port, the firmware bytes and whether a download is already running, then
 * hands both to the single FirmwareDownloadRunnable and starts its thread.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.common.FileUtils;
import com.bratatix.tools.firmwaredownloader.common.UriUtils;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;

import java.io.File;

public class FirmwareDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "FirmwareDownload";
    /**
     * Matched in onActivityResult to recognise the firmware picker's result.
     */
    private static final int RequestCode_SelectPrinterFirmware = 1;
    private Button buttonSelectCOMPrinter;
    private Button buttonSelectUSBPrinter;
    private Button buttonSelectNETPrinter;
    private Button buttonSelectBTSPPPrinter;
    private TextView tvPort;

    private EditText editTextPrinterFirmware;
    private Button buttonSelectPrinterFirmware;
    private Button buttonDownloadPrinterFirmware;
    private TextView tvInfo;

    /**
     * Created once in onCreate and reused for every download, then stopped in onDestroy.
     */
    private FirmwareDownloadRunnable firmwareDownloadRunnable;

    /**
     * Bytes of the selected firmware file, refreshed by loadFirmwareSettings; null or empty means
     * no firmware is available to send.
     */
    private byte[] firmwareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_download_activity_layout);

        buttonSelectCOMPrinter = findViewById(R.id.buttonSelectCOMPrinter);
        buttonSelectUSBPrinter = findViewById(R.id.buttonSelectUSBPrinter);
        buttonSelectNETPrinter = findViewById(R.id.buttonSelectNETPrinter);
        buttonSelectBTSPPPrinter = findViewById(R.id.buttonSelectBTSPPPrinter);
        tvPort = findViewById(R.id.tvPort);

        editTextPrinterFirmware = findViewById(R.id.editTextPrinterFirmware);
        buttonSelectPrinterFirmware = findViewById(R.id.buttonSelectPrinterFirmware);
        buttonDownloadPrinterFirmware = findViewById(R.id.buttonDownloadPrinterFirmware);
        tvInfo = findViewById(R.id.tvInfo);

        buttonSelectCOMPrinter.setOnClickListener(this);
        buttonSelectUSBPrinter.setOnClickListener(this);
        buttonSelectNETPrinter.setOnClickListener(this);
        buttonSelectBTSPPPrinter.setOnClickListener(this);

        buttonSelectPrinterFirmware.setOnClickListener(this);
        buttonDownloadPrinterFirmware.setOnClickListener(this);

        // Built before any click can reach DownloadPrinterFirmware, which relies on this field
        // being set.
        firmwareDownloadRunnable = new FirmwareDownloadRunnable(this, tvInfo);

        // A failure while building the name-version title is only printed, and the screen keeps
        // working.
        try {
            String name = getString(R.string.app_name);
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setTitle(name + "-" + version);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firmwareDownloadRunnable.stopThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The printer screens are started without waiting for a result, so this reload is how
        // their new selection shows up here.
        loadSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code is ignored.
        if (requestCode == RequestCode_SelectPrinterFirmware && resultCode == RESULT_OK) {
            HandleSelectPrinterFirmwareResultIntent(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the six buttons; any other view does nothing.
        if (v == buttonSelectCOMPrinter) {
            Intent intent = new Intent(this, SelectCOMPrinterActivity.class);
            startActivity(intent);
        } else if (v == buttonSelectUSBPrinter) {
            Intent intent = new Intent(this, SelectUSBPrinterActivity.class);
            startActivity(intent);
        } else if (v == buttonSelectNETPrinter) {
            Intent intent = new Intent(this, SelectNETPrinterActivity.class);
            startActivity(intent);
        } else if (v == buttonSelectBTSPPPrinter) {
            Intent intent = new Intent(this, SelectBTSPPPrinterActivity.class);
            startActivity(intent);
        } else if (v == buttonSelectPrinterFirmware) {
            SelectPrinterFirmware();
        } else if (v == buttonDownloadPrinterFirmware) {
            DownloadPrinterFirmware();
        }
    }

    private void loadSettings() {
        loadPortSettings();
        loadFirmwareSettings();
    }

    private void loadPortSettings() {
        PortParam printerPort = new PortParam();
        AppSettings.loadSelecedPrinterPortParam(this, printerPort);
        // A null or empty port type means no printer has been selected yet.
        if (printerPort.m_portType == null || printerPort.m_portType.isEmpty()) {
            tvPort.setText(R.string.please_selecte_printer);
        } else {
            // The label is followed by a line break and then the PortParam's string form.
            String info = getString(R.string.selected_printer) + ":" + "\n" + printerPort;
            tvPort.setText(info);
        }
    }

    private void loadFirmwareSettings() {
        String firmware_name = AppSettings.getSelectedPrinterFirmware(this);
        editTextPrinterFirmware.setText(firmware_name);
        // Whatever ReadBytesFromFile returns for the stored name is kept, and
        // DownloadPrinterFirmware treats null or empty as no firmware.
        firmwareData = FileUtils.ReadBytesFromFile(AppConfigs.shared_printer_firmware_dir_path + "/" + firmware_name);
    }

    private void SelectPrinterFirmware() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choice to content that can
        // be opened as a stream.
        getContentIntent.setType("*/*");
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(getContentIntent, RequestCode_SelectPrinterFirmware);
    }

    private void HandleSelectPrinterFirmwareResultIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = UriUtils.GetIntentDataUri(intent);
        Log.i(TAG, "action: " + action + " type: " + type + " uri:" + uri);
        if (uri != null) {
            String fileName = UriUtils.GetUriName(this, uri);
            if (fileName == null || fileName.isEmpty()) return;
            // Only the last path segment is kept, so "a/b/fw.bin" becomes "fw.bin" and the copy
            // lands directly in the firmware directory; empty, "." and ".." names are then
            // dropped.
            fileName = new File(fileName).getName();
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) return;
            String filePath = AppConfigs.shared_printer_firmware_dir_path + "/" + fileName;
            byte[] data = UriUtils.ReadFileBytesFromUri(getApplicationContext(), uri);
            // Unreadable or empty content stops here and leaves the stored selection unchanged.
            if (data == null || data.length <= 0) return;
            boolean result = FileUtils.SaveBytesToFile(filePath, data);
            if (result) {
                // The name is stored, and firmwareData reloaded from the copy, only after the save
                // succeeds.
                AppSettings.setSelectedPrinterFirmware(this, fileName);
                loadFirmwareSettings();
            }
        }
    }

    private void DownloadPrinterFirmware() {
        PortParam printerPort = new PortParam();
        // The port is read fresh from settings, not taken from the text shown in tvPort.
        AppSettings.loadSelecedPrinterPortParam(this, printerPort);

        if (printerPort.m_portType == null || printerPort.m_portType.isEmpty()) {
            tvPort.setText(R.string.please_selecte_printer);
            return;
        }

        if (firmwareData == null || firmwareData.length == 0) {
            tvInfo.setText(R.string.please_select_printer_firmware);
            return;
        }

        // Only one download may run at a time; a second request only shows a wait message.
        if (firmwareDownloadRunnable.isThreadRunning()) {
            firmwareDownloadRunnable.showMessage(R.string.firmwaredownloadrunnable_task_running_please_wait);
            return;
        }

        // Port and data are set before startThread so the thread works on this request's values.
        firmwareDownloadRunnable.m_firmwarePort = printerPort;
        firmwareDownloadRunnable.m_firmwareData = firmwareData;

        firmwareDownloadRunnable.startThread();
    }
}
