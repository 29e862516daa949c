package com.ralrovex.common;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;

/**
 * Builds GPX from the given geometries in the background, then shares it or shows an error.
 */
public class GpxExportTask extends AsyncTask<Collection<GpxModel.Geometry>, Void, StringWriter> {
    MainControl owner;

    public GpxExportTask(MainControl control){
        owner=control;
    }
    public static Collection<GpxModel.Geometry> collectWaypoints(GpxModel db){
        // Keyed by id, so a geometry found both as a poi and in a collection appears once, with
        // the collection copy replacing the earlier one; the result order is the HashMap's.
        HashMap<Object, GpxModel.Geometry> intersection=new HashMap<Object, GpxModel.Geometry>();
        // get all pois for collection
        for(GpxModel.Geometry user:db.getPois(false)){
            intersection.put(user.id, user);
        }
        // get all geoms in all collections
        for(GpxModel.CollectionInfo col : db.getCollections(false)){
            for(GpxModel.Geometry geom:db.getGeometriesInCollection(col.id)){
                intersection.put(geom.id, geom);
            }
        }
        return intersection.values();
    }
    @Override
    protected StringWriter doInBackground(Collection<GpxModel.Geometry>... params) {
        // get geoms in params
        Collection<GpxModel.Geometry> geoms = params[0];
        // in case user has selected empty set, select all
        if(geoms.isEmpty()){
            // An empty selection exports every poi and every collection geometry; params[0] must
            // be non-null.
            geoms=collectWaypoints(owner.getMap());
        }
        StringWriter ret = GeoUtils.buildGpxXml(owner.getMap(), geoms);
        return ret;
    }

    @Override
    protected void onCancelled(StringWriter result) {
        // request to hide progress
        owner.hideProgress();
    }

    @Override
    protected void onPostExecute(StringWriter result) {
        // on call to show result
        owner.hideProgress();
        // hideProgress has already run, so progress hides on failure too; a null result shows a
        // short error toast instead of sharing.
        if(null!=result){
            String title=owner.getContext().getString(R.string.gpx_share_title);
            String subject=owner.getContext().getString(R.string.gpx_share_subject);
            // e.g. "ralrovex" + stamp + ".gpx".
            String filename="ralrovex"+GeoUtils.utcFileStamp()+".gpx";
            GeoUtils.shareGpx(owner.getContext(), title,  subject, filename, result.toString());
        }else{
            Toast.makeText(owner.getContext(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        // on call request to show progress
        owner.showProgress();
    }
}
