/*
 * When OK is pressed, reads a serial device path from a text field and a baud rate from a spinner,
 * stores them as a COM PortParam through AppSettings and closes the screen.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;

/**
 * Takes a serial device path and a baud rate, saves them as the selected printer and finishes.
 */
public class SelectCOMPrinterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextCOMDevicePath;
    private Spinner spinnerCOMBaudrate;
    private Button buttonOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_com_printer_activity_layout);

        editTextCOMDevicePath = findViewById(R.id.editTextCOMDevicePath);
        spinnerCOMBaudrate = findViewById(R.id.spinnerCOMBaudrate);
        buttonOK = findViewById(R.id.buttonOK);

        buttonOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The path is trimmed, so a path of only spaces counts as empty.
        String path = editTextCOMDevicePath.getText().toString().trim();
        // An empty path saves nothing and the screen stays open.
        if (path.isEmpty()) {
            Toast.makeText(this, R.string.please_input_com_device_path, Toast.LENGTH_SHORT).show();
            return;
        }
        PortParam printerPort = new PortParam();
        printerPort.m_portType = PortParam.PortType_COM;
        printerPort.m_comPortDevicePath = path;
        // The spinner's items are parsed as integers, so each must be a plain decimal number. For
        // example, the selected text "9600" becomes 9600, and any other text would throw here.
        printerPort.m_comPortBaudrate = Integer.parseInt(spinnerCOMBaudrate.getSelectedItem().toString());
        AppSettings.saveSelecedPrinterPortParam(this, printerPort);
        finish();
    }
}
