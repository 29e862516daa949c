/*
 * Declares the contract through which helper classes reach the map screen: its context and
 * activity, map position, GPS and route state. It also carries callbacks such as
 * onSubscriptionChecked, which SubscriptionCheckTask invokes with its result. The nested enums
 * describe GPS, fix and network states, compass headings and download actions.
 */
package com.ralrovex.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.safari.CommsClient;
import app.safari.Platform;

public interface MainControl {
	
	public enum GpsState {NoGPS, Inactive, Tracking}
	public enum FixState {NoFix, WaitingForFix, Fix}
	public enum NetState {Inactive, Connected, Disconnected}
	
	public enum CompassDirection
	{
		NorthWest,North,NorthEast,West,East,SouthWest,South,SouthEast;
		
		/**
		 * Returns the heading in degrees clockwise from north, in 45-degree steps; for example,
		 * SouthWest gives 225. The switch covers every constant, so the starting 0 is kept only
		 * for North.
		 */
		public int getAngle()
		{
			int angle = 0;
			switch (this)
			{
			case NorthWest: angle = 315; break;
			case North: angle = 0; break;
			case NorthEast: angle = 45; break;
			case West: angle = 270; break;
			case East: angle = 90; break;
			case SouthWest: angle = 225; break;
			case South: angle = 180; break;
			case SouthEast: angle = 135; break;
			}
			return angle;
		}	
	}
	
	/**
	 * Each action carries an int code that differs from its ordinal; for example, CancelDownload
	 * has ordinal 0 but code -2. Codes must therefore be stored with getValue and read back with
	 * fromValue.
	 */
	enum DownloadAction
	{
		CancelDownload(-2),Close(-1),Download(0),Update(1),Delete(2),DownloadSDCard(3);
		
		private final int value;
		DownloadAction(int value)
		{
			this.value = value;
		}
		
		/**
		 * Maps a code from -2 to 3 back to its action and returns null for any other value, so
		 * callers must handle null.
		 */
		public static DownloadAction fromValue(int value)
		{
			DownloadAction answer = null;
			switch (value)
			{
			case -2:
				answer =  CancelDownload;
				break;
			case -1:
				answer =  Close;
				break;
			case 0:
				answer =  Download;
				break;
			case 1:
				answer =  Update;
				break;
			case 2:
				answer =  Delete;
				break;
			case 3:
				answer =  DownloadSDCard;
				break;
			}				
			
			return answer;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	void refresh();
	boolean hasSubscription();
	boolean isTracking();
	boolean flyToGroupMember(long memberId);
	
	void resetView();
	void centerMap(double x,double y);
	void recenter();
	void cycleLocationMode();
	void showOrthoDownloadPanel();
	void zoomIn();
	void toggleLock();
	void setVisible(boolean value);
	boolean isReady();
	void setSimulatedSpeed(double speed);
	void setBearing(double speed);
	
	
	/* Route functions */
	void drawRoute(double x, double y,double scale,float rotation);
	GeoUtils.PlanePoint getNearestPoint(double screenX, double screenY);
	
    ArrayList<CacheDatabase.ResourceRecord> getGroupResources();
      	
	void requestMapRender();
	void openRoute(GeoUtils.PlanePoint endPoint,String locale,BaseMapActivity.RouteType travelMode);
	void pause();
	void releaseKeyLock();
	void loadGeometries();
	void setSimulatedHeading(int heading);
	void clearOverlays();
	double getMapScale();
	double getMapRotation();
	double getMapY();
	double getMapX();
	GpsState getGpsState();
	void openSettingsMenu();
	void openAviamapsDownload(boolean value);
	void setMapToolsVisible(boolean value);
	void stopTracking();
	void toggleDrawing();
	void showLocation(double x,double y,double scale,float rotation);	
	void runOnGlThread(Runnable runnable);
	void showProgress();
	void hideProgress();
	/**
	 * SubscriptionCheckTask calls this on the UI thread when its check finishes without being
	 * cancelled.
	 */
	void onSubscriptionChecked(SubscriptionCheckTask.SubscriptionResult result);
	Platform getPlatform();
	RalrovexGPSService getGpsService();
	GpxModel getMap();
	BaseMapActivity.GpsSource getGpsSource();
	Activity getActivity();
	ArrayList<CommsClient.GroupEntry> getMarkers();
	void setMuted(boolean value);
	void addPoint(long time,double latitude,double longitude,String name,int color,boolean visibleLabel);
	Context getContext();
	void setArrowDirection(CompassDirection direction);
	void onDownloadAction(DownloadAction action);
	void centerOnGeometry(GpxModel.Geometry overlay);
	void reload();
	
}
