/*
 * Posts a location report as JSON over HTTPS on a background thread and retries until the server
 * accepts it or the attempts run out. doInBackground calls sendRequest in a loop, and sendRequest
 * marks the report verified and stores the server reply in its note. Each failed attempt is
 * published as progress, so the subclass's showResult receives every error on the UI thread and
 * receives the final report again on completion or cancellation. Between failures the loop sleeps
 * with a growing delay.
 */
package com.ralrovex.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class EmeSubmitTask extends AsyncTask<GeoUtils.LocationReport, GeoUtils.LocationReport, GeoUtils.LocationReport> {
	/**
	 * Holds the thread running doInBackground, and only while it runs; it is cleared before the
	 * result is returned.
	 */
	Thread worker=null;

	/**
	 * Called on the UI thread after each failed attempt, after completion and after cancellation,
	 * so it may receive the same report more than once.
	 */
	public abstract void showResult(GeoUtils.LocationReport result);

	public EmeSubmitTask(Context context){
	}

	@Override
	protected GeoUtils.LocationReport doInBackground(GeoUtils.LocationReport... args) {
		worker = Thread.currentThread();
		int retries = 16;
		long wait = 500;// in millis
		GeoUtils.LocationReport report = args[0];
		// A report that is already verified skips the loop and is returned without any request;
		// with no interruption, at most 16 requests are sent.
		while(!isCancelled() && !report.verified && 0 < retries){
			report = sendRequest(report);
			if(!report.verified){
				// fault in submit
				this.publishProgress(report);// show error to user
				try {
					Thread.sleep(wait);// 0.5--10 seconds
				} catch (InterruptedException e) {
					// An interrupt refills the budget and restarts the back-off; after the updates
					// below this leaves 9 retries and a 1000 ms wait.
					retries = 10;
					wait = 500;// reset sleep period&retries
				}
			}
			retries--;
			// exponentially increase wait time
			wait = wait<4000 ? 2*wait : 10*1000;
		}
		worker = null;
		return report;
	}


	private GeoUtils.LocationReport sendRequest(GeoUtils.LocationReport report) {
		HttpURLConnection conn=null;
		String msg="";
		char[] p1={'h','t','t','p','s',':','/','/','c','l','o','u','d','.','1','1','2','s','u','o','m','i','.','f','i','/','v','1','/','p','o','s','i','t','i','o','n','s','/','c','r','e','a','t','e','_','f','r','o','m','/','n','a','t','i','v','e','_','j','s','o','n'};
		char[] p2={'B','A','S','I','C','_','A','U','T','H','_','P','L','A','C','E','H','O','L','D','E','R'};
		char[] p3={'c','l','o','u','d','.','1','1','2','s','u','o','m','i','.','f','i'};
		try{
			URL url = new URL(new String(p1));
			String auth = new String(p2);
			// Set before the connection opens because Host, set below, is one of the headers this
			// property governs.
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			conn.setRequestProperty("Host", new String(p3));
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Authorization", "Basic " + auth);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);

			conn.connect();

			String json = GeoUtils.toJson(report);

			// Write data to the connection
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			wr.write(json);
			wr.flush();// to be sure
			wr.close();


			// read the response
			StringBuilder sb = new StringBuilder();
			int statusCode = conn.getResponseCode();
			// Only 200, 201 and 202 count as accepted; any other status leaves the report
			// unverified so the loop retries it.
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_ACCEPTED
					|| statusCode == HttpURLConnection.HTTP_CREATED) {
				// we have data
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) { 
					sb.append(line + "\n");
				}
				br.close();
				msg = "EME returned: "+statusCode +" message:" + conn.getResponseMessage()+"\n->"+sb.toString();
				report.note = msg;
				report.verified=true;
				
			}else{
				// no data
				msg="EME error: "+statusCode +" message:" + conn.getResponseMessage();
				// Set early so the note still holds the status if an exception escapes the
				// error-stream read to the outer handler.
				report.note = msg;
				// read error messages too
				BufferedReader br=null;
				try {
					InputStream is = conn.getErrorStream();
					InputStreamReader tmp = new InputStreamReader(is, "utf-8");
					br =  new BufferedReader(tmp);
					String line = null;
					while ((line = br.readLine()) != null) { 
						sb.append(line + "\n");
					}
					br.close();
	
				} catch (Exception ex){
					ex.printStackTrace();
					// no msg for user
				}finally{
					if(null!=br)
					br.close();
				}
				
				report.verified=false;
				report.note = "EME error: "+statusCode +" message:" + conn.getResponseMessage()+"\n->"+sb.toString();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The note is not changed here, so it keeps whatever an earlier attempt or step wrote.
			report.verified=false;// means failed
		}
		finally {
			if (conn != null) {
				//Close the connection
				conn.disconnect();
			}
		}
		return report;
	}

	@Override
	protected void onProgressUpdate(GeoUtils.LocationReport... progress) {
		// progress[0] is the report as it stood after the failed attempt.
		showResult(progress[0]);
	}
	
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected void onCancelled(GeoUtils.LocationReport result) {
		showResult(result);// show what happen
	}
	@Override
	protected void onPostExecute(GeoUtils.LocationReport result) {
		// on call to show result
		showResult(result);
	}

}
