package com.ralrovex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends Activity implements RalrovexDownloadService.DownloadListener {
	
	private RalrovexDownloadService service;
	boolean bound = false;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			service = ((RalrovexDownloadService.LocalBinder)iBinder).getService();
			service.addListener(DownloadActivity.this);
			// Rows are refreshed here because onResume may run before the binding finishes, while
			// service is still null.
			refreshItems();
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};
	ArrayList<TextView> statusViews = new ArrayList<TextView>();
	ArrayList<Button> buttons = new ArrayList<Button>();
	ArrayList<ProgressBar> progressBars = new ArrayList<ProgressBar>();
	ItemMenuClickListener itemClickListener = new ItemMenuClickListener();
	ArrayList<ArrayList<DownloadHelper.Download>> downloadLists = null;
	LinearLayout listContainer;
	String mapType = "";
	boolean mmlMode = false;
	String regionPrefix = "FI";
	class ItemMenuClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// Clicks before the service is connected are ignored.
			if (service == null) {
				return; //too early
			}
			// Menu item ids here must match the cases in performAction: 1 download, 6 secondary
			// storage, 2 delete, 4 cancel, 5 update internal, 7 update at mount point.
			int index = v.getId();
			PopupMenu popupMenu = new PopupMenu(DownloadActivity.this, statusViews.get(index));
			ArrayList<DownloadHelper.Download> downloadList = downloadLists.get(index);
			if (service.isMapQueued(downloadList.get(0))) {
				popupMenu.getMenu().add(0, 4, 0, getString(ResourceIds.cancel));
			} else if (service.isMapDownloading(downloadList.get(0))) {
				popupMenu.getMenu().add(0, 4, 0, getString(ResourceIds.cancel));
			} else {
				DownloadHelper.AreaLocation mount = DownloadHelper.findMountPoint(downloadList, DownloadActivity.this);
				int downloaded;
				if (mount.storageType != DownloadHelper.AreaLocation.StorageType.Error) {
					downloaded = DownloadHelper.checkFileSize(mount.area, mount.path);
				} else {
					downloaded = -1;
				}
				// checkFileSize results as handled here: -1 no file, -2 fully downloaded, -3 check
				// failed, any other value a partial file.
				if (downloaded == -1) {
					popupMenu.getMenu().add(0, 1, 0, getString(ResourceIds.download));
					if (GeoUtils.secondaryExternalDir(DownloadActivity.this) != null) {
						popupMenu.getMenu().add(0, 6, 0, getString(ResourceIds.secondaryStorage));
					}
				} else if (downloaded == -2) {
					// A mount id of 0 is never offered an update from a complete file; only other
					// mounts get one.
					if (mount.id != 0) {
						popupMenu.getMenu().add(0, 7, 0, getString(ResourceIds.update));
					}
					popupMenu.getMenu().add(0, 2, 0, getString(ResourceIds.delete));
				} else if (downloaded == -3) {
					popupMenu.getMenu().add(0, 2, 0, getString(ResourceIds.delete));
				} else {
					if (mount.id == 0) {
						popupMenu.getMenu().add(0, 5, 0, getString(ResourceIds.updateInternal));
					} else {
						popupMenu.getMenu().add(0, 7, 0, getString(ResourceIds.update));
					}
					popupMenu.getMenu().add(0, 2, 0, getString(ResourceIds.delete));
				}
			}
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					performAction(index, item.getItemId());
					return false;
				}
			});
			popupMenu.show();
		}
	}
	
	private void performAction(int index, int action_id) {
		DownloadHelper.Download download;
		DownloadHelper.AreaLocation mount;
		switch (action_id) {
			case 1: //internal
			case 6: //secondary storage
				String path;
				if (action_id == 6) {
					path = GeoUtils.secondaryExternalDir(this);
				} else {
					path = GeoUtils.dataDirPath(this);
				}
				download = downloadLists.get(index).get(0);
				// Queues only when free space exceeds the download's getOffset() bytes plus a 32
				// MiB margin; a 200 MiB map needs more than 232 MiB free. Otherwise the storage
				// alert is shown.
				if (GeoUtils.availableBytesAtPath(path) > (download.getOffset() + 1024L * 1024 * 32)) {
					service.queueDownload(download, path);
					setItemStatus(index, getString(ResourceIds.statusQueued));
				} else {
					openStorageSettings();
				}
				break;
			case 2: //delete
				mount = DownloadHelper.findMountPoint(downloadLists.get(index), this);
				if (mount.id > -1) {
					// With an Error storage type there is no file to delete, but the download
					// record is still removed.
					boolean deleted = true;
					if (mount.storageType != DownloadHelper.AreaLocation.StorageType.Error) {
						File f = new File(mount.path);
						f.delete();
						deleted = !f.exists();
					}
					if (deleted) {
						DownloadTracker.getComponents().deleteDownloaded(mount.area.getHeight(), mount.area.getVersion());
					}
				}
				refreshItems();
			break;
			case 4: //cancel
				service.cancelDownload(downloadLists.get(index).get(0));
				break;
			case 5: //update, internal
				download = downloadLists.get(index).get(0);
				mount = DownloadHelper.findAreaFile(0, download, this);
				if (mount.storageType != DownloadHelper.AreaLocation.StorageType.Error) {
					long existingSize = new File(mount.path).length();
					String mountPath = mount.getDirectoryPath();
					// The existing partial file already holds part of the download, so only the
					// remainder plus 32 MiB must be free: 200 MiB with 150 MiB on disk needs more
					// than 82 MiB.
					if (GeoUtils.availableBytesAtPath(mountPath) > (download.getOffset() - existingSize + 1024L * 1024 * 32)) {
						service.queueDownload(downloadLists.get(index).get(0), mountPath);
					} else {
						openStorageSettings();
					}
				}
				break;
			case 7: //update, mount point
				ArrayList<DownloadHelper.Download> downloadList = downloadLists.get(index);
				mount = DownloadHelper.findMountPoint(downloadList, this);
				if (mount.id > 0) {
					// The old area's getOffset() bytes are subtracted because the update replaces
					// that file at the same path.
					if (GeoUtils.availableBytesAtPath(mount.getDirectoryPath()) > (downloadList.get(0).getOffset() + 1024L * 1024 * 32 - mount.area.getOffset())) {
						service.queueUpdate(downloadList.get(0), mount.area, mount.path);
						File f = new File(mount.path);
						// If the old file is already gone once the update is queued, its download
						// record is dropped as well.
						if (!f.exists()) {
							DownloadTracker.getComponents().deleteDownloaded(mount.area.getHeight(), mount.area.getVersion());
						}
						setItemStatus(index, getString(ResourceIds.statusQueued));
					} else {
						openStorageSettings();
					}
				}
				break;
		}
	}
	private void setItemStatus(int index, String status) {
		if (downloadLists.get(index).get(0).getDescription().isEmpty()) {
			// Without a description the row is labelled by region and height modulo 100, e.g. FI
			// with height 1405 gives "FI-5".
			statusViews.get(index).setText(regionPrefix + "-" + (downloadLists.get(index).get(0).getHeight() % 100) + ": " + status);
		} else {
			statusViews.get(index).setText(downloadLists.get(index).get(0).getDescription() + ": " + status);
		}
	}
	private void refreshItems() {
		if (service == null) {
			return; //too early / not ready
		}
		// Every row is rebuilt from service state and files on disk; progress is reset first so
		// rows in the not-downloaded state show 0.
		for (int i = 0; i < downloadLists.size(); i++) {
			ArrayList<DownloadHelper.Download> downloadList = downloadLists.get(i);
			progressBars.get(i).setProgress(0);
			if (service != null && service.isMapQueued(downloadList.get(0))) {
				setItemStatus(i, getString(ResourceIds.statusQueued));
			} else if (service != null && service.isMapDownloading(downloadList.get(0))) {
				setItemStatus(i, getString(ResourceIds.statusDownloading) + " " + (int)service.getCurrentProgress() + "%");
				progressBars.get(i).setProgress((int)service.getCurrentProgress());
			} else {
				DownloadHelper.AreaLocation mount = DownloadHelper.findMountPoint(downloadList, this);
				int downloaded = -1;
				if (mount.id > -1 && mount.storageType != DownloadHelper.AreaLocation.StorageType.Error) {
					File f = new File(mount.path);
					if (f.exists()) {
						downloaded = DownloadHelper.checkFileSize(mount.area, mount.path);
					}
				}
				if (downloaded == -1) {
					setItemStatus(i, getString(ResourceIds.download) + " (" + GeoUtils.formatMegabytes(downloadList.get(0).getOffset()) + ")");
				} else if (downloaded == -2) { //downloaded
					if (mount.id != 0) {
						setItemStatus(i, getString(ResourceIds.statusDownloadedMount));
						progressBars.get(i).setProgress(100);
					} else if (mount.storageType == DownloadHelper.AreaLocation.StorageType.InternalMassStorage) {
						progressBars.get(i).setProgress(100);
						setItemStatus(i, getString(ResourceIds.statusInternalStorage));
					} else if (mount.storageType == DownloadHelper.AreaLocation.StorageType.SDCardMassStorage) {
						progressBars.get(i).setProgress(100);
						setItemStatus(i, getString(ResourceIds.statusSdCardStorage));
					}
				} else if (downloaded == -3) {
					setItemStatus(i, getString(ResourceIds.statusCheckFailed));
				} else {
					if (service != null && service.isMapDownloading(mount.area)) {
						setItemStatus(i, getString(ResourceIds.statusDownloading) + " " + (int) service.getCurrentProgress() + "%");
						progressBars.get(i).setProgress((int) service.getCurrentProgress());
					} else {
						//partial file
						setItemStatus(i, getString(ResourceIds.statusPartial) + " " +
								(int)(((downloaded * 1024 * 1024 * 16) * 100.0) / mount.area.getOffset()) + "%");
						progressBars.get(i).setProgress((int)(((downloaded * 1024 * 1024 * 16) * 100.0) / mount.area.getOffset()));
					}
				}
			}
		}
	}
	
	void bindDownloadService() {
		Intent intent = new Intent(this, RalrovexDownloadService.class);
		if (!RalrovexDownloadService.isServiceRunning(this)) {
			startService(intent);
		}
		// With flags 0 the bind does not create the service, which is why it is started explicitly
		// above when not already running.
		bound = bindService(intent, connection, 0);
	}
	void unbindDownloadService() {
		if (bound) {
			if (service != null) {
				// The listener is removed before unbinding so the service stops calling back into
				// this activity.
				service.removeListener(this);
			}
			unbindService(connection);
			bound = false;
		}
	}

	ArrayList<DownloadHelper.Download> collectDownloads(int id, String path) {
		// Result holds at most two entries: the newest available release first, then the first
		// Complete or Started record when that one is older.
		ArrayList<DownloadHelper.Download> setlist = new ArrayList<>(2);
		for (DownloadHistory.DownloadRecord rec : DownloadTracker.getComponents().getDownloadedMaps(id)) {
			if (rec.status == DownloadHistory.DownloadState.Complete ||
					rec.status == DownloadHistory.DownloadState.Started) {
				rec.mapInfo.setPath(path);
				setlist.add(rec.mapInfo);
				// Only the first matching record is used.
				break;
			}
		}
		DownloadHelper.Download freshest = DownloadTracker.getComponents().getMapInfo(id);
		if (freshest != null) {
			// The newest release is placed at index 0 only when nothing is downloaded or it has a
			// higher version, so index 0 is always the entry acted on.
			if (setlist.size() == 0 || freshest.getVersion() > setlist.get(0).getVersion()) {
				freshest.setPath(path);
				setlist.add(0, freshest);
			}
		}
		return setlist;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RESULT_OK is set up front so any exit from this screen reports OK.
		setResult(RESULT_OK, new Intent());
		setContentView(LayoutIds.activityDownload);
		listContainer = findViewById(ViewIds.downloadList);
		setTitle(ResourceIds.downloadTitle);
		TextView titleText = findViewById(ViewIds.titleView);
		Button browseButton = findViewById(ViewIds.browseButton);
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String[] items;
				if (GeoUtils.secondaryExternalDir(DownloadActivity.this) != null) {
					items = new String[]{getString(ResourceIds.primaryStorage), getString(ResourceIds.secondaryStorage)};
				} else {
					items = new String[]{getString(ResourceIds.primaryStorage)};
				}
				ArrayAdapter<CharSequence> askLocation =
						new ArrayAdapter<CharSequence>(DownloadActivity.this,
								android.R.layout.select_dialog_item,
								items);
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
				builder.setTitle(getString(ResourceIds.chooseStorage));
				builder.setCancelable(true);
				builder.setAdapter(askLocation, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Applies the chosen storage to every row: missing maps are downloaded,
						// partial or older ones updated, and rows with a failed check are skipped.
						for (int i=0;i < downloadLists.size(); i++) {
							DownloadHelper.AreaLocation mount = DownloadHelper.findMountPoint(downloadLists.get(i), DownloadActivity.this);
							int downloaded = -1;
							if (mount.id > -1 && mount.storageType != DownloadHelper.AreaLocation.StorageType.Error) {
								File f = new File(mount.path);
								if (f.exists()) {
									downloaded = DownloadHelper.checkFileSize(mount.area, mount.path);
									mount.area.getOffset();
								}
							}
							if (downloaded == -1) {
								// which is the list position, so any value above 0 selects
								// secondary storage.
								if (which > 0) {
									performAction(i, 6); //secondary external
								} else {
									performAction(i, 1); //primary storage
								}
							} else if (downloaded == -2) { //downloaded
								if (mount.id != 0) {
									performAction(i, 7); //update at mount point
								}
							} else if (downloaded == -3) {
								// nothing to do in this state
							} else {
								if (mount.id == 0) {
									performAction(i, 5); //update internal
								} else {
									performAction(i, 7); //update at mount point
								}
							}
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		mapType = getIntent().getStringExtra("maps");
		String mmlExtra = getIntent().getStringExtra("mmlapp");
		if (mmlExtra != null) {
			mmlMode = true;
		} else {
			mmlMode = false;
		}
		if ("property".equals(mapType)) {
			// Copied before inserting the base set at index 0, so the list returned by the helper
			// is not modified.
			downloadLists = new ArrayList<>(DownloadHelper.getPropertyAreaSets());
			downloadLists.add(0, DownloadHelper.getPropertyBaseSets().get(0));
			titleText.setText(ResourceIds.propertyMaps);
		} else if ("field".equals(mapType)) {
			downloadLists = new ArrayList<>(DownloadHelper.getFieldAreaSets());
			downloadLists.add(0, DownloadHelper.getFieldBaseSets().get(0));
			titleText.setText(ResourceIds.fieldMaps);
		} else if ("sea".equals(mapType)) {
			downloadLists = DownloadHelper.getSeaAreaSets();
			titleText.setText(ResourceIds.seaMaps);
		} else if ("terrain".equals(mapType)) {
			downloadLists = new ArrayList<>(DownloadHelper.getTerrainAreaSets());
			downloadLists.add(0, DownloadHelper.getAreaSets2022().get(0));
			titleText.setText(ResourceIds.terrainMaps);
		} else if ("roadgraph".equals(mapType)) {
			downloadLists = DownloadHelper.getAltReleases();
			titleText.setText(ResourceIds.roadGraph);
		} else if ("sea_se".equals(mapType)) {
			downloadLists = DownloadHelper.getAllReleases();
			titleText.setText(ResourceIds.seaMapsSweden);
	        regionPrefix = "SE";
		} else if ("sea_no".equals(mapType)) {
			downloadLists = DownloadHelper.getSeaNorwayAreaSets();
			titleText.setText(ResourceIds.seaMapsNorway);
			regionPrefix = "NO";
		} else if ("terrain_se".equals(mapType)) {
			downloadLists = new ArrayList<>(DownloadHelper.getTerrainSwedenAreaSets());
			downloadLists.add(0, DownloadHelper.getAreaSets2023Oct().get(0));
			titleText.setText(ResourceIds.terrainMapsSweden);
			regionPrefix = "SE";
		} else if ("terrain_no".equals(mapType)) {
			downloadLists = new ArrayList<>(DownloadHelper.getTerrainNorwayAreaSets());
			downloadLists.add(0, DownloadHelper.getAreaSets2023Mar().get(0));
			titleText.setText(ResourceIds.terrainMapsNorway);
	        regionPrefix = "NO";
		} else if ("mgrs".equals(mapType)) {
			downloadLists = new ArrayList<>(DownloadHelper.getMgrsAreaSets());
			titleText.setText("MGRS");
		} else if ("snowmobile".equals(mapType)) {
			ArrayList<DownloadHelper.Download> downloadedHillshade = collectDownloads(1400, getString(ResourceIds.hillshade));
			ArrayList<DownloadHelper.Download> downloadedSki = collectDownloads(203, getString(ResourceIds.roadGraph));
			downloadLists = new ArrayList<>();
			downloadLists.add(downloadedHillshade);
			downloadLists.add(downloadedSki);
			titleText.setText(ResourceIds.snowmobileMaps);
		} else if ("aviamaps".equals(mapType)) {
			ArrayList<DownloadHelper.Download> downloadedHillshade = collectDownloads(1300, getString(ResourceIds.hillshade));
			downloadLists = new ArrayList<>();
			downloadLists.add(downloadedHillshade);
			titleText.setText(ResourceIds.aviaMaps);
		}
		bindDownloadService();
		for (int index=0;index < downloadLists.size(); index++) {
			DownloadHelper.Download download = downloadLists.get(index).get(0);

			LayoutInflater inflater = LayoutInflater.from(this);
			View itemView = inflater.inflate(LayoutIds.itemDownload, listContainer, false);
			itemView.setOnClickListener(new ItemMenuClickListener());
			// The view id is the row index; the click listener reads it back to index statusViews,
			// progressBars and downloadLists, so all three lists must stay in the same order.
			itemView.setId(index);
			statusViews.add((TextView)itemView.findViewById(ViewIds.statusText));
			statusViews.get(index).setText(Integer.toString(download.getHeight()));
			progressBars.add((ProgressBar)itemView.findViewById(ViewIds.progressBar));
			progressBars.get(index).setProgress(0);
			progressBars.get(index).setMax(100);
			listContainer.addView(itemView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDownloadService();
		service = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshItems();
	}
	void openStorageSettings() {
		DownloadTracker.showAlert(this);
	}
	@Override
	public void onDownloadUpdate(RalrovexDownloadService.DownloadListener.EventType type, int id) {
		// Every row is refreshed regardless of the event type or id.
		refreshItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.downloadMenu, menu);
		return true;
	}

}
