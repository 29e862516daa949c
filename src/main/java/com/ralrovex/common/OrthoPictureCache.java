/*
 * Keeps loaded ortho-photo tiles in six per-level LRU lists (levels 1, 2, 4, 8, 16 and 32), plus a
 * key-to-entry map of the tiles handed to the renderer. A background LoadThread takes priority
 * queues of tiles from enqueueLoads and skips those already cached. For the rest it asks the
 * OrthoPictureFileIndex for a file, builds a TileEntry through CApiBridge.saveTrack, inserts it
 * with addEntry and then calls onEntryLoaded. listLock guards the level lists and mapLock guards
 * the map, and map changes run on the MapView's render thread through queueEvent. enqueueLoads
 * does nothing until start has been called.
 */
package com.ralrovex.common;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class OrthoPictureCache {
  /**
   * Entries accepted for drawing by preloadEntries, keyed by tile key; touched only under mapLock.
   */
  private HashMap<Long, OrthoPictureCache.TileEntry> entriesById = new HashMap<Long, OrthoPictureCache.TileEntry>(100);
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel1 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel2 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel4 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel8 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel16 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ArrayList<OrthoPictureCache.TileEntry> cacheLevel32 = new ArrayList<OrthoPictureCache.TileEntry>();
  private ReentrantReadWriteLock mapLock = new ReentrantReadWriteLock();
  private ReentrantReadWriteLock listLock = new ReentrantReadWriteLock();
  private OrthoPictureCache.LoadThread loadThread;
  private OrthoPictureFileIndex dataSource;

  /**
   * Level the view currently shows, set by enqueueLoads; insertEntry uses it to size each level's
   * list.
   */
  int currentLevel = 32;

  public OrthoPictureCache(OrthoPictureFileIndex dataSource) {
    this.dataSource = dataSource;
  }

  
  /**
   * Releases and drops every entry in one list whose file-name area code matches; the iterator's
   * remove keeps the scan valid while deleting.
   */
  private void removeAreaEntries(ArrayList<TileEntry> cacheList, int areaCode) {
    Log.d("Ralrovex", "OrthoPictureCache clearCache areaCode:" + areaCode);
    listLock.writeLock().lock();
    try {
      ListIterator<TileEntry> it = cacheList.listIterator();
      while (it.hasNext()) {
        TileEntry entry = it.next();
        if (entry.getAreaCode() == areaCode) {
          Log.d("Ralrovex", "OrthoPictureCache delete areaCode:" + entry.getAreaCode());
          entry.release();
          it.remove();
        }
      }
    } finally {
      listLock.writeLock().unlock();
    }

  }

  
  /**
   * Each list works as an LRU: the end is most recent and index 0 is evicted first. The limit is
   * 4, except 16 for the level four times currentLevel and for level 32 when currentLevel is above
   * 4. For example, level 8 gets 16 only while currentLevel is 2.
   */
  public void insertEntry(OrthoPictureCache.TileEntry entry, boolean forceInsert) {
    if (entry == null) return;
    int level = TileGrid.keyY(entry.key);
    ArrayList<TileEntry> list = listForLevel(level);
    int maxItem = 4;
    if (1 == level || 2 == level) {
      maxItem = 4;
    } else if (4 == level) {
      if (1 == currentLevel) {
        maxItem = 16;
      }
    } else if (8 == level) {
      if (2 == currentLevel) {
        maxItem = 16;
      }
    } else if (16 == level) {
      if (4 == currentLevel) {
        maxItem = 16;
      }
    } else if (32 == level) {
      if (currentLevel > 4) {
        maxItem = 16;
      }
    }
    listLock.writeLock().lock();
    try {
      int existingIndex = -1;
      for (int idx=0; idx<list.size(); idx++) {
        OrthoPictureCache.TileEntry ee = list.get(idx);
        if (entry.key == ee.key) {
          existingIndex = idx;
          break;
        }
      }
      // A key that is already last needs no move, and an earlier match is replaced by the passed
      // object at the end. A new key is added only while below the limit, unless forceInsert is
      // set.
      if ((existingIndex == list.size() - 1) && (existingIndex > -1)) {
        //no need to move key at the end of list
      } else if (existingIndex > -1) { // Internal entry -> move to end of list
        list.remove(existingIndex);
        list.add(entry);
      } else if ((list.size() < maxItem) || forceInsert) { // Insert to cache
        list.add(entry);
      }

      //remove excess items from the front of the list
      while (list.size() > maxItem) {
        list.get(0).release();
        list.remove(0);
      }

    } finally {
      listLock.writeLock().unlock();
    }
  }

  
  /**
   * Runs removeAreaEntries on all six level lists; each call takes the write lock on its own, so
   * the lists are cleared one after another.
   */
  public void clearArea(int areaCode) {
    removeAreaEntries(this.cacheLevel1, areaCode);
    removeAreaEntries(this.cacheLevel2, areaCode);
    removeAreaEntries(this.cacheLevel4, areaCode);
    removeAreaEntries(this.cacheLevel8, areaCode);
    removeAreaEntries(this.cacheLevel16, areaCode);
    removeAreaEntries(this.cacheLevel32, areaCode);
  }

  
  /**
   * Each entry is released, which removes its track through CApiBridge and zeroes its key, before
   * the list is emptied.
   */
  public void clearList(ArrayList<TileEntry> list) {
    listLock.writeLock().lock();
    try {
      for (OrthoPictureCache.TileEntry entry : list) {
        entry.release();
      }
      list.clear();
    } finally {
      listLock.writeLock().unlock();
    }
  }

  
  public void clearAll() {
    clearList(cacheLevel1);
    clearList(cacheLevel2);
    clearList(cacheLevel4);
    clearList(cacheLevel8);
    clearList(cacheLevel16);
    clearList(cacheLevel32);
  }

  
  /**
   * Searches newest-first and moves a hit to the end so it becomes the last one evicted; the write
   * lock is needed because the lookup reorders the list. Returns null when the key is absent.
   */
  public OrthoPictureCache.TileEntry findEntry(long key) {
    ArrayList<OrthoPictureCache.TileEntry> list = listForLevel(TileGrid.keyY(key));
    listLock.writeLock().lock();
    try {
      for (int idx = list.size() - 1; idx >= 0; idx--) {
        OrthoPictureCache.TileEntry ee = list.get(idx);
        if (key != ee.key)
          continue;
        if (idx < list.size() - 1) { // Internal entry -> move to end of list
          list.remove(idx);
          list.add(ee);
        }

        return ee;
      }
    } finally {
      listLock.writeLock().unlock();
    }
    return null;
  }

  
  /**
   * Maps a level to its list; any value other than 1, 2, 4, 8, 16 or 32 is logged and yields null.
   */
  public ArrayList<OrthoPictureCache.TileEntry> listForLevel(int level) {
    ArrayList<OrthoPictureCache.TileEntry> list = null;
    if (1 == level) {
      list = cacheLevel1;
    } else if (2 == level) {
      list = cacheLevel2;
    } else if (4 == level) {
      list = cacheLevel4;
    } else if (8 == level) {
      list = cacheLevel8;
    } else if (16 == level) {
      list = cacheLevel16;
    } else if (32 == level) {
      list = cacheLevel32;
    } else {
      Log.d("Ralrovex", "findPictureFromCache ILLEGAL LEVEL:" + level);
    }
    return list;
  }

  /**
   * The copy is taken under the read lock, so callers can iterate it while the render thread
   * changes the map.
   */
  public ArrayList<OrthoPictureCache.TileEntry> snapshotEntries() {
    mapLock.readLock().lock();
    try {
      return new ArrayList<TileEntry>(entriesById.values());
    } finally {
      mapLock.readLock().unlock();
    }
  }

  
  /**
   * currentLevel is updated before the request is queued, so later inserts use the new limits;
   * with loadThread null the request is dropped.
   */
  public void enqueueLoads(PriorityQueue<TileGrid.Tile> queue, ArrayList<TileGrid.Tile> cached, int level) {
    currentLevel = level;
    if (null != loadThread) loadThread.submit(queue);
  }

  /**
   * Cancels any earlier loader first, so only the new LoadThread receives later requests; the old
   * thread leaves its loop once it sees its stop flag.
   */
  public void start() {
    stop();
    loadThread = new LoadThread();
    new Thread(loadThread).start();
  }

  public void stop() {
    if (null != loadThread) loadThread.cancel();
  }

  
  /**
   * Forced insert: the entry is always added, and the oldest of its level is evicted when over the
   * limit.
   */
  public void addEntry(TileEntry entry) {
    insertEntry(entry, true);
  }
  
  /**
   * Queued on the render thread, this deletes the route for every key in the map and then empties
   * it; the level lists are untouched.
   */
  public void clearOnRenderThread(MapView renderer) {
    renderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        mapLock.writeLock().lock();
        try {
          for (Map.Entry<Long, TileEntry> entry : entriesById.entrySet()) {
            CApiBridge.deleteRoute(entry.getKey());
          }
          entriesById.clear();
        } finally {
          mapLock.writeLock().unlock();
        }
      }
    });
  }
  
  /**
   * The map removal is locked, but CApiBridge.deleteRoute runs after the lock is released.
   */
  public void removeOnRenderThread(OrthoPictureCache.TileEntry entry, MapView map) {
    map.queueEvent(new Runnable() {
      @Override
      public void run() {
        mapLock.writeLock().lock();
        try {
          entriesById.remove(new Long(entry.key));
        } finally {
          mapLock.writeLock().unlock();
        }
        CApiBridge.deleteRoute(entry.key);
      }
    });
  }

  /**
   * Called on the loader thread right after a new entry has been put into its level list.
   */
  protected abstract void onEntryLoaded(OrthoPictureCache.TileEntry entry);
  
  /**
   * On the render thread, each entry not yet in the map is added if CApiBridge.isInside accepts
   * it, and one render is requested at the end. The scale is level/100, negated and offset when
   * the mode is not Hybrid: level 32 gives 0.32 in Hybrid and -1000.32 otherwise.
   */
  public void preloadEntries(final List<TileEntry> entries, final MapView map, final MapControlsView.OrthoMode orthoMode) {
    map.queueEvent(new Runnable() {
      
      @Override
      public void run() {
        
        for (TileEntry e : entries) {
          
          mapLock.writeLock().lock();
          try {
            if (entriesById.get(new Long(e.key)) == null) {
              float scale = TileGrid.keyY(e.key)/100f;
              if (orthoMode != MapControlsView.OrthoMode.Hybrid)
                scale = -1000 - scale;
              if (CApiBridge.isInside(e.key, 0, 15000000, scale)) {
                entriesById.put(new Long(e.key), e);
              }
            }
          } finally {
            mapLock.writeLock().unlock();
          }
        }
        
        map.requestRender();
      }
    });
  }
  
  private class LoadThread implements Runnable {
    /**
     * Pending requests, newest last; each is a whole priority queue of tiles, and offer drops a
     * request when 10000 are already waiting.
     */
    private BlockingQueue<PriorityQueue<TileGrid.Tile>> requests = new ArrayBlockingQueue(10000);
    private volatile boolean stopped;

    public LoadThread() {
      this.stopped = false;
    }

    public void cancel() {
      this.stopped = true;
      // An empty request wakes the loader from take(), so that it sees stopped and ends.
      requests.offer(new PriorityQueue<TileGrid.Tile>());
    }

    public void submit(PriorityQueue<TileGrid.Tile> queue) {
      // Copies the queue so the loader polls its own instance and the caller can reuse theirs.
      PriorityQueue<TileGrid.Tile> requestQueue =  new PriorityQueue<TileGrid.Tile>(queue);
      requests.offer(requestQueue);
    }

    @Override
    public void run() {
      PriorityQueue<TileGrid.Tile> queue = new PriorityQueue<TileGrid.Tile>();
      while (!this.stopped) {
        // Process the current request until a newer one arrives
        while (requests.peek() == null && queue.size() > 0) {
          TileGrid.Tile tile = queue.poll();
          // Tiles already in a level list are skipped, and findEntry also refreshes their LRU
          // position.
          TileEntry entry = findEntry(tile.key);
          if (entry != null) {
            continue;
          }

          // A null file from the index means no data for this tile, and the tile is passed over.
          OrthoPictureFile newTiledTrack = dataSource.findFile(tile.key, 1024); 
      
          if (newTiledTrack != null) {
            TileEntry newEntry = TileEntry.create(newTiledTrack.path, tile.key, 1024, 1024, tile.bounds);
            // A stop that arrives during creation releases the fresh entry instead of caching it.
            if (stopped) {
              if (newEntry != null) newEntry.release();
              break;
            }
            if (newEntry != null) {
              addEntry(newEntry);
              onEntryLoaded(newEntry);
            } else {
              Log.d("Ralrovex", "OrthoPictureCache readECWToTexture FAILED");
            }
          }
        }
        // An interrupted take keeps the old, now empty queue, so the loop just waits again.
        if (!this.stopped) {
          try {
            // Wait for the next request
            queue = this.requests.take();
          } catch (InterruptedException e) {
          }
        }
      }

      Log.d("Ralrovex", "ECWLoadTask THREAD EXIT!!!!!");
    }
  }

  /**
   * Ties one native track, registered through CApiBridge.saveTrack, to its tile key, file path,
   * pixel size and bounds.
   */
  public static class TileEntry {
    private long key;
    
    public final String path;
    public final int width;
    public final int height;
    public final GeoUtils.BoundingBox bounds;
    private String fileName = null;
    private int areaCode = -1;
    
    private TileEntry(String path, long key, int width, int height, GeoUtils.BoundingBox bounds) {
      this.path = path;
      this.width = width;
      this.height = height;
      this.bounds = bounds;
      this.key = key;
    }

    /**
     * Returns null when saveTrack fails, so callers check before caching.
     */
    public static TileEntry create(String path, long key, int width, int height, GeoUtils.BoundingBox bounds) {
      if (CApiBridge.saveTrack(path, key, width, height, bounds)) {
        return new TileEntry(path, key, width, height, bounds);
      }
      return null;
    }

    /**
     * Afterwards the key is 0, so the entry no longer matches lookups for its old tile key.
     */
    public void release() {
      CApiBridge.removeTrack(key);
      key = 0L;
    }

    /**
     * Parsed lazily from the file name's text before the first underscore; for example, a path
     * ending in 123_8.ecw gives 123. Without an underscore, or on a parse error, it stays -1 and
     * is parsed again on the next call.
     */
    public int getAreaCode() {
      if (areaCode < 0) {
        try {
          String name = getFileName();
          if (name != null) {
            String[] data=name.split("_");
            if (data.length > 1) {
              areaCode = Integer.parseInt(data[0]);
            }
          }
        } catch (Exception e) {
        }
      }
      return areaCode;
    }

    public String getFileName() {
      if (fileName == null && path != null) {
        fileName = new File(path).getName();
      }
      return fileName;
    }
    
    public long getKey() {
      return key;
    }
  }
}
