/*
 * Indexes orthophoto .ecw files on disk against the tiles OrthoTile lists for each area, and
 * answers lookups by tile rectangle or by area. loadIndex scans the ortho folders, keeps one file
 * per area and collects mismatched or superseded files as broken. It then swaps the new list in
 * under the write lock, so readers see either the old index or the new one. Lookups take the read
 * lock. removeFile and removeDuplicates delete from both the index and the disk, and
 * deleteBrokenFiles deletes the files the last load marked broken.
 */
package com.ralrovex.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OrthoPictureFileIndex {

	private ArrayList<OrthoPictureFile> indexedFiles = new ArrayList<OrthoPictureFile> ();
	private ArrayList<OrthoPictureFile> brokenFiles = new ArrayList<OrthoPictureFile> ();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private TileGrid requestFactory;
	private Context context;

	public OrthoPictureFileIndex(Context context, TileGrid requestFactory) {
		this.context = context;
		this.requestFactory = requestFactory;
	}

	public void deleteBrokenFiles()
	{
		for (OrthoPictureFile b : brokenFiles) {
			new File(b.path).delete();
			Log.d("Ralrovex", "OrthoPictureFileIndex deleteBrokenFiles:" + b.path);
		}
	}

	public void removeDuplicates(int area)
	{
		List<OrthoPictureFile> filesForArea = getFilesForArea(area);
		for (int i = 0; i < filesForArea.size(); i++) {
			OrthoPictureFile f = filesForArea.get(i);
			Log.d("Ralrovex", "OrthoPictureFileIndex removeDuplicates " + (i == 0 ? "keep:" : "remove:") + f.path);
		}
		// Index 0 holds the highest level, so that file is kept and every other file of the area
		// is removed from the index and deleted.
		for (int i = 1; i < filesForArea.size(); i++) {
			removeFile(filesForArea.get(i).tile);
		}
	}


	public void removeFile(OrthoTile tile)
	{
		OrthoPictureFile remove = null;
		lock.writeLock().lock();
		try {
			for (int i=0; i < indexedFiles.size(); i++) {
				// Tiles are matched by reference, not by equal content.
				if (indexedFiles.get(i).tile == tile) {
					remove = indexedFiles.get(i);
					indexedFiles.remove(i);
					break;
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
		// The disk delete happens after the write lock is released.
		if (remove != null)
			new File(remove.path).delete();
	}

	public OrthoPictureFile findFile(long tn, int level)
	{
		// Returns the first indexed file for which boundsContainBox holds, with the requested
		// tile's rectangle passed first and the file's box second, or null when none does.
		GeoUtils.BoundingBox requestBounds = requestFactory.tileRect(tn, level);
		lock.readLock().lock();
		try {
			for (OrthoPictureFile f : indexedFiles) {
				if (f == null) continue;
				if (GeoUtils.boundsContainBox(requestBounds, f.box)){
					return f;
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return null;
	}

	// Returns the files of the given area, highest level first.
	public List<OrthoPictureFile> getFilesForArea(int area)
	{
		ArrayList<OrthoPictureFile> result = new ArrayList<OrthoPictureFile>();
		lock.readLock().lock();
		try {
			for (OrthoPictureFile f : indexedFiles) {
				if (f.tile.areaCode != area)
					continue;
				boolean found = false;
				for (int i = 0; i < result.size(); i++) {
					OrthoPictureFile o = result.get(i);
					// Each file goes before the first one with a lower level, so levels 1, 3, 2 in
					// index order give 3, 2, 1, and equal levels keep their index order.
					if ( f.tile.level > o.tile.level ) {
						result.add(i, f);
						found = true;
						break;
					}
				}
				if (!found)
					result.add(f);
			}
		} finally {
			lock.readLock().unlock();
		}
		return result;
	}

	public ArrayList<OrthoPictureFile> getFiles()
	{
		lock.readLock().lock();
		try {
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<OrthoPictureFile>(indexedFiles);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Rebuilds the index from the ortho folder of each data directory. The filter always returns
	 * false; listFiles is used only to visit each file. Names must look like "12_3.ecw", which
	 * gives area 12 and version 3. A file with a non-numeric part is skipped.
	 */
	public boolean loadIndex()
	{
		final HashMap<Integer, OrthoPictureFile> newIndex = new HashMap<Integer, OrthoPictureFile>();
		final ArrayList<OrthoPictureFile> brokenFiles = new ArrayList<OrthoPictureFile>();
		// The data directory is scanned before the secondary one; a missing directory is skipped.
		String[] path = { GeoUtils.dataDirPath(context), GeoUtils.secondaryExternalDir(context)};
		for (String p : path) {
			if (p == null) continue;
			File dir = new File(p + "/ortho/");
			dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname)
				{
					String name = pathname.getName();
					if (!name.endsWith(".ecw")) return false;
					// The length checks reject names with more than one underscore or more than
					// one dot, such as "12_3_a.ecw" or "12_3.b.ecw".
					String[] areaVersion = name.split("_");
					if (areaVersion.length != 2)
						return false;
					int areaCode;
					int version;
					try {
						areaCode = Integer.parseInt(areaVersion[0]);
						areaVersion = areaVersion[1].split("\\.");
						if (areaVersion.length != 2)
							return false;
						version = Integer.valueOf(areaVersion[0]);
					} catch (NumberFormatException e) {
						// not an ortho picture file name, skip it
						return false;
					}
					List<OrthoTile> tilesForArea = OrthoTile.getTilesForArea(context,areaCode);
					if (tilesForArea == null) return false;
					for (int i = 0; i < tilesForArea.size(); i++) {
						OrthoTile t = tilesForArea.get(i);
						if (t.getVersion() != version) continue;
						// A size that differs from the tile's offset rejects the file. It is
						// recorded as broken only when the matching tile is not the first in the
						// area's list.
						if (t.getOffset() != pathname.length()) {
							if (i>0){
								//Store broken file
								brokenFiles.add(new OrthoPictureFile(pathname.getAbsolutePath(), t.bounds, t, tilesForArea.get(0)));
							}
							return false;
						}
						OrthoPictureFile exists = newIndex.get(areaCode);
						// A higher version replaces the stored entry, and the displaced entry
						// becomes broken. A lower version is itself broken. An equal version, as
						// with the same name in both directories, is neither indexed nor marked
						// broken.
						if (exists == null || exists.tile.getVersion() < t.getVersion()) {
							OrthoPictureFile entry = new OrthoPictureFile(pathname.getAbsolutePath(), t.bounds, t, tilesForArea.get(0));
							OrthoPictureFile old = newIndex.put(areaCode, entry);
							if (old != null) brokenFiles.add(old);
						}
						else if (exists.tile.getVersion() > t.getVersion()  ) {
							brokenFiles.add(new OrthoPictureFile(pathname.getAbsolutePath(), t.bounds, t, tilesForArea.get(0)));
						}
						return false;
					}
					return false;
				}
			});
		}
		// Only one file per area reaches indexedFiles, since the map is keyed by area code; both
		// lists are replaced together under the write lock.
		lock.writeLock().lock();
		indexedFiles = new ArrayList<OrthoPictureFile> (newIndex.values());
		this.brokenFiles = brokenFiles;
		lock.writeLock().unlock();
		return true;
	}

	public boolean hasFiles()
	{
		return !indexedFiles.isEmpty();
	}

}
