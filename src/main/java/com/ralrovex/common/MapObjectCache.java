/*
 * Caches map resources such as areas, points and routes that arrive in numbered parts, and splits
 * local point lists into parts that are handed out one at a time. Downloads go through
 * CacheDatabase: headers and updates are checked for missing parts, requestNextDownload asks the
 * subclass for one part at a time with the loading flag guarding it, and addEntry stores each part
 * and publishes a resource through notifyEntry once all its parts are in. Uploads go through
 * SendDbHelper: storeList and storeBuffer write the parts, and loadPending hands one part to
 * onBlockLoaded. That part stays in currentBlock until onFileUpdated marks it done. Subclasses
 * supply the transport through the abstract callbacks.
 */
package com.ralrovex.common;

import android.content.Context;

import com.ralrovex.common.CacheDatabase.ResourceRecord;
import com.ralrovex.common.CacheDatabase.UserRecord;
import com.ralrovex.common.GeoUtils.PointCellId;
import com.ralrovex.common.GeoUtils.SegmentCellId;
import app.safari.GetGroupDataPartMessage;
import app.safari.GetGroupResourceMessage;
import app.safari.GroupDataPartMessage;
import app.safari.GroupResourceHeaderMessage;
import app.safari.GroupResourceMessage;
import app.safari.LoadOption;
import app.safari.ResourceType;
import app.safari.UserData;
import com.ralrovex.common.GeoUtils.PlanePoint;
import com.ralrovex.common.SendDbHelper.GroupDataPart;
import com.ralrovex.common.SendDbHelper.GroupResource;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MapObjectCache {
	/**
	 * True while a part request issued by requestNextDownload is outstanding; addEntry, a DataPart
	 * event and setGrid clear it.
	 */
	private boolean loading;
	/**
	 * -1 in both marks that no grid is set; clearAll restores it.
	 */
	short gridX = -1;
	short gridY = -1;
	/**
	 * Only resources with every part stored are put here, keyed by geo id.
	 */
	protected Map<PointCellId, ResourceRecord> cacheEntries = new ConcurrentHashMap<PointCellId, CacheDatabase.ResourceRecord>();
	CacheDatabase dataStore;
	SendDbHelper fileStore;
	/**
	 * Upload part last handed to onBlockLoaded; while non-null loadPending returns at once, so
	 * only one part is out at a time.
	 */
	private GroupDataPart currentBlock;

	public MapObjectCache(Context context) {
		dataStore = CacheDatabase.getInstance(context);
		fileStore = SendDbHelper.getInstance(context);
		loading = false;
		currentBlock = null;
	}

	/**
	 * The result becomes loading: true blocks further requests until a part or a DataPart event
	 * arrives, false lets the next call try again.
	 */
	abstract protected boolean requestFetch(long dataId, short partOrdinal);

	/**
	 * Called when a header names a resource that is not stored, or one stored with a different
	 * time.
	 */
	abstract protected void onMissing(ResourceType objectType, PointCellId objectId);

	abstract protected void onBlockStored(GroupResource block);

	abstract protected void onBlockLoaded(long groupDataId, short ordinal, byte[] data);

	/**
	 * For the five map resource types, Remove drops the resource from store and cache; otherwise a
	 * current stored entry is published or its download resumed. A DataPart header instead deletes
	 * the resource whose group data id is carried in the time field.
	 */
	public void onDataEvent(GroupResourceHeaderMessage grinfo) {
		if (grinfo.resourceType == ResourceType.GroupArea
				|| grinfo.resourceType == ResourceType.GroupPOI
				|| grinfo.resourceType == ResourceType.HeliPlatz
				|| grinfo.resourceType == ResourceType.RemovedHeliPlatz
				|| grinfo.resourceType == ResourceType.GroupRoute) {
			if (grinfo.status == LoadOption.Remove) {
				dataStore.deleteResourceByGeoId(grinfo.resourceKey);
				cacheEntries.remove(grinfo.resourceKey);
				notifyEntry(grinfo.resourceType, grinfo.resourceKey, grinfo.status);
			} else {
				ResourceRecord entry = dataStore.getResourceByGeoId(grinfo.resourceKey);
				// Matching time decides that the stored copy is current; a null or stale entry
				// goes to onMissing.
				if (entry != null && entry.time == grinfo.time) {
					// A result of -1 is treated as all parts present; any other value is an
					// ordinal still to fetch.
					short missing = dataStore.findMissingPartOrdinal(entry.groupDataId, entry.groupDataPartsCount);
					if (-1 == missing) {
						cacheEntries.put(entry.geoId, entry);
						dataStore.markResourceForCleanup(entry.geoId);
						notifyEntry(entry.type, entry.geoId, LoadOption.Create);
					} else {
						// Kept through the sweep at PAIRINGEND, so the parts already stored stay.
						dataStore.markResourceForCleanup(entry.geoId);
						requestNextDownload();
					}
				} else {
					this.onMissing(grinfo.resourceType, grinfo.resourceKey);
				}
			}
		} else if (grinfo.resourceType == ResourceType.DataPart) {
			// delete the group data in question and flush the loading state
			dataStore.deleteResourceByGroupDataId(grinfo.time);
			// Clearing loading first lets requestNextDownload issue a new request even if one was
			// outstanding.
			loading = false;
			requestNextDownload();
		}
	}

	abstract protected void notifyEntry(ResourceType type, PointCellId pointId, LoadOption option);

	/**
	 * Fetches at most one missing part of one incomplete resource per call, and does nothing while
	 * a request is outstanding or nothing is incomplete.
	 */
	public void requestNextDownload() {
		if (loading) {
			return;
		}
		ResourceRecord blockState = dataStore.findIncompleteResource();
		if (blockState != null) {
			short ordinal = dataStore.findMissingPartOrdinal(blockState.groupDataId, blockState.groupDataPartsCount);
			if (ordinal != -1) {
				loading = this.requestFetch(blockState.groupDataId, ordinal);
			}
		}
	}

	/**
	 * Sends Remove for every cached entry before clearing so listeners drop what they show; the
	 * stores are not touched.
	 */
	public void clearAll() {
		gridX = -1;
		gridY = -1;
		for (ResourceRecord entry : cacheEntries.values()) {
			notifyEntry(entry.type, entry.geoId, LoadOption.Remove);
		}
		this.cacheEntries.clear();
	}

	/**
	 * The array holds value pairs, so each pair's starting index is passed to
	 * GeoUtils.projectFinnishFloats; null is returned when nothing is stored.
	 */
	public float[] getSamples(long groupDataId) {
		float[] result = dataStore.readGroupData(groupDataId);
		if (result != null) {
			for (int i = 0; i < result.length; i += 2) {
				GeoUtils.projectFinnishFloats(result, i);
			}
		}
		return result;
	}

	/**
	 * currentBlock must be cleared before loadPending, or it would return without sending the next
	 * part.
	 */
	public void onFileUpdated(GetGroupDataPartMessage in) {
		fileStore.markPartClean(in.groupId, in.partOrdinal);
		currentBlock = null;
		loadPending();
	}

	/**
	 * loading is cleared first so the trailing requestNextDownload can ask for the next part;
	 * returns true only when this part completed its resource.
	 */
	public boolean addEntry(GroupDataPartMessage block) {
		boolean result = false;
		loading = false;
		if (dataStore.insertDataPart(block)) {
			short total = dataStore.getPartsCount(block.groupId);
			if (-1 == dataStore.findMissingPartOrdinal(block.groupId, total)) {
				ResourceRecord entry = dataStore.getResourceByGroupDataId(block.groupId);
				cacheEntries.put(entry.geoId, entry);
				notifyEntry(entry.type, entry.geoId, LoadOption.Create);
				result = true;
			}
		}
		requestNextDownload();
		return result;
	}

	public void onRemoved(GetGroupResourceMessage object) {
		fileStore.markResourceClean(object.resourceKey);
		loadPending();
	}

	/**
	 * Unlike onDataEvent, a non-remove update saves the resource first and checks completeness
	 * against the part count it carries.
	 */
	public void onUpdate(GroupResourceMessage gg) {
		if (gg.status == LoadOption.Remove) {
			cacheEntries.remove(gg.resourceKey);
			dataStore.deleteResourceByGeoId(gg.resourceKey);
			notifyEntry(gg.resourceType, gg.resourceKey, LoadOption.Remove);
		} else {
			dataStore.saveResource(gg);
			short missing = dataStore.findMissingPartOrdinal(gg.groupDataId, gg.partsCount);
			if (-1 == missing) {
				ResourceRecord entry = dataStore.getResourceByGeoId(gg.resourceKey);
				if (entry != null) {
					cacheEntries.put(entry.geoId, entry);
					notifyEntry(gg.resourceType, gg.resourceKey, LoadOption.Create);
				}
			} else {
				requestNextDownload();
			}
		}
	}

	/**
	 * Drops cached entries without Remove notifications and forgets any outstanding download or
	 * upload part, so both can start again.
	 */
	public void setGrid(short x, short y) {
		this.gridX = x;
		this.gridY = y;
		this.cacheEntries.clear();
		loading = false;
		currentBlock = null;
	}

	/**
	 * Writes each point as 8 bytes into parts of up to 256 bytes, that is 32 points. Example: 100
	 * points make 800 bytes, 800/256 = 3 plus 1 for the 32-byte remainder, giving partsCount 4
	 * with parts of 256, 256, 256 and 32 bytes. block.id is set before the parts are built because
	 * each part refers to it.
	 */
	public void storeList(ResourceType type, GeoLocation location, String name, int color, ArrayList<PlanePoint> pp) {
		GroupResource block = new GroupResource();
		block.lat = location.getSafeLatitude();
		block.lon = location.getLongitude();
		block.name = name;
		block.type = type;
		block.color = color;
		block.dataSize = pp.size();
		// parts of at most 256 bytes, 8 bytes per point
		block.partsCount = (short) ((block.dataSize * 8) / 256
			+ ((block.dataSize * 8) % 256 == 0 ? 0 : 1));
					
		block.id = fileStore.insertGroupResource(block);
			
		int poffset = 0;
		short ordinal = 0;
		while (poffset < pp.size()) {
			int blen = Math.min(256, (pp.size() - poffset) * 8);
			byte[] arr = new byte[blen];
			int offset = 0;
			int limit = arr.length / 8;
			while (poffset < pp.size() && offset < limit) {
				PlanePoint p = pp.get(poffset);
				GeoUtils.writeGeoKey(p.x, p.y, arr, offset * 8);
				poffset++;
				offset++;
			}
			GroupDataPart part = new GroupDataPart();
			part.data = arr;
			part.groupResourceId = block.id;
			part.ordinal = ordinal;
			fileStore.insertGroupDataPart(part);
			ordinal++;
		}
		// An empty list has no parts, so the resource is reported stored at once instead of going
		// through loadPending.
		if (block.dataSize == 0) {
			onBlockStored(block);
		} else {
			loadPending();
		}
	}

	/**
	 * Same split as storeList, reading the buffer as x,y pairs by absolute index so its position
	 * does not matter; capacity 7 gives 3 points and the last double is dropped.
	 */
	public void storeBuffer(ResourceType type, GeoLocation location, String name, int color, DoubleBuffer db) {
		GroupResource block = new GroupResource();
		block.lat = location.getSafeLatitude();
		block.lon = location.getLongitude();
		block.name = name;
		block.type = type;
		block.color = color;
		block.dataSize = db.capacity() / 2;		
		block.partsCount = (short) ((block.dataSize * 8) / 256
			+ ((block.dataSize * 8) % 256 == 0 ? 0 : 1));
					
		block.id = fileStore.insertGroupResource(block);
			
		int poffset = 0;
		short ordinal = 0;
		while (poffset < block.dataSize) {
			int blen = Math.min(256, (block.dataSize - poffset) * 8);
			byte[] arr = new byte[blen];
			int offset = 0;
			int limit = arr.length / 8;
			while (poffset < block.dataSize && offset < limit) {
				GeoUtils.writeGeoKey(db.get(poffset * 2), db.get(poffset * 2 + 1), arr, offset * 8);
				poffset++;
				offset++;
			}
			GroupDataPart part = new GroupDataPart();
			part.data = arr;
			part.groupResourceId = block.id;
			part.ordinal = ordinal;
			fileStore.insertGroupDataPart(part);
			ordinal++;
		}
		if (block.dataSize == 0) {
			onBlockStored(block);
		} else {
			loadPending();
		}
	}

	/**
	 * Picks a resource with parts still pending; if it has none left it is reported through
	 * onBlockStored and currentBlock stays null, otherwise one part is sent.
	 */
	private void loadPending() {
		if (currentBlock != null) {
			return;
		}
		GroupResource block = fileStore.findCleanupResource();
		if (block == null) {
			return;
		}
		currentBlock = fileStore.findCleanupPart(block.id);
		if (currentBlock == null) {
			// no pending part left for this resource
			onBlockStored(block);
		} else {
			onBlockLoaded(currentBlock.groupResourceId, currentBlock.ordinal, currentBlock.data);
		}
	}

	/**
	 * Removes resources already cleaned before going on with uploads.
	 */
	public void flushStore() {
		dataStore.deleteCleanedResources();
		// Uploads left pending by an earlier connection go on from here.
		loadPending();
	}

	public UserRecord queryInfo(SegmentCellId segm) {
		return dataStore.getUserInfo(segm.value);
	}

	public ResourceRecord getEntry(PointCellId pointId) {
		return cacheEntries.get(pointId);
	}

	public ArrayList<ResourceRecord> getEntries() {
		return new ArrayList<ResourceRecord>(cacheEntries.values());
	}

	public void setSettings(UserData userData) {
		dataStore.saveUserInfo(userData);
	}

	public void closeStore() {
		dataStore.clearCleanupFlags();
	}
}
