/*
 * Keeps an in-memory list of map files found on disk, guarded by a read-write lock. reload empties
 * the list and rescans the app data directory and a secondary external directory for names of the
 * form base_version.bin. For each match it records the base name, integer version, absolute path
 * and size. getFiles returns a snapshot copy, so readers never see a list that reload is still
 * filling, and the list stays empty until reload is first called.
 */
package com.ralrovex.common;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MapFileIndex {

    public static class MapFileEntry {
        public final String baseFilename;
        public final int versionNumber;
        public final String path;
        public final long fileSize;

        public MapFileEntry(String baseFilename, int versionNumber, String path, long fileSize) {
            this.baseFilename = baseFilename;
            this.versionNumber = versionNumber;
            this.path = path;
            this.fileSize = fileSize;
        }
    }

    private Context context;
    /**
     * The write lock is held for the whole directory scan, so getFiles blocks until a running
     * reload finishes.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ArrayList<MapFileEntry> files = new ArrayList<>();

    public MapFileIndex(Context context) {
        this.context = context;
    }

    /**
     * The copy lets callers iterate or modify their list without holding the lock.
     */
    public ArrayList<MapFileEntry> getFiles() {
        lock.readLock().lock();
        try {
            return new ArrayList<>(files);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void reload() {
        lock.writeLock().lock();
        try {
            files.clear();

            // A null path is skipped; the same file reachable through both directories would be
            // added twice, since entries are not de-duplicated.
            String[] lst = {GeoUtils.dataDirPath(context), GeoUtils.secondaryExternalDir(context)};
            for (int ix = 0; ix < lst.length; ix++) {
                if (lst[ix] != null) {
                    // the filter collects matching map files itself and accepts nothing
                    new File(lst[ix]).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            String name = file.getName();
                            if(name.endsWith(".bin")) {
                                // Example: "north_12.bin" splits into "north" and "12.bin", then
                                // "12" and "bin", giving version 12. A name with another
                                // underscore or dot, such as "a_b_1.bin", has the wrong part count
                                // and is skipped.
                                String[] ll = name.split("_");
                                if (ll.length == 2) {
                                    String baseName = ll[0];
                                    ll = ll[1].split("\\.");
                                    if (ll.length == 2) {
                                        // A file whose version part is not numeric is ignored.
                                        try {
                                            int versionNumber = Integer.valueOf(ll[0]);
                                            files.add(new MapFileEntry(baseName, versionNumber, file.getAbsolutePath(), file.length()));
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                            }

                            // Nothing is accepted, so listFiles returns an empty array, or null
                            // for a missing directory; either result is ignored because the filter
                            // has already filled files.
                            return false;
                        }
                    });
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

}
