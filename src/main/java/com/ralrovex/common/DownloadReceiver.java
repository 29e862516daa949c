/*
 * Relays download events inside the app through LocalBroadcastManager. sendDownloadBroadcast posts
 * an intent with the area id and data type as extras, and each registered instance passes every
 * such intent to its subclass's onDownloadEvent. Delivery runs from register until unregister on
 * that same instance.
 */
package com.ralrovex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class DownloadReceiver {
	public static String action = "com.ralrovex.DOWNLOAD_ACTION";
	Context context;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras arrive as 0.
			int areaId = intent.getIntExtra("areaId", 0);
			int dataType = intent.getIntExtra("dataType", 0);
			onDownloadEvent(areaId, dataType);
		}
	};

	public static void sendDownloadBroadcast(Context context, int areaId, int dataType) {
		Intent intent = new Intent(action);
		intent.putExtra("areaId", areaId);
		intent.putExtra("dataType", dataType);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public abstract void onDownloadEvent(int areaId, int dataType);

	public DownloadReceiver(Context context) {
		this.context = context;
	}

	public void register() {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public void onAttach() {

	}
}
