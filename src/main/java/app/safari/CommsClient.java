/*
 * Keeps the client's link to the server together with the group data built from server messages,
 * and tracks a client state next to the transport's own state. connect replaces any open
 * Connection with a new TlsConnection that reports back to this object as its ConnectionListener,
 * while disconnect closes it and resets the client state. Listener notifications go through an
 * Android Handler made on the constructing thread, so they run on that thread's looper. findGroup,
 * copyGroups, copyGroupInfos and updateGroupInfo lock on the list objects themselves. Subclasses
 * supply the messaging, resource and position operations.
 */
package app.safari;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralrovex.common.CacheDatabase;
import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GpsListener;
import com.ralrovex.common.LocationFix;
import com.ralrovex.common.GeoUtils;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Group and connection manager
 */
public abstract class CommsClient implements Connection.ConnectionListener {
  /**
   * Null whenever no connection is open; the state queries below treat null as Closed.
   */
  Connection connection = null;
  Context context = null;
  protected Handler handler;
  /**
   * Entries are matched by key alone through GroupEntry.equals.
   */
  protected ArrayList<GroupEntry> groups = new ArrayList<>();
  /**
   * Kept to one entry per groupKey by updateGroupInfo, which relies on GroupInfoMessage.equals.
   */
  protected ArrayList<GroupInfoMessage> groupInfos = new ArrayList<>();
  /**
   * Read when a posted notification runs, not when it is posted, so a listener set after
   * setMapStatus still gets that status if the task has not run yet.
   */
  protected GpsListener listener = null;

  public enum ClientState {
	  Uninitialized(0),
	  Login(1),
	  PairingWaitingType(2),
	  Connected(3),
	  LoggedIn(4),
	  Error(5),
	  PairingWaitingGroupConfig(6),
	  PairingWaitingEnd(7),
	  LoggedOut(8),
	  LoginFailed(9),
	  JoinFailed(10);

	  private final int code;

	  ClientState(int code) {
	    this.code = code;
	  }
  }
  /**
   * Holds the last status passed to setMapStatus, stored at once, before the listener is told.
   */
  private GpsListener.ConnectionState status = GpsListener.ConnectionState.Offline;
  private ClientState state = ClientState.Uninitialized;
  /**
   * Holds the state the client was in just before it first entered Error; see setState.
   */
  private ClientState previousState = state;

  /**
   * Identity is the key alone, so two entries with equal keys but different names are equal and
   * hash alike.
   */
  public static class GroupEntry {
	  public GeoUtils.SegmentCellId key = new GeoUtils.SegmentCellId(-1L);
	  public String info;
	  public int sortIndex = -1;
	  public GroupEventType eventType = GroupEventType.Uninitialized;
	  public String name = "";
	  public String description = "";
	  public GeoLocation position = new GeoLocation();
	  public long lastSeen = 0;
	  public long lastUpdate = 0;
	  public GeoUtils.PlanePoint details = new GeoUtils.PlanePoint();

		@Override
		public boolean equals(Object o) {
		  return ((o instanceof GroupEntry) && ((GroupEntry)o).key.equals(key));
		}

		@Override
		public int hashCode()
		{
			return key.hashCode();
		}

		/**
		 * Copies by assignment, so the copy shares the key, position and details objects with the
		 * original; changing the fields of copy.position changes the original's too, while
		 * reassigning copy.position does not.
		 */
		public GroupEntry(GroupEntry other) {
			this.key = other.key;
			this.info = other.info;
			this.sortIndex = other.sortIndex;
			this.eventType = other.eventType;
			this.name = other.name;
			this.description = other.description;
			this.position = other.position;
			this.lastSeen = other.lastSeen;
			this.lastUpdate = other.lastUpdate;
			this.details = other.details;
		}

		public GroupEntry() {
		}
	}

  /**
   * Constructor creates the handler used for posting callbacks
   */
  CommsClient(Context context) {
	  this.context = context;
    // A Handler built without arguments binds to the current thread's looper, so the client must
    // be constructed on a thread that has one, and posted tasks run there.
    this.handler = new Handler();
  }

  protected void postOnHandler(Runnable task) {
	  // Tasks are dropped without notice when handler is null.
	  if(handler != null) {
		  handler.post(task);
	  }
  }

  protected void setState(ClientState state) {
	  // previousState is saved only on the transition into Error; e.g. LoggedIn, then Error, then
	  // Error again leaves previousState as LoggedIn.
	  if(ClientState.Error == state
			  && ClientState.Error != this.state) {
		  previousState = this.state;
	  }
	  this.state = state;
  }

  public Connection.ConnectionState getConnectionState() {
	  // Without a connection the transport counts as Closed, which makes isConnected and isActive
	  // false.
	  if(null != connection) {
		  return connection.getState();
	  }
	  return Connection.ConnectionState.Closed;
  }
  
  protected void setMapStatus(final GpsListener.ConnectionState status) {
    this.status = status;
    // The final status parameter is captured, so each posted task reports the status it was posted
    // with even if status changes again before it runs.
    postOnHandler(new Runnable() {
      @Override
      public void run() {
        if(null != listener) {
         listener.setConnectionState(status);
        }
      }
    });
  }

  public abstract void logout();
  
  public void clearGroupInfos() {
    synchronized (groupInfos) {
      groupInfos.clear();
    }
  }

  public void setListener(GpsListener l) {
    listener = l;
  }
  
  /** Disconnect from server */
  public void disconnect() {	  
	  // The client state is reset before closing, so it reads Uninitialized even if close throws.
	  setState(ClientState.Uninitialized);
	  try {
		  if (null != connection) {
			  connection.close();
			  connection = null;
		  }
	  } catch(Exception e) {
	      e.printStackTrace();
	      Log.d("ExampleComms", "Error : " + e); 
	  }
	
	  // Cleared again so the reference is dropped even when close threw before the assignment
	  // inside the try.
	  connection = null;
  }
  
  /**
   * Connect to server
   * @param host     Host address
   * @param port     Host port
   */
  public boolean connect(String host, int port) {
	  // The old connection is closed first, and the states it reports while closing are dropped
	  // with the other pending callbacks.
	  if (null != connection) {
		  connection.close();
	  }
	  // Passing null to removeCallbacksAndMessages matches every task and message on this handler,
	  // including notifications posted by setMapStatus.
	  handler.removeCallbacksAndMessages(null);
	  // The new connection calls back into this object through the ConnectionListener methods.
	  connection = new TlsConnection(this);
	  connection.connect(host, port);
	  // Returns true in every case; the result does not show whether connecting succeeds.
	  return true;
  }

  /**
   * Get copies of current group info objects
   */
  public ArrayList<GroupInfoMessage> copyGroupInfos() {
    ArrayList<GroupInfoMessage> res = new ArrayList<>(groupInfos.size());
    synchronized (groupInfos) {
      for(GroupInfoMessage m : groupInfos) {
        // Each copy is a new GroupInfoMessage, but it shares its groupKey and name references with
        // the stored one.
        res.add(new GroupInfoMessage(m));
      }
    }
    return res;
  }

  /**
   * Get group entry with matching GUID
   * @param groupGUID GUID identifying group
   * @return Group of wanted group or NULL
   */
  public GroupEntry findGroup(GeoUtils.SegmentCellId groupGUID) {
    // Returns the stored entry itself, not a copy, so changes made by the caller show up in
    // groups.
    synchronized (groups) {
	    Iterator<GroupEntry> it = groups.iterator();
	    while (it.hasNext()) {
	      GroupEntry entry = it.next();
	      if (entry.key.equals(groupGUID)) {
	        return entry;
	      }
	    }
    }
    return null;
  }

  public ArrayList<GroupEntry> copyGroups() {
    ArrayList<GroupEntry> res = new ArrayList<>(groups.size());
    synchronized (groups) {
      for(GroupEntry e : groups) {
        // Copies are taken under the lock, so the returned list does not follow later changes to
        // groups, though each copy still shares key, position and details objects.
        res.add(new GroupEntry(e));
      }
    }
    return res;
  }

  /**
   * Process incoming group info message
   * @param info Incoming group info message
   */
  protected GroupInfoMessage updateGroupInfo(GroupInfoMessage info) {
    Log.d("handleGroupInfo","ID company:" + info.groupKey.row + " group:" + info.groupKey.column + " visible:" + info.visible + " name:" + info.name + " ordinal:" + info.ordinal);
    synchronized (groupInfos) {
      // indexOf matches by groupKey only, so a message for a group already held updates that entry
      // in place.
      int pos = groupInfos.indexOf(info);
      GroupInfoMessage res;
      if(pos > -1) {
        res = groupInfos.get(pos);
        res.groupKey = info.groupKey;
        res.visible = info.visible;
        res.name = info.name;
        res.ordinal = info.ordinal;
      } else {
        // A copy is stored so later changes to the caller's message do not alter the list; e.g.
        // two messages with the same groupKey named A then B leave one entry named B.
        res = new GroupInfoMessage(info);
        groupInfos.add(res);
      }
      // Returns the stored instance, which later updates for the same group will modify.
      return res;
    }
  }

  public abstract void sendEmergency(EmergencyMessage msg);
  public abstract void sendActivityStatus(ClientMode msg);
  public abstract EmergencyMessage buildEmergency(long durationLimitSeconds, int level);
  public abstract EmergencyMessage buildEmergencyFromLocation(String alias, GeoLocation location, EmergencyKind kind);
  public abstract boolean addPosition(String name, double latitude, double longitude, int status, DoubleBuffer history);
  public abstract boolean addResource(String name, double latitude, double longitude, int status, ResourceType resourceType);
  public abstract boolean addPositionBuffer(String name, double latitude, double longitude, int status, DoubleBuffer history);
  public abstract void setGroupVisible(GeoUtils.SegmentCellId guid, boolean state);
  public abstract void removeResource(GeoUtils.PointCellId key);
  public abstract void sendUserInfo(String nickName, short channel);
  
  public abstract void sendLocationFix(LocationFix fix);
  
  public void clearGroups() {
    groups.clear();
  }
  
  public abstract ArrayList<EmergencyMessage> getEmergencies();
  public abstract CacheDatabase.ResourceRecord getResource(GeoUtils.PointCellId guid);
  public abstract ArrayList<CacheDatabase.ResourceRecord> getResources();
  
  public abstract float[] getPositions(long durationMinutes);
  public abstract long getTimeStamp();
  public abstract long getCurrentUserId();
  public abstract CommsClient getCurrentClient();
  
  public ClientState getState() {
	  return state;
  }

  public boolean isError() {
	  return ClientState.Error == state;
  }

  public boolean isConnected() {
	    // True only when the transport reports Connected, whatever the client state is.
	    return Connection.ConnectionState.Connected == getConnectionState();
	  }
	  
  public boolean isActive() {
	    // Any transport state other than Closed or Uninitialised counts as active, including
	    // Connecting, Disconnecting and Error.
	    return (Connection.ConnectionState.Closed != getConnectionState()
	    		 && Connection.ConnectionState.Uninitialised != getConnectionState());
	  }
  
  public boolean isFullyConnected() {
    // Needs both the transport and the client state to be Connected; e.g. a LoggedIn client on a
    // connected transport returns false.
    return isConnected() && getState() == ClientState.Connected;
  }
}
