/*
 * Downloads a JSON catalog of map files and turns each array element into an
 * AreaCatalog.AreaRecord. readMapList wraps a UTF-8 stream, readMapEntries walks the array and
 * readMapEntry reads one object; a single bad entry makes the whole list null. MapDownloadTask
 * runs the fetch on a background thread, trying a primary host and then a backup host with pauses
 * between rounds. It hands the list, or null, to the subclass's onResult on the main thread
 * whether the task finished or was cancelled.
 */
package com.ralrovex.common;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MapDownloadJsonReader {

    /**
     * Closing the JsonReader in finally also closes the wrapped InputStreamReader and the given
     * stream, on success and on failure alike.
     */
    public static List<AreaCatalog.Area> readMapList(final InputStream input) throws IOException {
        final JsonReader reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
        try {
            return readMapEntries(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Keys that are absent keep their defaults: -1 for the numbers and null for the strings.
     * Unknown keys are skipped, and a repeated key keeps its last value. Only md5 may be JSON
     * null; a null or mistyped value for the other keys throws out of this method.
     */
    public static AreaCatalog.Area readMapEntry(final JsonReader reader) throws IOException {
        String baseFilename = null;
        String versionInfo = null;
        String md5 = null;
        int versionNumber = -1;
        int areaNumber = -1;
        long fileSize = -1;
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("baseFilename")) {
                baseFilename = reader.nextString();
            } else if (name.equals("versionInfo")) {
                versionInfo = reader.nextString();
            } else if (name.equals("md5")) {
                if ((reader.peek() != JsonToken.NULL)) {
                    md5 = reader.nextString();
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("versionNumber")) {
                versionNumber = reader.nextInt();
            } else if (name.equals("areaNumber")) {
                areaNumber = reader.nextInt();
            } else if (name.equals("fileSize")) {
                fileSize = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // JSON names map to record fields as follows: versionInfo to date, versionNumber to
        // dateCode, areaNumber to areaId and md5 to checksum.
        AreaCatalog.AreaRecord record = new AreaCatalog.AreaRecord();
        record.area = baseFilename;
        record.date =  versionInfo;
        record.areaId = areaNumber;
        record.dateCode = versionNumber;
        record.size = fileSize;
        record.checksum = md5;

        return record;
    }

    /**
     * Parses map entries from a json array
     *
     * @param reader json reader reading json array of objects
     * @return parsed entries, or null if an entry could not be parsed
     */
    public static List<AreaCatalog.Area> readMapEntries(final JsonReader reader) throws IOException {
        final List<AreaCatalog.Area> messages = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // The catch drops every entry already read and leaves the reader partway through the
            // array; readMapList still closes it. A top-level value that is not an array throws
            // from beginArray instead of producing null.
            try {
                messages.add(readMapEntry(reader));
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        reader.endArray();
        return messages;
    }

    public abstract static class MapDownloadTask extends AsyncTask<String, Void, List<AreaCatalog.Area>> {


        /**
         * Connect and read timeouts are 10 s each. Responses 200, 201 and 202 are parsed; any
         * other code is logged and gives null, as does any exception. The connection is
         * disconnected on every path.
         */
        private List<AreaCatalog.Area> fetchMapList(String url)  {
            HttpURLConnection urlConnection = null;
            List<AreaCatalog.Area> ret = null;
            try {
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setInstanceFollowRedirects(true);

                urlConnection.connect();
                int HttpResult = urlConnection.getResponseCode();

                Log.d("MapApp", "MapDownloadJsonReader HttpResult:" + HttpResult);

                if (HttpResult == HttpURLConnection.HTTP_OK ||
                        HttpResult == HttpURLConnection.HTTP_ACCEPTED ||
                        HttpResult == HttpURLConnection.HTTP_CREATED) {
                    ret = MapDownloadJsonReader.readMapList(urlConnection.getInputStream());
                } else {
                    Log.d("MapApp", "MapDownloadJsonReader error: " + HttpResult + " message:" + urlConnection.getResponseMessage());
                }
            } catch (final Exception e) {
                // a failed download is reported as a null result
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return ret;
        }

        @Override
        protected List<AreaCatalog.Area> doInBackground(String... params) {
            // At least one parameter is required. The read sits before the try, so an empty call
            // throws out of doInBackground.
            String path = params[0];
            List<AreaCatalog.Area> ret = null;
            try {
                int retCount = 0;
                // Each round tries the primary host, tries the backup only when the primary gave
                // null, and sleeps 5 s only when both failed. That allows at most 10 rounds, or 20
                // requests and 50 s of sleeping. Cancellation is checked only here, so a request
                // or sleep already running finishes first.
                while (!this.isCancelled() && ret == null &&  retCount < 10) {
                    ret = fetchMapList("https://livemaps.example/maps/live/" + path);

                    if (ret == null) {
                        Log.d("MapApp", "MapDownloadJsonReader SOME ERROR IN DOWNLOAD, try backup url");
                        ret = fetchMapList("https://mapsbackup.example/maps/live/" + path);
                    }

                    if (ret == null) {
                        retCount++;
                        Log.d("MapApp", "MapDownloadJsonReader SOME ERROR IN backup DOWNLOAD,  wait 5 sec and try again retCount:" + retCount);
                        Thread.sleep(5000);
                    }
                }
                return ret;

            } catch (Exception e) {
              return ret;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(List<AreaCatalog.Area> areas) {
            onResult(areas);
        }

        /**
         * On cancellation the framework passes whatever doInBackground returned, so onResult runs
         * in both outcomes.
         */
        @Override
        protected void onCancelled(List<AreaCatalog.Area> areas) {
            onResult(areas);
        }

        /**
         * Runs on the main thread and must accept null, which stands for every kind of download or
         * parse failure.
         */
        public abstract void onResult(List<AreaCatalog.Area> areas);
    }

}
