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
import java.util.List;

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
	ArrayList<ArrayList<AreaCatalog.Area>> downloadLists = new ArrayList<>();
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
			ArrayList<AreaCatalog.Area> downloadList = downloadLists.get(index);
			if (service.isMapQueued(downloadList.get(0))) {
				popupMenu.getMenu().add(0, 4, 0, getString(R.string.cancel));
			} else if (service.isMapDownloading(downloadList.get(0))) {
				popupMenu.getMenu().add(0, 4, 0, getString(R.string.cancel));
			} else {
				AreaCatalog.AreaLocation mount = AreaCatalog.findMountPoint(downloadList, DownloadActivity.this);
				int downloaded;
				if (mount.storageType != AreaCatalog.AreaLocation.StorageType.Error) {
					downloaded = AreaCatalog.checkFileSize(mount.area, mount.path);
				} else {
					downloaded = -1;
				}
				// checkFileSize results as handled here: -1 no file, -2 fully downloaded, -3 check
				// failed, any other value a partial file.
				if (downloaded == -1) {
					popupMenu.getMenu().add(0, 1, 0, getString(R.string.download));
					if (GeoUtils.secondaryExternalDir(DownloadActivity.this) != null) {
						popupMenu.getMenu().add(0, 6, 0, getString(R.string.secondaryStorage));
					}
				} else if (downloaded == -2) {
					// A mount id of 0 is never offered an update from a complete file; only other
					// mounts get one.
					if (mount.id != 0) {
						popupMenu.getMenu().add(0, 7, 0, getString(R.string.update));
					}
					popupMenu.getMenu().add(0, 2, 0, getString(R.string.delete));
				} else if (downloaded == -3) {
					popupMenu.getMenu().add(0, 2, 0, getString(R.string.delete));
				} else {
					if (mount.id == 0) {
						popupMenu.getMenu().add(0, 5, 0, getString(R.string.updateInternal));
					} else {
						popupMenu.getMenu().add(0, 7, 0, getString(R.string.update));
					}
					popupMenu.getMenu().add(0, 2, 0, getString(R.string.delete));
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
		AreaCatalog.Area download;
		AreaCatalog.AreaLocation mount;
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
					setItemStatus(index, getString(R.string.statusQueued));
				} else {
					openStorageSettings();
				}
				break;
			case 2: //delete
				mount = AreaCatalog.findMountPoint(downloadLists.get(index), this);
				if (mount.id > -1) {
					// With an Error storage type there is no file to delete, but the download
					// record is still removed.
					boolean deleted = true;
					if (mount.storageType != AreaCatalog.AreaLocation.StorageType.Error) {
						File f = new File(mount.path);
						f.delete();
						deleted = !f.exists();
					}
					if (deleted) {
						RalrovexApplication.getDownloadDatabase().deleteDownloaded(mount.area.getHeight(), mount.area.getVersion());
					}
				}
				refreshItems();
			break;
			case 4: //cancel
				service.cancelDownload(downloadLists.get(index).get(0));
				break;
			case 5: //update, internal
				download = downloadLists.get(index).get(0);
				mount = AreaCatalog.findAreaFile(0, download, this);
				if (mount.storageType != AreaCatalog.AreaLocation.StorageType.Error) {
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
				ArrayList<AreaCatalog.Area> downloadList = downloadLists.get(index);
				mount = AreaCatalog.findMountPoint(downloadList, this);
				if (mount.id > 0) {
					// The old area's getOffset() bytes are subtracted because the update replaces
					// that file at the same path.
					if (GeoUtils.availableBytesAtPath(mount.getDirectoryPath()) > (downloadList.get(0).getOffset() + 1024L * 1024 * 32 - mount.area.getOffset())) {
						service.queueUpdate(downloadList.get(0), mount.area, mount.path);
						File f = new File(mount.path);
						// If the old file is already gone once the update is queued, its download
						// record is dropped as well.
						if (!f.exists()) {
							RalrovexApplication.getDownloadDatabase().deleteDownloaded(mount.area.getHeight(), mount.area.getVersion());
						}
						setItemStatus(index, getString(R.string.statusQueued));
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
			ArrayList<AreaCatalog.Area> downloadList = downloadLists.get(i);
			progressBars.get(i).setProgress(0);
			if (service != null && service.isMapQueued(downloadList.get(0))) {
				setItemStatus(i, getString(R.string.statusQueued));
			} else if (service != null && service.isMapDownloading(downloadList.get(0))) {
				setItemStatus(i, getString(R.string.statusDownloading) + " " + (int)service.getCurrentProgress() + "%");
				progressBars.get(i).setProgress((int)service.getCurrentProgress());
			} else {
				AreaCatalog.AreaLocation mount = AreaCatalog.findMountPoint(downloadList, this);
				int downloaded = -1;
				if (mount.id > -1 && mount.storageType != AreaCatalog.AreaLocation.StorageType.Error) {
					File f = new File(mount.path);
					if (f.exists()) {
						downloaded = AreaCatalog.checkFileSize(mount.area, mount.path);
					}
				}
				if (downloaded == -1) {
					setItemStatus(i, getString(R.string.download) + " (" + GeoUtils.formatMegabytes(downloadList.get(0).getOffset()) + ")");
				} else if (downloaded == -2) { //downloaded
					if (mount.id != 0) {
						setItemStatus(i, getString(R.string.statusDownloadedMount));
						progressBars.get(i).setProgress(100);
					} else if (mount.storageType == AreaCatalog.AreaLocation.StorageType.InternalMassStorage) {
						progressBars.get(i).setProgress(100);
						setItemStatus(i, getString(R.string.statusInternalStorage));
					} else if (mount.storageType == AreaCatalog.AreaLocation.StorageType.SDCardMassStorage) {
						progressBars.get(i).setProgress(100);
						setItemStatus(i, getString(R.string.statusSdCardStorage));
					}
				} else if (downloaded == -3) {
					setItemStatus(i, getString(R.string.statusCheckFailed));
				} else {
					if (service != null && service.isMapDownloading(mount.area)) {
						setItemStatus(i, getString(R.string.statusDownloading) + " " + (int) service.getCurrentProgress() + "%");
						progressBars.get(i).setProgress((int) service.getCurrentProgress());
					} else {
						//partial file
						setItemStatus(i, getString(R.string.statusPartial) + " " +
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

	ArrayList<AreaCatalog.Area> collectDownloads(int id, String path) {
		// Result holds at most two entries: the newest available release first, then the first
		// Complete or Started record when that one is older.
		ArrayList<AreaCatalog.Area> setlist = new ArrayList<>(2);
		for (MapDownloadDatabase.DownloadRecord rec : RalrovexApplication.getDownloadDatabase().getDownloadedMaps(id)) {
			if (rec.status == MapDownloadDatabase.DownloadStatus.Complete ||
					rec.status == MapDownloadDatabase.DownloadStatus.Started) {
				rec.mapInfo.setPath(path);
				setlist.add(rec.mapInfo);
				// Only the first matching record is used.
				break;
			}
		}
		AreaCatalog.Area freshest = RalrovexApplication.getDownloadDatabase().getMapInfo(id);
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
		setContentView(R.layout.activity_download);
		listContainer = findViewById(R.id.downloadList);
		setTitle(R.string.downloadTitle);
		TextView titleText = findViewById(R.id.titleView);
		Button browseButton = findViewById(R.id.browseButton);
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String[] items;
				if (GeoUtils.secondaryExternalDir(DownloadActivity.this) != null) {
					items = new String[]{getString(R.string.primaryStorage), getString(R.string.secondaryStorage)};
				} else {
					items = new String[]{getString(R.string.primaryStorage)};
				}
				ArrayAdapter<CharSequence> askLocation =
						new ArrayAdapter<CharSequence>(DownloadActivity.this,
								android.R.layout.select_dialog_item,
								items);
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
				builder.setTitle(getString(R.string.chooseStorage));
				builder.setCancelable(true);
				builder.setAdapter(askLocation, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Applies the chosen storage to every row: missing maps are downloaded,
						// partial or older ones updated, and rows with a failed check are skipped.
						for (int i=0;i < downloadLists.size(); i++) {
							AreaCatalog.AreaLocation mount = AreaCatalog.findMountPoint(downloadLists.get(i), DownloadActivity.this);
							int downloaded = -1;
							if (mount.id > -1 && mount.storageType != AreaCatalog.AreaLocation.StorageType.Error) {
								File f = new File(mount.path);
								if (f.exists()) {
									downloaded = AreaCatalog.checkFileSize(mount.area, mount.path);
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
			downloadLists = new ArrayList<>(AreaCatalog.getPropertyAreaSets());
			downloadLists.add(0, AreaCatalog.getPropertyBaseSets().get(0));
			titleText.setText(R.string.propertyMaps);
		} else if ("field".equals(mapType)) {
			downloadLists = new ArrayList<>(AreaCatalog.getFieldAreaSets());
			downloadLists.add(0, AreaCatalog.getFieldBaseSets().get(0));
			titleText.setText(R.string.fieldMaps);
		} else if ("sea".equals(mapType)) {
			downloadLists = AreaCatalog.getSeaAreaSets();
			titleText.setText(R.string.seaMaps);
		} else if ("terrain".equals(mapType)) {
			downloadLists = new ArrayList<>(AreaCatalog.getTerrainAreaSets());
			downloadLists.add(0, AreaCatalog.getAreaSets2022().get(0));
			titleText.setText(R.string.terrainMaps);
		} else if ("roadgraph".equals(mapType)) {
			downloadLists = AreaCatalog.getAltReleases();
			titleText.setText(R.string.roadGraph);
		} else if ("sea_se".equals(mapType)) {
			downloadLists = AreaCatalog.getAllReleases();
			titleText.setText(R.string.seaMapsSweden);
	        regionPrefix = "SE";
		} else if ("sea_no".equals(mapType)) {
			downloadLists = AreaCatalog.getSeaNorwayAreaSets();
			titleText.setText(R.string.seaMapsNorway);
			regionPrefix = "NO";
		} else if ("terrain_se".equals(mapType)) {
			downloadLists = new ArrayList<>(AreaCatalog.getTerrainSwedenAreaSets());
			downloadLists.add(0, AreaCatalog.getAreaSets2023Oct().get(0));
			titleText.setText(R.string.terrainMapsSweden);
			regionPrefix = "SE";
		} else if ("terrain_no".equals(mapType)) {
			downloadLists = new ArrayList<>(AreaCatalog.getTerrainNorwayAreaSets());
			downloadLists.add(0, AreaCatalog.getAreaSets2023Mar().get(0));
			titleText.setText(R.string.terrainMapsNorway);
	        regionPrefix = "NO";
		} else if ("mgrs".equals(mapType)) {
			downloadLists = new ArrayList<>(AreaCatalog.getMgrsAreaSets());
			titleText.setText("MGRS");
		} else if ("snowmobile".equals(mapType)) {
			ArrayList<AreaCatalog.Area> downloadedHillshade = collectDownloads(1400, getString(R.string.hillshade));
			ArrayList<AreaCatalog.Area> downloadedSki = collectDownloads(203, getString(R.string.roadGraph));
			downloadLists = new ArrayList<>();
			// An area with no row in MAPS or DOWNLOADEDMAPS has no list and gets no row.
			if (!downloadedHillshade.isEmpty()) downloadLists.add(downloadedHillshade);
			if (!downloadedSki.isEmpty()) downloadLists.add(downloadedSki);
			titleText.setText(R.string.snowmobileMaps);
		} else if ("aviamaps".equals(mapType)) {
			ArrayList<AreaCatalog.Area> downloadedHillshade = collectDownloads(1300, getString(R.string.hillshade));
			downloadLists = new ArrayList<>();
			if (!downloadedHillshade.isEmpty()) downloadLists.add(downloadedHillshade);
			titleText.setText(R.string.aviaMaps);
		}
		if (savedInstanceState == null && ("snowmobile".equals(mapType) || "aviamaps".equals(mapType))) {
			// The live list of these maps is fetched on opening; its rows go to the MAPS table, and
			// the screen is built again from it.
			new MapDownloadJsonReader.MapDownloadTask() {
				@Override
				public void onResult(List<AreaCatalog.Area> areas) {
					if (areas != null) {
						for (AreaCatalog.Area area : areas) {
							RalrovexApplication.getDownloadDatabase().insertMapInfo(area);
						}
						if (!isDestroyed()) recreate();
					}
				}
			}.execute(mapType);
		}
		bindDownloadService();
		for (int index=0;index < downloadLists.size(); index++) {
			AreaCatalog.Area download = downloadLists.get(index).get(0);

			LayoutInflater inflater = LayoutInflater.from(this);
			View itemView = inflater.inflate(R.layout.item_download, listContainer, false);
			itemView.setOnClickListener(new ItemMenuClickListener());
			// The view id is the row index; the click listener reads it back to index statusViews,
			// progressBars and downloadLists, so all three lists must stay in the same order.
			itemView.setId(index);
			statusViews.add((TextView)itemView.findViewById(R.id.statusText));
			statusViews.get(index).setText(Integer.toString(download.getHeight()));
			progressBars.add((ProgressBar)itemView.findViewById(R.id.progressBar));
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
		RalrovexApplication.showAlert(this);
	}
	@Override
	public void onEvent(RalrovexDownloadService.DownloadListener.EventType type, int id) {
		// Every row is refreshed regardless of the event type or id.
		refreshItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.download_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.checkFiles) {
			new FileIntegrityChecker(this).execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
