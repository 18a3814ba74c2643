/*
 * Lists the USB printers and PL2303 adapters attached when the screen opens, and saves the tapped
 * one as a USB PortParam. The device list is read once in onCreate and wrapped as
 * DSUSBPrinterDevice entries, so a device plugged in later appears only after the screen is
 * reopened.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB printers and PL2303 adapters. Tapping one saves it as the selected
 * printer and finishes.
 */
public class SelectUSBPrinterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private List<DSUSBPrinterDevice> printerDeviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_printer_list_activity_layout);

        for (UsbDevice device : DSUSBPrinterDiscover.GetUsbPrinterAndPL2303DeviceList(this)) {
            printerDeviceList.add(new DSUSBPrinterDevice(device));
        }
        ListView listViewPrinters = findViewById(R.id.listViewPrinters);
        listViewPrinters.setAdapter(new DSUSBPrinterDeviceListAdapter(this, printerDeviceList));
        listViewPrinters.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PortParam printerPort = new PortParam();
        printerPort.m_portType = PortParam.PortType_USB;
        // The whole device entry is kept. AppSettings saves its vendor id, product id, product
        // name and serial number, but not its device path.
        printerPort.m_usbPrinterDevice = printerDeviceList.get(position);
        AppSettings.saveSelecedPrinterPortParam(this, printerPort);
        finish();
    }
}
