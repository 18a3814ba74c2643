/*
 * Collects the Bluetooth devices that discovery reports and lets the user pick one as the printer.
 * onCreate registers the ACTION_FOUND receiver and then starts discovery. Each broadcast appends a
 * DSBTSPPPrinterDevice to printerDeviceList, the list the adapter displays, and refreshes the
 * rows. A tap reads the entry at the tapped position, stores its address in a BTSPP PortParam
 * through AppSettings and closes the screen. onDestroy stops discovery and unregisters the
 * receiver, so the receiver lives exactly as long as the activity.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;
import com.lvrenyang.dsprint.DSBTSPPPrinterDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth devices that discovery finds. Tapping one saves it as the selected printer
 * and finishes. Discovery is cancelled when the screen goes.
 */
public class SelectBTSPPPrinterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The list adapter shares this list, so rows appear by appending here and calling
     * notifyDataSetChanged, and row positions match tap positions.
     */
    private List<DSBTSPPPrinterDevice> printerDeviceList = new ArrayList<>();
    private DSBTSPPPrinterDeviceListAdapter printerDeviceListAdapter;
    private BluetoothAdapter bluetoothAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            // Short.MIN_VALUE is used when the broadcast carries no signal strength.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            // Every broadcast adds a new entry. The name is null when the broadcast carries no
            // EXTRA_NAME.
            printerDeviceList.add(new DSBTSPPPrinterDevice(name, device.getAddress(), rssi));
            printerDeviceListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_printer_list_activity_layout);

        printerDeviceListAdapter = new DSBTSPPPrinterDeviceListAdapter(this, printerDeviceList);
        ListView listViewPrinters = findViewById(R.id.listViewPrinters);
        listViewPrinters.setAdapter(printerDeviceListAdapter);
        listViewPrinters.setOnItemClickListener(this);

        // Registered before discovery starts so that no ACTION_FOUND broadcast from this discovery
        // arrives while nothing is listening.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PortParam printerPort = new PortParam();
        printerPort.m_portType = PortParam.PortType_BTSPP;
        // Only the address is set. The other PortParam fields keep their defaults and are saved
        // along with it.
        printerPort.m_btsppPortBluetoothAddress = printerDeviceList.get(position).bluetoothAddress;
        AppSettings.saveSelecedPrinterPortParam(this, printerPort);
        finish();
    }
}
