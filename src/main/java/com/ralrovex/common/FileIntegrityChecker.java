/*
 * Checks the files listed by MapFileIndex against stored MD5 checksums in the background while a
 * dialog shows progress. onPreExecute builds and shows the dialog that every later callback uses.
 * doInBackground gathers area-to-file matches from ten catalogs and hashes each one that has a
 * checksum. onPostExecute then turns the returned FileStatus into the dialog's final text. The
 * check stops at the first mismatch, hashing failure or cancellation, so at most one failing area
 * is reported.
 */
package com.ralrovex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Aineistojen paikallinen tarkastelu
 */
public class FileIntegrityChecker extends AsyncTask<Void, FileIntegrityChecker.FileStatus, FileIntegrityChecker.FileStatus> {

	/**
	 * The result codes used are 0 while an area is being hashed, 100 when it or the whole run
	 * passes, -1 on a checksum mismatch, -2 when hashing throws, and -20 when cancelled.
	 */
	public static class FileStatus {
		public FileStatus(String fileName, int resultCode) {
			this.fileName = fileName;
			this.resultCode = resultCode;
		}

		public final String fileName;
		public final int resultCode;

	}

	/**
	 * Created in onPreExecute, which runs before the other callbacks, so they use it without a
	 * null check.
	 */
	AlertDialog progressDialog;
	Context context;

	public FileIntegrityChecker(Context context) {
		this.context = context;
	}

	@Override
	protected FileStatus doInBackground(Void... params) {
		ArrayList<GeoUtils.Pair<AreaCatalog.Area, String>> matchresult = new ArrayList<GeoUtils.Pair<AreaCatalog.Area, String>>();
		MapFileIndex fileIndex = new MapFileIndex(context);
		// Reloaded so that the matching sees the files present now.
		fileIndex.reload();
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogF0(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogQ(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogK(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogZ(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogH0(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getAllReleases(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogG0(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogA0(), fileIndex.getFiles()));
		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getCatalogO(), fileIndex.getFiles()));

		matchresult.addAll(AreaCatalog.matchLatestAreas(AreaCatalog.getAltReleases(), fileIndex.getFiles()));

		for (GeoUtils.Pair<AreaCatalog.Area, String> pair : matchresult) {
			if (isCancelled()) {
				return new FileStatus("", -20);
			}
			// Areas with an empty checksum are skipped and report nothing.
			if (!pair.first.getChecksum().isEmpty()) {
				// Progress code 0 puts the area's code in the dialog before hashing starts.
				publishProgress(new FileStatus(pair.first.getCode(), 0));

				try {

					String md5Hex = GeoUtils.Md5Hasher.md5Hex(pair.second);
					if (md5Hex.equals(pair.first.getChecksum())) {
						publishProgress(new FileStatus(pair.first.getCode(), 100));

					} else {
						return new FileStatus(pair.first.getCode(), -1);
					}
				} catch (Exception e) {
					// Any exception from hashing ends the run with -2.
					return new FileStatus(pair.first.getCode(), -2);
				}
			}
		}
		// Also reached when nothing had a checksum; the dialog then reports success.
		return new FileStatus("", 100);
	}

	@Override
	protected void onPostExecute(FileStatus result) {
		if (result.resultCode == -1) {
			progressDialog.setTitle("Virhe!");
			progressDialog
					.setMessage("Aineisto \""
							+ result.fileName
							+ "\" on vioittunut. Tämä voi tarkoittaa sitä että muistikortti on vioittunut ja aiheuttaa ohjelman toimintaan virheitä. Voit yrittää poistaa tiedoston ja ladata sen uudestaan.");
		} else if (result.resultCode == -2) {
			progressDialog.setTitle("Virhe!");
			progressDialog
					.setMessage("Aineistoa \""
							+ result.fileName
							+ "\" lukiessa tuli virhe. Tämä voi tarkoittaa sitä että muistikortti on vioittunut ja aiheuttaa ohjelman toimintaan virheitä. Voit yrittää poistaa tiedoston ja ladata sen uudestaan.");
		} else if (result.resultCode > 0) {
			progressDialog.setTitle("Valmis!");
			progressDialog.setMessage("Kaikki aineistot ovat kunnossa.");
			// The Cancel button becomes OK but keeps cancelListener, whose cancel call has no
			// effect on a task that has already finished.
			progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(android.R.string.ok);
		} else {
			// Any other code ends here; a cancelled run goes to onCancelled instead, because
			// AsyncTask skips onPostExecute after cancel.
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onProgressUpdate(FileStatus... progress) {
		FileStatus value = progress[0];
		progressDialog.setMessage("Tarkastetaan aineistoa: " + value.fileName);
	}

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// cancel(true) may interrupt the worker thread; the loop also checks isCancelled
			// before each area.
			FileIntegrityChecker.this.cancel(true);
		}
	};

	@Override
	protected void onPreExecute() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Tarkastetaan tiedostoja");
		// Back press and outside touches do not close the dialog, so only its button or the code
		// can close it.
		builder.setCancelable(false);
		// This text stays visible if no progress is ever published.
		builder.setMessage("Ei tarkistettavia tiedostoja!");
		builder.setPositiveButton(android.R.string.cancel, cancelListener);

		progressDialog = builder.create();
		progressDialog.show();

	}

	@Override
	protected void onCancelled(FileStatus result) {
		progressDialog.dismiss();
	}

}
