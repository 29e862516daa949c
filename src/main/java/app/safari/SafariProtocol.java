/*
 * Runs one client session with a group location server as a state machine that moves from Login
 * through LoggedIn and the pairing states to Connected. When the connection reports Connected,
 * onStateChanged calls onConnected, which sends the hello and login messages. After that,
 * onMessage moves the client state forward for each incoming message, and isReady turns the last
 * recorded message into listener connection states and follow-up requests. Group members sit in
 * the inherited groups list, which handleUserInfo, handleUserStatus and handleLocationUpdate
 * update, while GroupDataHandler relays resource cache traffic over the same connection. Most
 * outgoing calls require Connected and otherwise set Error, and emergencies received while
 * connected are queued until clearGroups ends them.
 */
package app.safari;

import android.content.Context;
import android.util.Log;

import com.ralrovex.common.CacheDatabase;
import com.ralrovex.common.CacheDatabase.ResourceRecord;
import com.ralrovex.common.GeoUtils;
import com.ralrovex.common.GeoUtils.ByteKey16;
import com.ralrovex.common.GeoUtils.ByteKey20;
import com.ralrovex.common.GeoUtils.PointCellId;
import com.ralrovex.common.GeoUtils.SegmentCellId;
import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GpsListener;
import com.ralrovex.common.LocationFix;
import com.ralrovex.common.MapObjectCache;
import com.ralrovex.common.SendDbHelper;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SafariProtocol
        extends CommsClient
{
    /**
     * Nickname sent in the join and user-info messages; configure, sendUserInfo and
     * sendPairingRequest each overwrite it.
     */
    String            username           ;
    /**
     * Sent in the join request and as this user's sort index; the GROUPCONFIG handling raises a
     * negative value to 0 before sending it.
     */
    short             channel            ;
    /**
     * Filled only by EMERGENCY messages in the Connected branch of onMessage, and emptied by
     * cancelEmergencies.
     */
    EmergencyQueue    emergencyQueue     = new EmergencyQueue();
    /**
     * Copied into the login message by createAuthRequest; configure replaces it.
     */
    private ByteKey20         clientId           = ByteKey20.empty()    ;
    /**
     * Holds -1 until a successful LOGINSTATUS replaces it with the id from the server; its value
     * is the sender id in emergencies, location updates and user-info messages.
     */
    SegmentCellId          currentUser        = new SegmentCellId(-1);
    /**
     * Written by every sendLocationFix call, including calls made while not connected.
     */
    double            latitude           = 0, longitude = 0;
    /**
     * Set at GROUPCONFIG to expiryTime minus the local clock. For example, an expiry of 1000500
     * read at local time 1000000 gives 500. It is applied to outgoing positions through
     * withGpsTimeOffset and subtracted from incoming ones.
     */
    long              timeOffset         = 0 ;
    GroupDataHandler  groupDataHandler   ;
    /**
     * Taken from GROUPCONFIG, both while pairing and while connected, and handed to the listener's
     * setInterval by isReady.
     */
    int               groupSize          = 0 ;
    /**
     * Taken from a successful LOGINSTATUS and exposed only through getSessionNumber.
     */
    private int               sessionNumber      ;
    /**
     * Both are set at login from r.userId.row and r.userId.column. They stay 0 until then, which
     * also bounds the offline resource query in getResources.
     */
    private short             rangeMin           , rangeMax;
    /**
     * Server text from a successful LOGINSTATUS; it stays empty otherwise.
     */
    public  String            statusMessage      = "";
    /**
     * Set from PAIRINGTYPE. A reply carrying Uninitialized sends the client to Error, and isReady
     * reads the value to choose between create and join.
     */
    PairingType       pairingType        = PairingType.Uninitialized;
    /**
     * Stamped by sendLocationFix on every pass that finds the client connected, reset to 0 by
     * configure, and returned by getTimeStamp.
     */
    long              lastUpdateTime     = 0 ;
    /**
     * The last message given to onMessage or processMessage. isReady calls getType on it, so
     * isReady must run only after a message has been recorded.
     */
    Message2          lastMessage        = null;
    /**
     * Recorded by sendActivityStatus before its state check, so it keeps the last status even when
     * nothing was sent.
     */
    ClientMode   emergencyStatus    = ClientMode.Uninitialised;


    /**
     * Thread-safe list of the active emergencies, keyed by start time.
     */
    public static class EmergencyQueue {

        /**
         * Read and changed under lock in getSnapshot and update.
         */
        private  ArrayList<EmergencyMessage> items = new ArrayList();
        private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        /**
         * Copies the list under the read lock, so callers can iterate the result while update
         * changes the live list.
         */
        public ArrayList<EmergencyMessage> getSnapshot()
        {
            lock.readLock().lock();
            try
            {
                return new ArrayList(items);
            }
            finally
            {
                lock.readLock().unlock();
            }
        }

        /**
         * Matches entries by startTime. A match that arrives with End is removed; any other match
         * has its text, priority, kind and location overwritten in place. For example, with an
         * entry at startTime 100, an End for 100 removes it, an Initiated for 100 updates it, and
         * an End for 200 changes nothing.
         */
        public void update(EmergencyMessage emergency)
        {
            lock.writeLock().lock();
            try
            {
                // Removing inside the for-each is followed directly by the return, so the iterator
                // never advances after the list changes.
                for (EmergencyMessage i : this.items)
                {
                    if (i.startTime != emergency.startTime)
                        continue;
                    if (Priority.End == emergency.priority)
                        this.items.remove(i);
                    else
                    {
                        i.text = emergency.text;
                        i.priority = emergency.priority;
                        i.kind = emergency.kind;
                        i.location = emergency.location;
                    }

                    return;
                }

                // An End whose start time matches no entry is dropped and never added.
                if (Priority.End != emergency.priority)
                    this.items.add(emergency);
            }
            catch (Exception ex)
            {
                // Any exception abandons the update without a report; the finally block still
                // releases the write lock.
                return;
            }
            finally
            {
                lock.writeLock().unlock();
            }

        }

        public void clear()
        {
            // Swaps in a new list rather than emptying the old one, so snapshots already handed
            // out keep their entries.
            items = new ArrayList<>();
        }
    }

    /**
     * Group data cache that sends its requests over this client's connection.
     */
    public class GroupDataHandler
            extends MapObjectCache
    {
        public GroupDataHandler(Context context) {
            super(context);
        }

        /**
         * Sends a loaded block to the server as a GroupDataPartMessage; outside Connected the
         * block is not sent.
         */
        @Override
        protected void onBlockLoaded(long id, short index, byte[] data)
        {
            if(SafariProtocol.this.getState() == ClientState.Connected) {
                MessageCodec.GroupDataPartMessage m = new MessageCodec.GroupDataPartMessage(id, index, data);
                SafariProtocol.this.connection.sendMessage(m);
            }
        }

        /**
         * Returns the result of sendMessage, or false when not Connected, so the cache can tell
         * whether the request went out.
         */
        @Override
        protected boolean requestFetch(long id, short index)
        {
            boolean f = false;
            if(SafariProtocol.this.getState() == ClientState.Connected)
            {
                MessageCodec.GetGroupDataPartMessage m = new MessageCodec.GetGroupDataPartMessage(id, index);
                f = SafariProtocol.this.connection.sendMessage(m);
            }
            return f;
        }

        /**
         * Asks the server for a resource the cache lacks. Unlike the other callbacks here, it also
         * sends while the client is in PairingWaitingEnd.
         */
        @Override
        protected void onMissing(ResourceType x, PointCellId key)
        {

            if(SafariProtocol.this.getState() == ClientState.Connected ||
                    SafariProtocol.this.getState() == ClientState.PairingWaitingEnd)
            {
                MessageCodec.GetGroupResourceMessage r = new MessageCodec.GetGroupResourceMessage(key, x, 0);
                SafariProtocol.this.connection.sendMessage(r);
            }
        }

        /**
         * Announces a newly stored resource with LoadOption.Create. The key is built from res.id,
         * and currentUser, the location and the size fields of the stored record go along with it.
         */
        @Override
        protected void onBlockStored(SendDbHelper.GroupResource res)
        {


            if(SafariProtocol.this.getState() == ClientState.Connected)
            {
                MessageCodec.GroupResourceMessage m = new MessageCodec.GroupResourceMessage(
                        new PointCellId(res.id),
                        currentUser,
                        res.name,
                        LoadOption.Create,
                        res.id, res.color, 0 ,new GeoLocation(res.lat, res.lon),
                        res.dataSize, res.type, res.partsCount);
                SafariProtocol.this.connection.sendMessage(m);
            }


        }

        @Override
        protected void notifyEntry(final ResourceType resourceType, final PointCellId id,  final LoadOption action)
        {
            // The listener is read inside the posted runnable, so the listener present when it
            // runs is the one called, and a null listener skips the call.
            SafariProtocol.this.postOnHandler(new Runnable() {
                @Override
                public void run() {

                    GpsListener l = SafariProtocol.this.listener;
                    if(l != null)
                        l.connect(resourceType, id, action);
                }});

        }
    }

    /**
     * Updates the position of a known group member, or requests the member's info.
     */
    private void handleLocationUpdate(LocationUpdateMessage au)
    {
        // A known member gets its position, details and lastSeen updated. For an unknown member,
        // this position is dropped and a UserStatus request is sent instead.
        GroupEntry gi = this.findGroup(au.fix);
        if(gi != null)
        {
            // Turns the server time back to local time. With timeOffset 500, a lastSeen from a
            // timestamp of 2000500 becomes 2000000.
            gi.position = au.position.withGpsTimeOffset(
                    -timeOffset);
            gi.details = GeoUtils.toFinnishCoords(gi.position.getSafeLatitude(), gi.position.getLongitude());
            gi.lastSeen = au.timestamp - timeOffset;
        }
        else
            this.sendUserRequest(au.fix, false);
    }

    /**
     * Ends all queued emergencies and reports them to the listener.
     */
    private void cancelEmergencies()
    {
        // Without a listener nothing happens, and the queue is not even cleared.
        if (this.listener != null)
        {
            // The copy is taken before clear so every entry can still be reported; each reported
            // object is given End priority before the listener sees it.
            ArrayList<EmergencyMessage> emergencies = new ArrayList<EmergencyMessage>(this.emergencyQueue.getSnapshot());
            this.emergencyQueue.clear();
            for (EmergencyMessage e : emergencies)
            {
                e.priority = Priority.End;
                this.listener.onEmergencyMessage(e);
            }
        }
    }

    /**
     * isUser true asks for UserInfo and false asks for UserStatus, keyed by userId.value. Five
     * states are allowed; any other sets Error and returns false. Callers in this class ignore the
     * result.
     */
    private boolean sendUserRequest(SegmentCellId userId, boolean isUser)
    {
        if(this.getState() == ClientState.Connected ||
                this.getState() == ClientState.PairingWaitingEnd ||
                this.getState() == ClientState.PairingWaitingGroupConfig ||
                this.getState() == ClientState.LoggedIn ||
                this.getState() == ClientState.PairingWaitingType)
        {
            MessageCodec.GetGroupResourceMessage r = new MessageCodec.GetGroupResourceMessage(new PointCellId(userId.value),
                    (isUser ? ResourceType.UserInfo : ResourceType.UserStatus), 0);
            this.connection.sendMessage(r);
            return true;
        }
        else
        {
            this.setState(ClientState.Error);
            return false;
        }
    }

    public SafariProtocol(Context context, ByteKey20 clientId, String username, short channel)
    {
        super(context);
        // The handler is built before configure, so the GroupDataHandler callbacks can already
        // reach this client's connection through the outer instance.
        this.groupDataHandler = new GroupDataHandler(context);

        this.configure(clientId, username, channel);
    }

    /**
     * Logs out and closes the connection. Without a connection, or before initialisation, it only
     * tells the listener that the client is logged out.
     */
    @Override
    public void logout() {

        Log.d("SafariProtocol", "LOGOUT from service!");
        // In Login, only the close and clearGroups run; no LogoutMessage is sent. In later states
        // the state becomes LoggedOut before the LogoutMessage goes out.
        if(getState() != ClientState.Uninitialized && this.connection != null)
        {
            if(  getState() != ClientState.LoggedOut &&
                    getState() != ClientState.Uninitialized &&
                    getState() != ClientState.Login)
            {

                this.setState(ClientState.LoggedOut);

                try {

                    this.connection.sendMessage(new MessageCodec.LogoutMessage());

                } catch (Exception e) {
                    // A send failure is only printed, so the close and clearGroups below still
                    // run.
                    e.printStackTrace();
                }
            }

            // Runs in every initialised state that has a connection, including LoggedOut, so
            // clearGroups also ends any queued emergencies.
            this.connection.close();
            this.clearGroups();
        }
        else if (listener != null) listener.setConnectionState(GpsListener.ConnectionState.LoggedOut);



    }

    @Override
    public void sendEmergency(EmergencyMessage e)
    {
        Log.d("SafariProtocol", "retrySendEmergency:" + e.startTime
                + " instate:" + getState() + " conn:" + getConnectionState());
        // Outside Connected the message is only logged and not sent, and the state is not set to
        // Error.
        if (this.getState() == ClientState.Connected) {
                // one raised before the login carries the user id it has now
                e.senderId = this.currentUser.value;
                this.connection.sendMessage(e);
        }
    }

    @Override
    public void sendActivityStatus(ClientMode status)
    {
        // The status is stored first, so it is kept even when the state check below stops the
        // send.
        emergencyStatus = status;
        if(this.getState() != ClientState.Connected) return;

        MessageCodec.ActivityStatusMessage m = new MessageCodec.ActivityStatusMessage(status);
        this.connection.sendMessage(m);
    }

    @Override
    public EmergencyMessage buildEmergency(long startTime, int randomness)
    {
        // Builds an End emergency for startTime with empty text and a default location. Through
        // sendEmergency it is also sent at once when Connected.
        return sendEmergency(startTime,
                "",
                new GeoLocation(),
                Priority.End,
                EmergencyKind.Uninitialised,
                randomness);
    }


    /**
     * Adds position data
     * @param name, identifier of resource
     * @return false if the buffer is too large
     **/
    @Override
    public boolean addPosition(String name, double latitude, double longitude, int expire, DoubleBuffer data)
    {
        // The limit applies to capacity, not to the remaining elements: 160*24 allows 3840
        // doubles. A buffer that is too large returns false without changing the state.
        if(data.capacity() > 160*24)
            return false;

        if(this.getState() == ClientState.Connected)
        {
            // Stored as a GroupArea resource; the handler's onBlockStored then announces it to the
            // server.
            this.groupDataHandler.storeBuffer(ResourceType.GroupArea,
                    new GeoLocation(latitude, longitude),
                    name,
                    expire,
                    data);

            return true;
        }
        else
        {
            this.setState(ClientState.Error);
            return false;
        }
    }

    @Override
    public boolean addResource(String name, double latitude, double longitude, int expire, ResourceType resourceType)
    {
        if(this.getState() == ClientState.Connected)
        {
            // Stores an empty list under the given type, so only the name, location and expiry of
            // the resource are recorded.
            this.groupDataHandler.storeList(resourceType,
                    new GeoLocation(latitude, longitude),
                    name,
                    expire,
                    new ArrayList<>(0));

            return true;
        }
        else
        {
            this.setState(ClientState.Error);
            return false;
        }

    }

    /**
     * Adds route line data
     * @param name, identifier of resource
     * @return false if the buffer is too large
     **/
    @Override
    public boolean addPositionBuffer(String name, double latitude, double longitude, int expire, DoubleBuffer data)
    {
        // Uses the same 3840-double capacity limit as addPosition.
        if(data.capacity() > 160*24)
            return false;

        if(this.getState() == ClientState.Connected)
        {
            // Stored as a GroupRoute, which differs from addPosition only in this type.
            this.groupDataHandler.storeBuffer(ResourceType.GroupRoute,
                    new GeoLocation(latitude, longitude),
                    name,
                    expire,
                    data);

            return true;
        }
        else
        {
            this.setState(ClientState.Error);
            return false;
        }
    }


    @Override
    public void setGroupVisible(final SegmentCellId resourceKey, boolean visible)
    {
        if(getState() != ClientState.Connected)
        {
            this.setState(ClientState.Error);
            return;
        }

        // The name is sent empty; only the key and the visibility flag carry information.
        GroupInfoMessage m = new MessageCodec.GroupInfoMessage();
        m.groupKey = resourceKey;
        m.visible = visible;
        m.name = "";
        connection.sendMessage(m);
    }

    @Override
    public void removeResource(final PointCellId key)
    {
        if(getState() != ClientState.Connected)
        {
            this.setState(ClientState.Error);
            return;
        }

        // Sends a removal built from the key alone with LoadOption.Remove.
        MessageCodec.GroupResourceMessage m = new MessageCodec.GroupResourceMessage(key, LoadOption.Remove);
        connection.sendMessage(m);
    }

    @Override
    public void sendUserInfo(String nickName, final short channel)
    {
        if(this.getState() != ClientState.Connected)
        {
            this.setState(ClientState.Error);
            return;
        }

        // Stored so that later pairing messages reuse this nickname and channel.
        this.username = nickName;
        this.channel = channel;
        if(channel < 0 ) this.channel = 0;

        MessageCodec.UserInfoMessage msg = new MessageCodec.UserInfoMessage();
        msg.status.userId  = currentUser.value;
        // Sent as an Online event with flag 0; description and name go out empty.
        msg.status.eventType = GroupEventType.Online;
        msg.status.sortIndex = channel;
        msg.status.flag = 0;

        msg.username = nickName;
        msg.description = "";
        msg.name = "";
        connection.sendMessage(msg);
    }

    @Override
    public void sendLocationFix(LocationFix location)
    {
        // The coordinates are recorded before the connection check, so they are updated even while
        // offline.
        latitude = location.source.getLatitude();
        longitude = location.source.getLongitude();
        if(!this.isConnected())
            return;

        // Each pass that gets past isConnected calls start3 here and stop at the end, whatever the
        // state.
        this.connection.start3();

        // lastUpdateTime is stamped before the state check, so it moves even during pairing, when
        // no location is sent.
        this.lastUpdateTime = System.currentTimeMillis();
        if(getState() == ClientState.PairingWaitingEnd ||
                getState() == ClientState.PairingWaitingGroupConfig ||
                getState() == ClientState.LoggedIn ||
                getState() == ClientState.PairingWaitingType )
        {

        }
        else if (getState() == ClientState.Connected)
        {
            // For a fix that is not fresh, the bearing starts at -1 and is replaced by the compass
            // heading when a listener exists. Any value still negative becomes -600: no listener
            // gives -1 and then -600, a compass value of -5 also gives -600, and 90 stays 90.
            if (!location.isFresh())
            {
                location.setBearing(-1);
                if (this.listener != null)
                    location.setBearing((float)this.listener.getCompassHeading());
                if (location.getBearing() < 0)
                    location.setBearing(-600);
            }

            // sendLocation applies timeOffset and repeats the Connected check.
            sendLocation(new GeoLocation(location.source.getLatitude(),
                    location.source.getLongitude(),
                    location.getBearing(),
                    location.getTime(), location.speed,
                    (int)location.source.getAccuracy(),
                    location.source.getTimestamp()));
        }
        this.connection.stop();
    }

    public MessageCodec.ClientHelloMessage createClientHello()
    {
        // Creating the hello also sets the state to Login.
        this.setState(ClientState.Login);
        MessageCodec.ClientHelloMessage msg = new MessageCodec.ClientHelloMessage();
        msg.protocolVersion = 22;
        msg.platform = Platform.EasyTracker;
        return msg;
    }

    public MessageCodec.LoginMessage createAuthRequest()
    {
        // credentials come from clientId, and details is built from a fixed hex string.
        MessageCodec.LoginMessage msg = new MessageCodec.LoginMessage();
        msg.credentials = clientId;
        msg.details = ByteKey16.fromHex("YOUR_APP_KEY_HEX");
        return msg;
    }

    public GroupEntry handleUserInfo(UserData msg)
    {

        // Settings go to the handler first, even when the entry is removed below.
        this.groupDataHandler.setSettings(msg);
        GroupEntry gi = new GroupEntry();
        gi.key = new SegmentCellId(msg.status.userId);
        gi.info = msg.username;
        gi.sortIndex = msg.status.sortIndex;
        gi.eventType = msg.status.eventType;
        gi.name = msg.name;
        gi.description = msg.description;
        gi.lastUpdate = msg.status.lastUpdate;


        // indexOf finds a stored member through GroupEntry.equals with this fresh entry. Locking
        // on groups keeps lookup and change as one step.
        synchronized(this.groups)
        {
            int i = this.groups.indexOf(gi);
            if(i > -1)
            {
                GroupEntry s = this.groups.get(i);
                // A known member reported as Removed is dropped, and the fresh entry is returned.
                // Any other report copies its fields into the stored entry, which is then
                // returned.
                if(gi.eventType == GroupEventType.Removed)
                {
                    this.groups.remove(i);
                }
                else
                {
                    s.info = gi.info;
                    s.description = gi.description;
                    s.name = gi.name;
                    s.sortIndex = gi.sortIndex;
                    s.eventType = gi.eventType;
                    s.lastUpdate = gi.lastUpdate;
                    gi = s;
                }
            }
            else
            {
                // An unknown member reported as Removed is neither stored nor requested, but the
                // fresh entry is still returned.
                if(gi.eventType != GroupEventType.Removed)
                    this.groups.add(gi);
            }

        }
        return gi;
    }

    /**
     * Returns the stored entry only when a known member is updated. Every other case returns null,
     * including the case where a new entry is built from the cache.
     */
    public GroupEntry handleUserStatus(UserStatus us)
    {
        GroupEntry gi = new GroupEntry();
        gi.key = new SegmentCellId(us.userId);
        gi.sortIndex = us.sortIndex;
        gi.eventType = us.eventType;
        synchronized (this.groups)
        {
            int i = this.groups.indexOf(gi);
            if(i > -1)
            {
                GroupEntry s = this.groups.get(i);
                if(gi.eventType == GroupEventType.Removed)
                {
                    this.groups.remove(i);
                    return null;
                } else {
                    s.sortIndex = gi.sortIndex;
                    s.eventType = gi.eventType;
                    // Newer status than the stored details triggers a UserInfo request. For
                    // example, a stored lastUpdate of 10 with a status of 12 sends one, and 12
                    // with 12 does not.
                    if (s.lastUpdate < us.lastUpdate)
                        this.sendUserRequest(gi.key, true);

                    return s;
                }
            }
            else
            {
                if(gi.eventType != GroupEventType.Removed)
                {
                    // Use the cached record unless it is older than the status
                    CacheDatabase.UserRecord USR = this.groupDataHandler.queryInfo(gi.key);
                    // A cache record at least as new as the status is used. With a cache
                    // updateTime of 15 and a status of 12 the member is added from the cache; with
                    // 10 a UserInfo request goes out and the member is added only when
                    // handleUserInfo sees the reply.
                    if(USR == null || (USR.updateTime < us.lastUpdate))
                        this.sendUserRequest(gi.key, true);
                    else
                    {
                        // The cached nickName, telnum and fullName fill info, name and
                        // description.
                        gi.info = USR.nickName;
                        gi.name = USR.telnum;
                        gi.description = USR.fullName;
                        gi.lastUpdate = us.lastUpdate;
                        this.groups.add(gi);
                    }


                }
            }

        }
        return null;
    }

    /**
     * Resets identity and the timestamp without touching the client state or the connection.
     */
    public void configure(ByteKey20 clientId, String username, final short channel)
    {
        this.clientId = clientId;
        this.username = username;
        this.channel = channel;
        // Resetting this makes getTimeStamp return 0 until the next connected sendLocationFix.
        this.lastUpdateTime = 0;
    }

    /**
     * Moves the client state forward like onMessage, but without the store calls, LOGOUT or
     * GROUPINFO handling. In Connected, every message sets Error here. It always returns true.
     */
    public boolean processMessage(Message2 msg)
    {
        this.lastMessage = msg;

        switch(getState())
        {
            case Uninitialized:
                break;
            case Error:
                break;
            // Any reply other than a successful LOGINSTATUS, including ERROR or an unexpected
            // type, sets LoginFailed.
            case Login:
                if(msg.getType() ==  MessageType.LOGINSTATUS)
                {
                    LoginStatusMessage r = (LoginStatusMessage)msg;
                    if(ErrorCode.Success == r.status)
                    {
                        this.sessionNumber = r.sessionNumber;
                        // The login id's row and column become the resource range used by
                        // getResources and setGrid.
                        this.rangeMin = r.userId.row;
                        this.rangeMax = r.userId.column;
                        this.currentUser = r.userId;
                        this.statusMessage = r.message;
                        this.setState(ClientState.LoggedIn);
                    }
                    else
                        this.setState(ClientState.LoginFailed);
                }
                else if(msg.getType() == MessageType.ERROR)
                {
                    ErrorMessage e = (ErrorMessage)msg;
                    this.setState(ClientState.LoginFailed);
                }
                else
                    this.setState(ClientState.LoginFailed);
                break;
            // No message changes the state here.
            case LoggedIn:
                if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage ps = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.ERROR)
                {

                }
                else
                {
                    if(msg.getType() == MessageType.OK)
                    {

                    }
                    else
                    {
                        msg.getType();
                        MessageType t3 = MessageType.ERROR;
                    }
                }
                break;
            case PairingWaitingType:

                // PAIRINGTYPE moves the client to PairingWaitingGroupConfig, which then drops to
                // Error if the type is Uninitialized. ERROR means JoinFailed, and any type not
                // handled sets Error.
                if(msg.getType() == MessageType.PAIRINGTYPE)
                {
                    PairingTypeMessage m = (PairingTypeMessage)msg;
                    this.setState(ClientState.PairingWaitingGroupConfig);
                    this.pairingType = m.pairingType;
                    if(PairingType.Uninitialized == this.pairingType) this.setState(ClientState.Error);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType() == MessageType.ERROR)
                {
                    this.setState(ClientState.JoinFailed);
                }
                else
                    this.setState(ClientState.Error);
                break;
            case PairingWaitingGroupConfig:
                if(msg.getType() == MessageType.GROUPCONFIG)
                {
                    GroupConfigMessage xm = (GroupConfigMessage)msg;
                    this.setState(ClientState.PairingWaitingEnd);
                    // The offset is measured against the local clock when GROUPCONFIG arrives.
                    this.timeOffset = xm.expiryTime - System.currentTimeMillis();
                    this.groupSize = xm.groupSize;

                    // Raises the field to 0 before it becomes the sort index of the Added
                    // announcement.
                    if(channel < 0 ) channel = 0;


                    MessageCodec.UserInfoMessage um = new MessageCodec.UserInfoMessage();
                    um.description = "";
                    um.status.userId  = currentUser.value;
                    um.username = this.username;
                    um.status.sortIndex = channel;
                    um.status.eventType = GroupEventType.Added;
                    this.connection.sendMessage(um);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else
                    this.setState(ClientState.Error);

                break;
            case PairingWaitingEnd:
                // PAIRINGEND is the only way from pairing to Connected.
                if(msg.getType() == MessageType.PAIRINGEND)
                {
                    this.setState(ClientState.Connected);
                }
                else if(msg.getType() == MessageType.USERSTATUSUPDATE)
                {
                    UserStatus us = (UserStatus)msg;
                    this.handleUserStatus(us);
                }
                else if(msg.getType() == MessageType.USERINFO)
                {
                    this.handleUserInfo((UserData)msg);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.GROUPRESOURCEHEADER)
                {
                    GroupResourceHeaderMessage ru = (GroupResourceHeaderMessage)msg;
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else
                    this.setState(ClientState.Error);

                break;
            case Connected:
                // Unlike onMessage, any message in Connected moves the client to Error.
                this.setState(ClientState.Error);
                break;
        }

        return true;

    }

    @Override
    public void onStateChanged(Connection.ConnectionState state)
    {
        // Closed and unknown states also clear the handler caches; Error keeps them. Connecting is
        // already reported as Online.
        switch(state)
        {
            case Closed:
                this.setMapStatus(GpsListener.ConnectionState.LoggedOut);
                this.groupDataHandler.clearAll();
                break;
            case Error:
                this.setMapStatus(GpsListener.ConnectionState.ConnectionError);
                break;
            case Connecting:
            case Connected:
                this.setMapStatus(GpsListener.ConnectionState.Online);
                break;

            default:
                this.setMapStatus(GpsListener.ConnectionState.Offline);
                this.groupDataHandler.clearAll();
                break;
        }
        // Only a real Connected with a connection starts the hello and login sequence.
        if(state == Connection.ConnectionState.Connected && this.connection != null)
        {
            this.onConnected();
        }
    }




    @Override
    public boolean isReady()
    {
        // Returns false when login or join failed, after a logout or in an error state, and true
        // otherwise; its other effects are listener updates and follow-up requests.
        if(this.isError()) return false;

        MessageType type = this.getLastMessage().getType();

        switch(type)
        {
            case ERROR:
                // The cast below relies on the message type already being ERROR. A
                // protocol-version code gets its own listener state.
                if(this.getState() == ClientState.LoginFailed)
                {
                    ErrorMessage e = (ErrorMessage)this.lastMessage;
                    if(ErrorCode.WrongProtocolVersion.getCode() == e.errorCode)
                        this.setMapStatus(GpsListener.ConnectionState.LogInFailedProtocolVersion);
                    else
                        this.setMapStatus(GpsListener.ConnectionState.LogInFailed);
                    return false;
                }
                else if(this.getState() == ClientState.JoinFailed)
                {
                    this.setMapStatus(GpsListener.ConnectionState.LogInFailed);
                    this.clearGroups();
                    return false;
                }
                else
                    this.groupDataHandler.clearAll();
                break;
            case LOGOUT:
                this.setMapStatus(GpsListener.ConnectionState.LoggedOut);
                // Logout from the server closes the connection and clears groups, which ends
                // queued emergencies.
                this.connection.close();
                this.clearGroups();
                return false;
            case LOGINSTATUS:
                if(this.getState() == ClientState.LoginFailed)
                {
                    this.setMapStatus(GpsListener.ConnectionState.LogInFailed);
                    // A failed login reply also disconnects.
                    this.disconnect();
                    return false;
                }
                else if(this.getState() == ClientState.LoggedIn)
                {
                    // sendPairingRequest requires LoggedIn, so it must run before anything else
                    // moves the state.
                    this.setMapStatus(GpsListener.ConnectionState.LoggedIn);
                    // A pairing request is sent only when currentUser.value > 0. The grid is set from
                    // the login range either way.
                    if(currentUser.value > 0)
                        this.sendPairingRequest(currentUser,this.username, this.channel);
                    // setGrid always receives the login range, whether or not a pairing request
                    // was sent.
                    this.groupDataHandler.setGrid(this.rangeMin, this.rangeMax);
                }
                break;
            case EMERGENCY:
                final EmergencyMessage e = (EmergencyMessage)this.lastMessage;
                // The listener is read inside the runnable, so a null listener at run time skips
                // the call.
                this.postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        GpsListener l = SafariProtocol.this.listener;
                        if(l != null)
                            l.onEmergencyMessage(e);
                }});

                break;
            case PAIRINGEND:
                this.setMapStatus(GpsListener.ConnectionState.PairingEnded);
                this.postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Downloads start only after the pairing has ended, on the handler thread.
                        SafariProtocol.this.groupDataHandler.requestNextDownload();
                    }});
                break;
            case PAIRINGTYPE:
                this.setMapStatus(this.getPairingType() == PairingType.Create ? GpsListener.ConnectionState.PairingStartedCreate : GpsListener.ConnectionState.PairingStartedJoin);
                break;
            case PAIRINGUPDATE:
                // PAIRINGUPDATE reaches the listener only while Connected.
                if(this.getState() == ClientState.Connected)
                {
                    this.postOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            GpsListener l = SafariProtocol.this.listener;
                            if(l != null)
                                l.onPairingUpdate();
                        }});
                }
                break;

            case GROUPCONFIG:
                this.postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        GpsListener l = SafariProtocol.this.listener;
                        if(l != null)
                            l.setInterval(SafariProtocol.this.groupSize);
                    }});
                break;
            default:
                break;
        }

        return true;
    }

    public EmergencyMessage sendEmergency( long startTime,
                                           String target,
                                           GeoLocation location,
                                           Priority priority,
                                           EmergencyKind kind,
                                           int randomness)
    {
        Log.d("SafariProtocol", "sendEmergency:"+priority + " in state:" + getState() + " conn:" + getConnectionState());
        // The sender is currentUser.value at creation, which is -1 before login.
        EmergencyMessage em = new MessageCodec.EmergencyMessage(startTime, this.currentUser.value,
                kind,
                priority,
                target,
                location, randomness);
        // The message is returned whether or not it was sent; it is sent only while Connected.
        if(this.getState() == ClientState.Connected)
                this.connection.sendMessage(em);
        return em;
    }

    @Override
    public boolean onMessage(Message2 msg)
    {
        // Recording the message first lets isReady act on it afterwards, even when no branch below
        // handles it.
        lastMessage = msg;

        switch (getState())
        {
            case Uninitialized:
                break;
            case Error:
                break;
            case Login:
                if(msg.getType() == MessageType.LOGINSTATUS)
                {
                    LoginStatusMessage r = (LoginStatusMessage)msg;
                    if(ErrorCode.Success == r.status)
                    {
                        this.sessionNumber = r.sessionNumber;
                        this.rangeMin = r.userId.row;
                        this.rangeMax = r.userId.column;
                        this.currentUser = r.userId;
                        this.statusMessage = r.message;
                        this.setState(ClientState.LoggedIn);
                        // The store is closed once login succeeds.
                        this.groupDataHandler.closeStore();

                    }
                    else
                        this.setState(ClientState.LoginFailed);
                } else if(msg.getType() == MessageType.ERROR)
                {
                    ErrorMessage e = (ErrorMessage)msg;
                    this.setState(ClientState.LoginFailed);
                } else {
                    this.setState(ClientState.LoginFailed);
                }
                break;
            case LoggedIn:
                if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage ps = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType() == MessageType.ERROR)
                {

                }
                else if(msg.getType()== MessageType.LOGOUT)
                {
                    // In LoggedIn only LOGOUT changes the state; every other type is ignored.
                    this.setState(ClientState.LoggedOut);
                }
                break;
            case PairingWaitingType:

                if(msg.getType() == MessageType.PAIRINGTYPE)
                {
                    PairingTypeMessage m = (PairingTypeMessage)msg;
                    this.setState(ClientState.PairingWaitingGroupConfig);
                    this.pairingType = m.pairingType;
                    if(PairingType.Uninitialized == this.pairingType) this.setState(ClientState.Error);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType() == MessageType.ERROR)
                {
                    // ERROR during pairing means JoinFailed, which isReady reports as a failed
                    // login.
                    this.setState(ClientState.JoinFailed);
                }
                else if(msg.getType()== MessageType.LOGOUT)
                {
                    this.setState(ClientState.LoggedOut);
                }
                else
                    this.setState(ClientState.Error);
                break;
            case PairingWaitingGroupConfig:
                if(msg.getType() == MessageType.GROUPCONFIG)
                {
                    GroupConfigMessage xm = (GroupConfigMessage)msg;
                    this.setState(ClientState.PairingWaitingEnd);
                    // With an expiryTime of 5000 received at local time 4000, timeOffset is 1000;
                    // outgoing positions are shifted by it and incoming lastSeen values lose it.
                    this.timeOffset = xm.expiryTime - System.currentTimeMillis();
                    this.groupSize = xm.groupSize;
                    if(this.channel < 0 ) this.channel = 0;


                    MessageCodec.UserInfoMessage um = new MessageCodec.UserInfoMessage();
                    um.description = "";
                    um.status.userId  = this.currentUser.value;
                    um.username = this.username;
                    // The sort index comes from the field, which was raised to 0 above.
                    um.status.sortIndex = this.channel;
                    um.status.eventType = GroupEventType.Added;
                    this.connection.sendMessage(um);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType()== MessageType.LOGOUT)
                {
                    this.setState(ClientState.LoggedOut);
                }
                else
                    this.setState(ClientState.Error);

                break;
            case PairingWaitingEnd:
                if(msg.getType() == MessageType.PAIRINGEND)
                {
                    // The state becomes Connected before flushStore, so handler callbacks that
                    // check for Connected can already send.
                    this.setState(ClientState.Connected);
                    this.groupDataHandler.flushStore();
                }
                else if(msg.getType() == MessageType.USERSTATUSUPDATE)
                {
                    UserStatus us = (UserStatus)msg;
                    this.handleUserStatus(us);
                }
                else if(msg.getType() == MessageType.USERINFO)
                {
                    this.handleUserInfo((UserData)msg);
                }
                else if(msg.getType() == MessageType.GROUPINFO)
                {
                    // Group info may arrive before pairing ends, and in Connected as well.
                    this.updateGroupInfo((GroupInfoMessage)msg);
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {
                    PairingUpdateMessage p = (PairingUpdateMessage)msg;
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.GROUPRESOURCEHEADER)
                {
                    GroupResourceHeaderMessage ru = (GroupResourceHeaderMessage)msg;
                    // Resource headers are passed to the handler during the pairing phase too.
                    this.groupDataHandler.onDataEvent(ru);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType()== MessageType.LOGOUT)
                {
                    this.setState(ClientState.LoggedOut);
                }
                else
                    this.setState(ClientState.Error);

                break;
            case Connected:
                // Connected routes each known type to its handler. LOGOUT sets LoggedOut, and any
                // type not listed sets Error.
                if(msg.getType() == MessageType.LOCATIONUPDATE)
                {
                    LocationUpdateMessage au = (LocationUpdateMessage)msg;
                    this.handleLocationUpdate(au);
                }
                else if(msg.getType() == MessageType.LOCATIONUPDATEHISTORY)
                {
                }
                else if(msg.getType() == MessageType.USERSTATUSUPDATE)
                {
                    UserStatus us = (UserStatus)msg;
                    this.handleUserStatus(us);
                }
                else if(msg.getType() == MessageType.USERINFO)
                {

                    this.handleUserInfo((UserData)msg);
                }
                else if(msg.getType() == MessageType.GROUPDESTROYED)
                {
                }
                else if(msg.getType() == MessageType.EMERGENCY)
                {
                    EmergencyMessage z = (EmergencyMessage)msg;
                    // Emergencies are kept, changed or ended by startTime.
                    this.emergencyQueue.update(z);
                }
                else if(msg.getType() == MessageType.GROUPCONFIG)
                {
                    GroupConfigMessage gm = (GroupConfigMessage)msg;
                    // Only the group size is taken here; timeOffset is not recomputed after
                    // pairing.
                    this.groupSize = gm.groupSize;
                }
                else if(msg.getType() == MessageType.PAIRINGUPDATE)
                {

                }
                else if(msg.getType() == MessageType.PAIRINGEND)
                {

                }
                else if(msg.getType() == MessageType.GROUPINFO)
                {
                    this.updateGroupInfo((GroupInfoMessage)msg);
                }
                else if(msg.getType() == MessageType.OK)
                {

                }
                else if(msg.getType() == MessageType.GROUPRESOURCE)
                {
                    GroupResourceMessage ru = (GroupResourceMessage)msg;
                    // GROUPRESOURCE updates the cache, and GETGROUPRESOURCE below is treated as a
                    // removal.
                    this.groupDataHandler.onUpdate(ru);
                }
                else if(msg.getType() == MessageType.GETGROUPRESOURCE)
                {
                    GetGroupResourceMessage grm = (GetGroupResourceMessage)msg;
                    this.groupDataHandler.onRemoved(grm);
                }
                else if(msg.getType() ==  MessageType.GETGROUPDATAPART)
                {
                    GetGroupDataPartMessage grm = (GetGroupDataPartMessage)msg;
                    // A request for a data part is passed to onFileUpdated, and a data part itself
                    // is passed to addEntry below.
                    this.groupDataHandler.onFileUpdated(grm);
                }
                else if(msg.getType() == MessageType.GROUPDATAPART)
                {
                    GroupDataPartMessage ru = (GroupDataPartMessage)msg;
                    this.groupDataHandler.addEntry(ru);
                }
                else if(msg.getType() == MessageType.GROUPRESOURCEHEADER)
                {
                    GroupResourceHeaderMessage ru = (GroupResourceHeaderMessage)msg;
                    this.groupDataHandler.onDataEvent(ru);
                }
                else if(msg.getType()==MessageType.LOGOUT)
                    this.setState(ClientState.LoggedOut);
                else
                    this.setState(ClientState.Error);

                break;
        }

        return true;
    }

    /**
     * @param groupKey the user / group id
     * @param nickName identifier of user
     */
    public void sendPairingRequest( SegmentCellId groupKey,String nickName,  short channel)
    {
        {
            // The fields are overwritten before the state check, so even a call rejected with
            // Error replaces currentUser, username and channel.
            this.currentUser = groupKey;
            this.username = nickName;
            this.channel = channel;
            if(this.getState() != ClientState.LoggedIn)
            {
                this.setState(ClientState.Error);
                return;
            }

            // The state moves to PairingWaitingType before the join is sent, so a PAIRINGTYPE
            // reply finds the client waiting for it.
            this.setState(ClientState.PairingWaitingType);
            JoinGroupMessage jgm = new MessageCodec.JoinGroupMessage();
            jgm.channel = this.channel;
            jgm.userId = groupKey.value;
            jgm.nickName = nickName;

            this.connection.sendMessage(jgm);
        }
    }

    /**
     * Sends the location of the current user.
     */
    public void sendLocation(GeoLocation info)
    {
        // Outside Connected, Error is set and nothing is sent.
        if(getState() != ClientState.Connected)
        {
            this.setState(ClientState.Error);
            return;
        }
        LocationUpdateMessage lum = new MessageCodec.LocationUpdateMessage();
        lum.fix = this.currentUser;
        // The position carries the group time offset, which handleLocationUpdate takes off again
        // on the receiving side.
        lum.position = info.withGpsTimeOffset(this.timeOffset);
        this.connection.sendMessage(lum);
    }

    public void onConnected()
    {
        // Login is set here and again inside createClientHello. A null connection skips both sends
        // but keeps the Login state.
        this.setState(ClientState.Login);
        MessageCodec.ClientHelloMessage msg = null;
        if(this.connection != null)
        {
            msg = this.createClientHello();
            this.connection.sendMessage(msg);
        }


        MessageCodec.LoginMessage msg2 = null;
        if(this.connection != null)
        {
            msg2 = this.createAuthRequest();
            this.connection.sendMessage(msg2);
        }
    }

    @Override
    public void clearGroups()
    {
        // Clearing also ends every queued emergency and reports each one to the listener.
        super.clearGroups();
        super.clearGroupInfos();
        this.cancelEmergencies();
    }

    @Override
    public ArrayList<ResourceRecord> getResources()
    {
        // When connected the handler's entries are copied; when offline the cache database is read
        // for the login range, which is 0 to 0 before any login.
        if(this.isConnected())
        {
            ArrayList<ResourceRecord> res = new ArrayList<>(this.groupDataHandler.getEntries());
            return res;
        }
        else
        {
            CacheDatabase cdb = CacheDatabase.getInstance(this.context);
            return cdb.getCompleteResources(this.rangeMin, this.rangeMax);
        }
    }

    @Override
    public void setListener(GpsListener listener)
    {
        super.setListener(listener);
    }

    @Override
    public EmergencyMessage buildEmergencyFromLocation(String comment, GeoLocation bestLocation,
                                       EmergencyKind mode)
    {
        // Start time 0 and randomness 0 are used, and the message is sent at once when Connected.
        return sendEmergency( 0,
                comment,
                bestLocation,
                Priority.Initiated,
                mode,
                0);
    }

    public short getRangeMin() {
        return rangeMin;
    }

    public short getRangeMax() {
        return rangeMax;
    }

    public Message2 getLastMessage() {
        return lastMessage;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public PairingType getPairingType() {
        return pairingType;
    }

    @Override
    public ArrayList<EmergencyMessage> getEmergencies()
    {
        // A copy, so callers may keep it while the queue changes.
        return this.emergencyQueue.getSnapshot();
    }

    @Override
    public ResourceRecord getResource(PointCellId key) {
        return this.groupDataHandler.getEntry(key);
    }

    @Override
    public float[] getPositions(long key) {

        return this.groupDataHandler.getSamples(key);
    }

    @Override
    public long getTimeStamp() {
        return this.lastUpdateTime;
    }

    @Override
    public CommsClient getCurrentClient()
    {
        return this;
    }

    @Override
    public long getCurrentUserId() {
        // -1 until a successful login sets currentUser.
        return this.currentUser.value;
    }

}
