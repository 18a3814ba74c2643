/*
 * Feeds a ListView with network printer devices from a list the caller supplies, one inflated
 * printer_device_list_item row per entry. getCount guards against a null list, and getView shows
 * each device's networkName and ipAddress in the row's two text fields.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.tools.firmwaredownloader.R;
import com.lvrenyang.dsprint.DSNETPrinterDevice;

import java.util.List;

public class DSNETPrinterDeviceListAdapter extends BaseAdapter {
    private Activity activity;
    private List<DSNETPrinterDevice> printerDeviceList;

    public DSNETPrinterDeviceListAdapter(Activity activity, List<DSNETPrinterDevice> printerDeviceList) {
        this.activity = activity;
        this.printerDeviceList = printerDeviceList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getItem is not reached.
        return printerDeviceList == null ? 0 : printerDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return printerDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(activity).inflate(R.layout.printer_device_list_item, null);
        if (view != null) {
            TextView tvPrinterDeviceName = view.findViewById(R.id.tvPrinterDeviceName);
            TextView tvPrinterDeviceAddress = view.findViewById(R.id.tvPrinterDeviceAddress);

            DSNETPrinterDevice printerDevice = printerDeviceList.get(position);

            String printerDeviceName = printerDevice.networkName;
            String printerDeviceAddress = printerDevice.ipAddress;

            // A null name or address leaves that field with whatever text the layout gives it.
            if (printerDeviceName != null) {
                tvPrinterDeviceName.setText(printerDeviceName);
            }

            if (printerDeviceAddress != null) {
                tvPrinterDeviceAddress.setText(printerDeviceAddress);
            }
        }
        return view;
    }
}
