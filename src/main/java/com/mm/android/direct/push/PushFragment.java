/*
 * Builds its list view in code from DeviceManager's rows. A clicked row's position indexes the
 * same devices list, which is read once when the view is created.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The push entry of the function menu: lists the devices by name, and a click opens
 * PushConfigActivity for that device.
 */
public class PushFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is final so the click listener can read it. A device added later shows up only
		// when the view is built again.
		final List<Device> devices = DeviceManager.instance().getAllDevices();
		List<String> names = new ArrayList<String>();
		for (Device device : devices) {
			names.add(device.getDeviceName());
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Device device = devices.get(position);
				Intent intent = new Intent(getActivity(), PushConfigActivity.class);
				intent.putExtra("deviceId", device.getId());
				// isDirectVTO is true only for TYPE_DOOR devices; deviceId lets the next screen
				// load the device itself.
				intent.putExtra("isDirectVTO", device.getType() == Device.TYPE_DOOR);
				startActivity(intent);
			}
		});
		return listView;
	}
}
