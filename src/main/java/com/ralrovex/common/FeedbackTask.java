package com.ralrovex.common;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one feedback report as JSON to the feedback address (string resource feedback_url) and
 * hands it to onReportDone on the UI thread, delivered when the server took it (200, 201 or 202).
 */
abstract class FeedbackTask extends AsyncTask<GeoUtils.FeedbackReport, Void, GeoUtils.FeedbackReport> {

	private final String address;

	FeedbackTask(Context context) {
		address = context.getString(R.string.feedback_url);
	}

	abstract void onReportDone(GeoUtils.FeedbackReport report);

	@Override
	protected GeoUtils.FeedbackReport doInBackground(GeoUtils.FeedbackReport... reports) {
		GeoUtils.FeedbackReport report = reports[0];
		HttpURLConnection conn = null;
		try {
			JSONObject json = new JSONObject();
			ContentValues values = FeedbackStore.toValues(report);
			for (String key : values.keySet()) {
				json.put(key, values.get(key));
			}

			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			int statusCode = conn.getResponseCode();
			report.delivered = statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED
					|| statusCode == HttpURLConnection.HTTP_ACCEPTED;
		} catch (Exception e) {
			e.printStackTrace();
			report.delivered = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return report;
	}

	@Override
	protected void onPostExecute(GeoUtils.FeedbackReport report) {
		onReportDone(report);
	}
}
