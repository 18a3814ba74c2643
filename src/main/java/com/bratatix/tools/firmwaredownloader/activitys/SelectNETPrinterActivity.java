/*
 * Shows the network printers that DSNETPrinterDiscover finds and saves the tapped one as a NET
 * PortParam. onCreate binds printerDeviceList to the adapter. A worker thread then runs the
 * discovery against AppConfigs.net_printer_discover_address and hands its result to the UI thread,
 * which appends it and refreshes the list. A tap reads the IP address at that position, saves it
 * through AppSettings and finishes.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.firmwaredownloader.R;
import com.bratatix.tools.firmwaredownloader.settings.AppConfigs;
import com.bratatix.tools.firmwaredownloader.settings.AppSettings;
import com.lvrenyang.dsprint.DSNETPrinterDevice;
import com.lvrenyang.dsprint.DSNETPrinterDiscover;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the network printers that answer the discovery. Tapping one saves it as the selected
 * printer and finishes.
 */
public class SelectNETPrinterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Changed only on the UI thread, because the worker thread passes its result through
     * runOnUiThread instead of adding to this list itself.
     */
    private List<DSNETPrinterDevice> printerDeviceList = new ArrayList<>();
    private DSNETPrinterDeviceListAdapter printerDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_printer_list_activity_layout);

        printerDeviceListAdapter = new DSNETPrinterDeviceListAdapter(this, printerDeviceList);
        ListView listViewPrinters = findViewById(R.id.listViewPrinters);
        listViewPrinters.setAdapter(printerDeviceListAdapter);
        listViewPrinters.setOnItemClickListener(this);

        // The discovery waits for answers, so it runs off the UI thread and the list is filled
        // on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole result arrives as one list, so all rows appear together after the call
                // returns rather than one by one.
                final List<DSNETPrinterDevice> found = DSNETPrinterDiscover.Discover(AppConfigs.net_printer_discover_address, 2000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printerDeviceList.addAll(found);
                        printerDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PortParam printerPort = new PortParam();
        printerPort.m_portType = PortParam.PortType_NET;
        // Only the IP address is stored, with no port number beside it.
        printerPort.m_netPortIPAddress = printerDeviceList.get(position).ipAddress;
        AppSettings.saveSelecedPrinterPortParam(this, printerPort);
        finish();
    }
}
