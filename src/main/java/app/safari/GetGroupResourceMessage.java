package app.safari;

import com.ralrovex.common.MapUtils;

public class GetGroupResourceMessage extends Message2 {

	protected GetGroupResourceMessage(MapUtils.PointCellId key, ResourceType type, long timeStamp) {
		super(MessageType.GETGROUPRESOURCE);
		this.resourceKey = key;
		this.resourceType = type;
		this.oldTimestamp = timeStamp;
	}

	public MapUtils.PointCellId resourceKey;
	public ResourceType         resourceType;
	public long 				oldTimestamp;
	
	@Override
	public String toString() {
		return super.describe() + " id:" + resourceKey.row + "::" + resourceKey.column + "::" + resourceKey.key + " type:" + resourceType + " oldTimeStamp:" + oldTimestamp;
	}
}
