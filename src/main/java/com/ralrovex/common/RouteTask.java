/*
 * Computes a route on an AsyncTask worker through CApiBridge. computeRoute fetches the route's
 * legs as flat x,y float arrays, then stitches them into one coords array, turning legs around so
 * each joins the previous one. onPostExecute hands the results, on the UI thread, to a weakly held
 * listener, and a null coords means failure. points and steps are appended to and never cleared,
 * so one instance serves one route.
 */
package com.ralrovex.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Computes a route off the UI thread. The params are the start and end points' plane x and y, in
 * the order start x, start y, end x, end y.
 */
class RouteTask extends AsyncTask<Double, Void, Void> {

	/**
	 * One entry per leg: its distance, its speed rounded to a whole number, and the running count
	 * of floats in coords up to the end of that leg.
	 */
	public static class RoutePoint
	{  
		public final double distance;
		public final short speed;
		public final int coordIndex;
		
		public RoutePoint(double distance,short speed,int coordIndex)
		{
			this.distance = distance;
			this.speed = speed;
			this.coordIndex = coordIndex;
		}
	}

	RouteTask(int zone,int requestId,
			  BaseMapActivity.RouteType routeMode,
			  RouteListener listener,
			  int options,int vehicleOptions,float maxHeight)
	{
		this.requestId = requestId;
		this.zone = zone;
		this.routeMode = routeMode;
		this.listener = new WeakReference<>(listener);
		this.options = options;
		this.vehicleOptions = vehicleOptions;
		this.maxHeight = maxHeight;
	}

	public interface RouteListener
	{
		void onRouteReady(BaseMapActivity.RouteType travelMode
				, int requestId
				, float[] vectors
				, int[] indices
				, double totalDistance
				, double totalTime
				, ArrayList<GeoUtils.PlanePointF> points
				, ArrayList<RoutePoint> steps);
		void onRouteFailed(int requestId);
	}

	ArrayList<GeoUtils.PlanePointF> points = new ArrayList<>();
	BaseMapActivity.RouteType routeMode;
	ArrayList<RoutePoint> steps = new ArrayList<>();
	float[] coords = null;
	int[] indices = null;
	double totalDistance = 0;
	double totalTime = 0;
	int requestId;
	int zone;
	WeakReference<RouteListener> listener;
	int options;
	int vehicleOptions;
	float maxHeight;
	
	/**
	 * Calculate the routing vectors
	 */

	public void computeRoute(int zone, double x0,double y0, double x1, double y1,int options,int vehicleOptions,float maxHeight)
	{
		totalDistance = 0;
		totalTime = 0;

		int mode = 0;
		// Shortest, Sea and Snowmobile share the shortest mode and Fastest uses the fastest mode;
		// any other route type passes 0.
		if (BaseMapActivity.RouteType.Shortest == routeMode || BaseMapActivity.RouteType.Sea == routeMode || BaseMapActivity.RouteType.Snowmobile == routeMode)
			mode = CApiBridge.shortestMode;
		else
			if (BaseMapActivity.RouteType.Fastest == routeMode)
				mode = CApiBridge.fastestMode;

		// Get the legs of the route
		int[] legs = CApiBridge.findRouteLegs(zone, mode, x0, y0, x1, y1,options, vehicleOptions, maxHeight);
		if (legs.length > 0) 
		{
			
			if (isCancelled())
				return;
			
			// legs holds two ints per leg, so legs.length >> 1 is the leg count; for example, 6
			// ints give 3 legs and a 12-entry indices array with four values per leg.
			steps.ensureCapacity(legs.length >> 1);
			indices = new int[(legs.length >> 1) * 4];

			float tmpVector[][] = new float[legs.length >> 1][];
			
			// Retrieve all of the legs
			double[] stepDistance = new double[2];
			byte[] stepProperties = new byte[1];
			double distance = 0;
			short speed = 0;
			GeoUtils.PlanePointF latLng;
			int tmp[] = new int[4];
			// totalPoints counts floats: it starts with the first leg's start point (2 floats),
			// and each leg adds its length minus its shared start point. For example, legs of 6
			// and 4 floats give 2 + 4 + 2 = 8, the stitched length.
			int totalPoints = 2;
			for (int i = 0;i<tmpVector.length;i++)
			{
				if (isCancelled())
				{
					coords = null;
					return;
				}
					
				tmpVector[i] = CApiBridge.computeLegPoints(zone,legs[i*2],legs[(i*2)+1], tmp, stepDistance,stepProperties);
				
				// A positive property byte marks the leg's first point as one to report in points.
				if (stepProperties[0] > 0)
				{
					latLng = new GeoUtils.PlanePointF(tmpVector[i][0],tmpVector[i][1]);
					points.add(latLng);
				}

				totalPoints += tmpVector[i].length - 2;
				distance = stepDistance[0];
				// Adding 0.5 before the cast rounds the km/h speed, so 49.6 becomes 50; the
				// unrounded speed is used for the time.
				speed = (short)(stepDistance[1] + 0.5);
				steps.add(new RoutePoint(distance,speed,totalPoints));
				totalDistance += distance;
				totalTime += distance / GeoUtils.kmhToMs(stepDistance[1]);

				indices[i*4] = tmp[0];
				indices[(i*4)+1] = tmp[1];
				indices[(i*4)+2] = tmp[2];
				indices[(i*4)+3] = tmp[3];
			}
			
			// If possible, reverse the order of each leg such that the exit leg is added in the correct orientation
			// by measuring distances between the last point in the legs and the points requested
			int counter = 0;
			coords = new float[totalPoints];
			for (int i = 0;i<tmpVector.length;i++)
			{
				if (isCancelled())
				{
					coords = null;
					return;
				}
				
				// The first leg is oriented against the requested start. It is copied as is when
				// its first point is nearer to (x0, y0) by Manhattan distance, and reversed pair
				// by pair otherwise; equal distances take the reversed branch.
				if (counter == 0)
				{
					if (Math.abs(x0-tmpVector[i][0])+Math.abs(y0-tmpVector[i][1]) < 
							(Math.abs(x0-tmpVector[i][tmpVector[i].length-2])+Math.abs(y0-tmpVector[i][tmpVector[i].length-1])))
					{
						System.arraycopy(tmpVector[i], 0, coords, counter, tmpVector[i].length);
						counter += tmpVector[i].length;					
					}
					else 
					{
						for (int coordVal = tmpVector[i].length/2-1;coordVal >= 0;coordVal--)
						{
							coords[counter++] = tmpVector[i][coordVal*2];
							coords[counter++] = tmpVector[i][(coordVal*2)+1];
						}	
					}
				}
				else
				{
					// Later legs are compared with the last point written. The forward copy starts
					// at index 2 and the reversed loop starts one pair before the end, so the
					// shared point is written once; for example, a reversed 3-point leg writes p1
					// then p0.
					if (Math.abs(coords[counter-2]-tmpVector[i][0])+Math.abs(coords[counter-1]-tmpVector[i][1]) < 
							(Math.abs(coords[counter-2]-tmpVector[i][tmpVector[i].length-2])+Math.abs(coords[counter-1]-tmpVector[i][tmpVector[i].length-1])))
					{
						System.arraycopy(tmpVector[i], 2, coords, counter, tmpVector[i].length-2);
						counter += tmpVector[i].length-2; // First element is duplicate of last element in previous array
					}
					else	
					{
						for (int coordVal = tmpVector[i].length/2-2;coordVal >= 0;coordVal--)
						{
							coords[counter++] = tmpVector[i][coordVal*2];
							coords[counter++] = tmpVector[i][(coordVal*2)+1];
						}
					}					
				}
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
	}
	
    @Override
    protected Void doInBackground(Double... params) {
    	try {
	    	double startX  = params[0];
	    	double startY = params[1];
	    	double endX  = params[2];
	    	double endY = params[3];
	    	computeRoute(zone, startX, startY,endX, endY,options,vehicleOptions,maxHeight);
    	} catch (Exception e)
    	{
    		// A route that could not be computed, for example when the engine answers null,
    		// reaches the listener as failed.
    		coords = null;
    	}
        return null;
    }
    
    @Override
    protected void onPostExecute(Void v) {
    	RouteListener listener = this.listener.get();
    	if (listener != null)
    	{
	    	if (coords != null)
	    		listener.onRouteReady(routeMode, requestId, coords,indices, totalDistance, totalTime, points,steps);
	    	else
	    		listener.onRouteFailed(requestId);
    	}
    	
    }
    
    @Override
    protected void onCancelled(Void v) 
    {

    }	
}
