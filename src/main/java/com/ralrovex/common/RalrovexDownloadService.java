/*
 * Runs map area downloads one at a time as a bound, sticky Android service. Clients append areas
 * to a FIFO queue, and the service pops each item and runs it as an AsyncTask on a single-thread
 * executor. Each task fetches the area in 16 MiB chunks from one of two URLs, appends the unzipped
 * chunk to the area's file on disk, and asks AreaCatalog.checkSheetFile which chunk comes next.
 * Progress and removals go to registered listeners, and each such notification also refreshes a
 * foreground notification that stays up while the queue or the running task holds work. The queue,
 * currentTask and listeners fields are shared between the public methods and the task's
 * main-thread callbacks, and those callbacks start the next item.
 */
package com.ralrovex.common;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.ralrovex.common.RalrovexDownloadService.DownloadListener.EventType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RalrovexDownloadService extends Service  {
    /**
     * Channel id used both when the channel is registered in createNotificationChannel and when
     * the notification is built, so the two must stay equal.
     */
    private static String downloadChannelId = "CHANNEL_ID_DOWNLOAD";
    /**
     * One worker thread, and startNextDownload's currentTask check also gates starts, so at most
     * one DownloadTask runs at a time.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set only by startNextDownload and cleared only in the task's onCancelled and onPostExecute,
     * so non-null means a task is running or is cancelled but not yet finished.
     */
    DownloadTask currentTask = null;
    /**
     * queueDownload and queueUpdate append at the tail and startNextDownload pops the head, so
     * items run in the order they were queued.
     */
    LinkedList<DownloadItem> queue = new LinkedList<DownloadItem>();
    /**
     * Called synchronously in registration order by notifyListeners; while any listener is
     * registered, stopIfIdle will not stop the service.
     */
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    public interface DownloadListener {
        public static enum EventType {  Progress, OrthoProgress, ServiceConnect, DownloadRemoved };
        /**
         * In every call shown, the second argument is the area's height, used as its id, or -1
         * from notifyProgress when the task has no item.
         */
        void onEvent(EventType type, int category);
    }
    private static class DownloadItem {
        public final AreaCatalog.Area download;
        public final String directory;
        public final String updateFile;
        public final AreaCatalog.Area updateInfo;
        /**
         * Plain download: no update file, so deleteDownloadFile does nothing for this item.
         */
        DownloadItem(AreaCatalog.Area download, String directory) {
            this.download = download;
            // The trailing separator lets later code build paths by plain concatenation: "/maps"
            // becomes "/maps/", and the sheet file is "/maps/" + getDate().
            if (!directory.endsWith(File.separator) ) directory += File.separator;
            this.directory = directory;
            this.updateFile = null;
            this.updateInfo = null;
        }
        /**
         * Update download: updateFile is deleted once the new download succeeds, and updateInfo
         * gives the height and version of the database record removed with it.
         */
        DownloadItem(AreaCatalog.Area download, String directory, AreaCatalog.Area updateInfo, String updateFile) {
            this.download = download;
            if (!directory.endsWith(File.separator) ) directory += File.separator;
            this.directory = directory;
            this.updateFile = updateFile;
            this.updateInfo = updateInfo;
        }
    }
    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    /**
     * Lets clients bound in the same process reach the service object and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public RalrovexDownloadService getService() {
            // Return this instance so clients can call public methods
            return RalrovexDownloadService.this;
        }
    }

    /**
     * Starts the queue head only when no task is running, so callers must clear currentTask first.
     * Returns false only when the disk is too full, and then the whole queue is dropped. It also
     * returns true when the new item merely waits behind a running task.
     */
    private boolean startNextDownload() {
        if (currentTask == null && queue.size() > 0 ) {
            currentTask = new DownloadTask(RalrovexDownloadService.this.getBaseContext(), queue.pop());
            // An item needs its full size plus a 32 MiB margin (2 × 16 MiB), so a 100 MiB area
            // needs 132 MiB free. If space is short, the item's update file is deleted first and
            // the space is measured again.
            if( GeoUtils.availableBytesAtPath( currentTask.item.directory) <  currentTask.item.download.getOffset() + (2*0x01000000L)) {
                deleteDownloadFile(currentTask.item);
            }
            long freeSpace = GeoUtils.availableBytesAtPath( currentTask.item.directory);
            if(freeSpace <  currentTask.item.download.getOffset() + (2*0x01000000L)) {
                // No task callback will follow on this path, and the notification is not refreshed
                // here.
                currentTask = null;
                queue.clear();
                Toast.makeText(getApplicationContext(), getString(R.string.q_notEnoughSpace), Toast.LENGTH_LONG).show();
                return false;
            } else {
                currentTask.executeOnExecutor(executor);
            }
        } else {
            stopIfIdle();
        }
        updateNotification();
        return true;
    }
    /**
     * Stops only when nothing is queued or running and no listener is registered. The notification
     * is refreshed either way, so it goes away once work runs out.
     */
    private void stopIfIdle() {
        if (!hasWork() && listeners.size() == 0  ) {
            stopSelf();
        }
        updateNotification();
    }
    public boolean hasWork() {
        return queue.size() > 0 || currentTask != null;
    }

    /**
     * Keeps the service in the foreground with its notification while hasWork is true; otherwise
     * it leaves the foreground and removes the notification.
     */
    private void updateNotification() {
        if (hasWork()) {
            showForegroundNotification( getText(R.string.download_notification_title) , getText(R.string.download_notification_text) );
        } else {
            stopForegroundNotification();
        }
    }
    /**
     * The same id serves startForeground and the fallback notify, so each refresh replaces the
     * previous notification instead of adding another.
     */
    private int notificationId = 343223415;
    private void showForegroundNotification(CharSequence title, CharSequence text) {
        // The activity is addressed by a class name built from the package name, so package p
        // opens p.RalrovexActivity.
        Intent notificationIntent = new Intent().setClassName(getPackageName(), getPackageName()+".RalrovexActivity");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // The current time cast to int is the request code, so each refresh gets its own
        // PendingIntent instead of updating an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing, not auto-cancelled and silent (no defaults, no sound), and
        // is posted on the download channel.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, downloadChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.download_notification_icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setLights(0xffff0000, 500, 500)
                .setDefaults(0)
                .setAutoCancel(false)
                .setSound(null);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        try {
            startForeground(notificationId, b.build());
        } catch (Exception e) {
            // fall back to a plain notification when the service cannot go to the foreground
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.notify(notificationId, b.build());
            } catch(Exception e2) {
                // ignore
            }
        }
    }
    private void stopForegroundNotification() {
        // true removes the notification together with the foreground state.
        stopForeground(true);
    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.download_channel_name);
            String description = getString(R.string.download_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(downloadChannelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Bytes still to fetch for one projection. The running task adds its size minus what is
     * already on disk (resumeOffset), and each queued item adds its full size. For example, a
     * running 100 MiB area with 3 chunks done (48 MiB) plus a queued 20 MiB area gives 72 MiB. A
     * cancelled task counts as zero even while it is still winding down.
     */
    public long getPendingBytesByCategory(AreaCatalog.Area.Projection category) {
        long size = 0;
        if (currentTask != null && !currentTask.isCancelled() && currentTask.item.download.getProjection() == category) {
            size += currentTask.item.download.getOffset() - currentTask.resumeOffset;
        }
        for (int i = 0; i < queue.size(); i ++ ) if (queue.get(i).download.getProjection() == category) {
            size += queue.get(i).download.getOffset();
        }
        return size;
    }
    /**
     * Same sum as getPendingBytesByCategory, but an item must match both projection and height.
     */
    public long getPendingBytes(AreaCatalog.Area.Projection category, int height) {
        long size = 0;
        if (currentTask != null && !currentTask.isCancelled()
                && currentTask.item.download.getProjection() == category
                && currentTask.item.download.getHeight() == height
                ) {
            size += currentTask.item.download.getOffset() - currentTask.resumeOffset;
        }
        for (int i = 0; i < queue.size(); i ++ ) {
            if (queue.get(i).download.getProjection() == category
                    && queue.get(i).download.getHeight() == height
            ) {
                size += queue.get(i).download.getOffset();
            }
        }
        return size;
    }
    /**
     * Cancels by height, so any running or queued item with that height goes, whatever its
     * projection.
     */
    public void cancelDownload(AreaCatalog.Area area) {
            cancelById(area.getHeight());
    }
    /**
     * The running task is only signalled here; currentTask stays set until its onCancelled runs,
     * which then starts the next item. Queued matches are removed without a DownloadRemoved event.
     */
    public void cancelByCategory(AreaCatalog.Area.Projection category) {
            if (currentTask != null && currentTask.item.download.getProjection() == category) {
                int height = currentTask.item.download.getHeight();
                currentTask.cancel(true);
                notifyListeners(EventType.DownloadRemoved, height);
            }
            for (int i = 0; i < queue.size(); i ++ ) if (queue.get(i).download.getProjection() == category) {
                // Stepping i back after the removal keeps the element that slid into index i from
                // being skipped.
                queue.remove(i); i--;
            }
    }
    /**
     * Same as cancelByCategory, but it matches on height.
     */
    public void cancelById(int id) {
        if (currentTask != null && currentTask.item.download.getHeight() == id) {
            currentTask.cancel(true);
            notifyListeners(EventType.DownloadRemoved, id);
        }

        for (int i = 0; i < queue.size(); i ++ ) if (queue.get(i).download.getHeight() == id) {
            queue.remove(i); i--;
        }
    }
    /**
     * Last published percentage (0 to 100) of the running task, or -1 when none runs.
     */
    public double getCurrentProgress() {
        return currentTask != null?currentTask.progress:-1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting only keeps the service alive; the work itself arrives from bound clients
        // through queueDownload and queueUpdate.
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        createNotificationChannel();
    }
    @Override
    public void onDestroy() {
        updateNotification();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        stopIfIdle();
        // false means onRebind will not be called for later bindings.
        return false;
    }



    /**
     * The target directory is the parent of the file's canonical path, so the download lands
     * beside the file it replaces. Any failure, such as an I/O error while resolving the path or a
     * path with no parent, is logged and returns false without queueing anything.
     */
    public boolean queueUpdate(AreaCatalog.Area map, AreaCatalog.Area updateInfo, String file) {
        Log.d("RalrovexDownloadService", "update with path: "+file);
        try {
            String canonicalPath = new File(file).getCanonicalPath();
            String directory = new File(canonicalPath).getParent();
            DownloadItem x = new DownloadItem(map, directory, updateInfo, file);
            queue.add(x);
            return startNextDownload();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    /**
     * The second argument is used as the target directory. The result is startNextDownload's.
     */
    public boolean queueDownload(AreaCatalog.Area map, String file) {
        Log.d("RalrovexDownloadService", "download with path: "+file+" file:"+map.getDate());
        DownloadItem x = new DownloadItem(map, file );
        queue.add(x);
        return startNextDownload();
    }
    /**
     * The database record is removed only once the file is really gone, so a failed delete leaves
     * the record and the file in step.
     */
    private void deleteDownloadFile(DownloadItem item) {
        if( item.updateFile != null) {
            File f = new File(item.updateFile);
            f.delete();
            if (!f.exists()) {
                RalrovexApplication.getDownloadDatabase().deleteDownloaded(item.updateInfo.getHeight(), item.updateInfo.getVersion());
            } else {
                Log.d("Ralrovex", "handleUpdateDelete DELETE FAILED: " + item.updateFile);
            }
        }
    }

    /**
     * Runs one item: the wake lock is taken on the calling thread, the chunk loop runs in the
     * background, and the result is handled on the main thread. Result 0 means done, -1 means
     * failed with the queue going on, and -2 means fatal, with the queue cleared.
     */
    private class DownloadTask extends AsyncTask<Void, Double, Integer> {
        public DownloadItem item;
        public double progress = 0.0;
        /**
         * Bytes of the area already on disk. The background loop writes it and the getPendingBytes
         * methods read it from the main thread, hence volatile.
         */
        public volatile int resumeOffset = 0;
        private Context context;
        private PowerManager.WakeLock wakeLock;
       /**
        * Counts connection refusals across chunks and is reset only by a successful chunk.
        */
       private int retryCount = 0;
        public DownloadTask(Context context, DownloadItem item) {
            this.context = context;
            this.item = item;
        }
        private void postEvent(EventType type, int height) {
            Log.d("RalrovexDownloadService", "postEvent listener:"+listeners);
            RalrovexDownloadService.this.notifyListeners(type, height);
        }
        /**
         * Extracts each entry of the chunk archive into the item's directory. Files are opened for
         * appending, so an entry named like an existing file extends it; doInBackground's length
         * check relies on that growth. Returns false on any I/O error or on an entry whose path
         * resolves outside the directory.
         */
        private boolean unzip(String destinationDirectory, String zipFile) {
            try {
                FileInputStream fileInputStream = new FileInputStream(zipFile);
                ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
                ZipEntry zipEntry = null;
                byte[] buffer = new byte[1024];
                int count;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String filename = zipEntry.getName();

                    File file = new File(destinationDirectory, filename);
                    String canonicalPath = file.getCanonicalPath();
                    // reject entries that would end up outside the destination directory
                    if (!canonicalPath.startsWith(new File(destinationDirectory).getCanonicalPath())) {
                        return false;
                    }
                    if (zipEntry.isDirectory()) {
                        // destinationDirectory ends with a separator (DownloadItem ensures this),
                        // so concatenation gives the same path as the File built above.
                        file = new File(destinationDirectory + filename);
                        file.mkdirs();
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(destinationDirectory + filename, true);
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    zipInputStream.closeEntry();

                }
                zipInputStream.close();
                return true;
            } catch(IOException e) {
                e.printStackTrace();
                return false;
            }
        }


        @Override
        protected Integer doInBackground(Void... voids) {
            // When checkSheetFile reports -2, progress shows 100, the loop is skipped and ret
            // stays 0, so the item is treated as finished and marked Complete below.
            int ret = 0;
            AreaCatalog.Area download = item.download;
            int leftOvers = 0;
            leftOvers = AreaCatalog.checkSheetFile(download, item.directory);
            // -3 makes the existing file be deleted and checked again. After that, -1 counts as
            // starting from chunk 0, and any value below -2 ends the task with result -1 and no
            // download.
            if ( leftOvers == -3) {
                //delete wrong file
                new File(item.directory + download.getDate()).delete();
                leftOvers = AreaCatalog.checkSheetFile(download, item.directory);
            }
            if ( leftOvers == -1) {
                // Only areas with a second checksum get a database record: it is inserted here on
                // a fresh start and set to Complete at the end.
                if ( download.getChecksum2() != null ){
                    RalrovexApplication.getDownloadDatabase().insertDownload(download, item.directory );
                }
                leftOvers = 0;
            }
            if ( leftOvers < -2 ) {
                return -1;
            }
            // Chunks are 16 MiB, so the share done is leftOvers × 16 MiB over the total. For
            // example, leftOvers 2 on a 100 MiB area gives 33554432 × 100 / 104857600 = 32%.
            publishProgress(leftOvers == -2 ? 100.0 : leftOvers * 16777216 * 100.0 / download.getOffset());
            // Every chunk reuses this one cache file, which is deleted after each attempt.
            String downloadTargetFile = context.getCacheDir() + "/map.part";
            // Switches between the first and second URL from buildTileUrls after each failed
            // attempt.
            boolean secondPath = false;
            while (leftOvers > -1 && !isCancelled()) {
                try {
                    ret = downloadChunk(download
                        , leftOvers
                        , downloadTargetFile
                        , secondPath);
                    if( ret  == 0) {
                        // A chunk that cannot be unpacked, or that leaves the file as long as it
                        // was, would be fetched again forever, so it ends the download.
                        long before = new File(item.directory + download.getDate()).length();
                        if (!unzip(item.directory, downloadTargetFile) || new File(item.directory + download.getDate()).length() == before) {
                            ret = -2;
                        }
                    } else if ( -2 != ret && !isCancelled()  ) {
                        Log.d("RalrovexDownloadService", "SOME ERROR IN DOWNLOAD, wait 5 sec and try again ret:"+ ret );
                        // The pause comes only after both URLs have failed once: URL 1, URL 2,
                        // wait 5 s, URL 1, and so on. cancel(true) interrupts the sleep, the
                        // exception is caught below, and the loop then ends on isCancelled.
                        if (secondPath) Thread.sleep(5000);
                        secondPath = !secondPath;
                    }
                } catch (Exception e) { e.printStackTrace(); }
                new File(downloadTargetFile).delete();
                if ( -2 == ret ) break;
                // The next chunk index is read back from the file on disk rather than counted, so
                // a chunk that failed is simply fetched again.
                leftOvers = AreaCatalog.checkSheetFile(download, item.directory);
                if ( leftOvers == -1 ){
                    leftOvers = 0;
                }
                if ( leftOvers > -1) {
                    resumeOffset = leftOvers * 16777216;
                    publishProgress(resumeOffset * 100.0 / download.getOffset());
                }
            }
            // A file left too long or not 16 MiB aligned is no finished download.
            if ( leftOvers == -3 ) {
                ret = -1;
            }
            if ( ret == 0  && download.getChecksum2() != null ) {
                RalrovexApplication.getDownloadDatabase().updateStatus(download.getHeight(), download.getVersion(), MapDownloadDatabase.DownloadStatus.Complete );
            }
            return ret;
        }
        /**
         * Fetches chunk leftOvers into target, from the second URL when Attempt2 is set and
         * otherwise from the first. Returns 0 on success and -1 for an attempt worth retrying. It
         * returns -2 to end the whole download: on an unknown host at the second URL, or after
         * more than 60 connection refusals.
         */
        int downloadChunk(AreaCatalog.Area download, int leftOvers, String target, boolean Attempt2) {
            int count;
            final int sizeHttp = 1024*4;
            int ret = -1;
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;

            try {
                String path;
                List<String> paths = AreaCatalog.buildTileUrls(download, leftOvers);
                path = paths.get(0);
                if (Attempt2) path = paths.get(1);
                URL url = new URL(path);
                connection = (HttpURLConnection) url.openConnection();
                // A timeout on connect or read falls into the generic catch and returns -1.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.connect();

// expect HTTP 200 OK, so we don't mistakenly save error report
// instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // This return skips the retryCount handling below; the finally block still
                    // closes the connection.
                    return -1;
                }

                int fileLength = connection.getContentLength();

// download the file
                input = connection.getInputStream();
                output = new FileOutputStream(target);
                byte data[] = new byte[sizeHttp];
                long total = 0;
                long last = System.currentTimeMillis();
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // publishing the progress at most once a second
                    if (1000 < (System.currentTimeMillis() - last)) {
                        last = System.currentTimeMillis();
                        // Progress estimate: received bytes are scaled by 16777216 / 1.35E07 and
                        // added to the finished chunks. For example, leftOvers 1 with 6.75E06
                        // bytes received on a 100 MiB area gives 8388608 + 16777216 = 25165824,
                        // which is 24%.
                        double per = (total / 1.35E07 * 1.6777216E07) + (leftOvers * 16777216);
                        double percent100 = 100 * per / download.getOffset();
                        publishProgress(Math.min(100, percent100));
                    }

                }
                ret = 0;
            } catch (UnknownHostException e) {
                Log.d("RalrovexDownloadService","e:"+e.toString());
                return  Attempt2?-2:-1;
            } catch(ConnectException e) {
                Log.d("RalrovexDownloadService","e:"+e.toString());
                return  ++retryCount > 60?-2:-1;
            } catch (Exception e) {
                Log.d("RalrovexDownloadService","e:"+e.toString());
                ret = -1;
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception ignored) {
                    Log.d("RalrovexDownloadService","ignored:"+ignored.toString());
                }
            }
            retryCount =  ret == 0?0:retryCount;
            return ret;
        }

        /**
         * Runs on the main thread instead of onPostExecute once the task is cancelled. It releases
         * the wake lock, clears currentTask and starts the next queued item, so a cancel does not
         * stall the queue.
         */
        @Override
        protected void onCancelled(Integer result) {
            wakeLock.release();
            notifyProgress();
            // A cancelled task whose work had already returned 0 still deletes its update file.
            // The result is null when the task was cancelled before it ran.
            if ( result != null && result == 0 ) {
                deleteDownloadFile(item);
            }
            currentTask = null;
            startNextDownload();
            notifyProgress();
        };
        /**
         * Runs on the main thread with the result of doInBackground.
         */
        @Override
        protected void onPostExecute(Integer result) {
            wakeLock.release();
            notifyProgress();
            // Must happen before startNextDownload, which starts nothing while a task is still
            // set.
            currentTask = null;
            // On -2 nothing further starts; notifyProgress then refreshes the notification, which
            // goes away because hasWork is now false.
            if ( -2 == result)
            {
                queue.clear();
                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                notifyProgress();
            } else {
                if ( result == 0 ) {
                    deleteDownloadFile(item);
                }
                startNextDownload();
                notifyProgress();
                // The broadcast goes out for result 0 and -1 alike, carrying the area's height and
                // projection code.
                DownloadReceiver.sendDownloadBroadcast(RalrovexDownloadService.this, item.download.getHeight(), item.download.getProjection().getCode());
            }
        }

        /**
         * Runs on the main thread for each publishProgress call; only the first value is used.
         */
        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            progress = values[0];
            notifyProgress();
        }
        /**
         * Ortho areas report OrthoProgress and all others report Progress, each with the area's
         * height; notifyListeners also refreshes the notification.
         */
        void notifyProgress() {
            int height = -1;
            if (item != null) {
                AreaCatalog.Area area = item.download;
                height = area.getHeight();
                if (  area.getProjection() == AreaCatalog.Area.Projection.Ortho) {
                    postEvent(EventType.OrthoProgress, area.getHeight() );
                    return;
                }
            }
            postEvent(EventType.Progress, height );

        }

        /**
         * Runs on the thread that called executeOnExecutor, before the work starts. The partial
         * wake lock keeps the CPU awake until onPostExecute or onCancelled releases it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running during the download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();
        }
    }
    /**
     * Called from the task's main-thread callbacks and from whichever thread calls the cancel
     * methods; it ends by refreshing the notification.
     */
    void notifyListeners(EventType type, int height) {
        for (DownloadListener listener : listeners) {
            listener.onEvent(type, height);
        }
        updateNotification();
    }
    public void addListener(DownloadListener listener) {
            listeners.add(listener);
    }
    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }
    public boolean isMapDownloading(AreaCatalog.Area map) {
        return isDownloading(map.getHeight());
    }

    public boolean isDownloading(int height) {
        // Reads the field once, so the null check and the height check see the same task.
        DownloadTask task = currentTask;
        return task != null && task.item.download.getHeight() == height;
    }

    public boolean isMapQueued(AreaCatalog.Area map) {
        return isQueued(map.getHeight());
    }

    /**
     * Only the queue is scanned; the running item is covered by isDownloading.
     */
    public boolean isQueued(int height) {
        for(int i = 0 ;i < queue.size(); i++) {
            if (queue.get(i).download.getHeight() == height ) return true;
        }
        return false;
    }

    /**
     * Looks for a running service whose package and class name both match this service; the queue
     * is not consulted.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        boolean serviceRunning = false;
        for (int i = 0; i < serviceList.size(); i++) {

            if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                if (RalrovexDownloadService.class.getCanonicalName().equals(serviceList.get(i).service.getClassName())) {
                    serviceRunning = true;
                }
            }
        }
        return serviceRunning;
    }
}
