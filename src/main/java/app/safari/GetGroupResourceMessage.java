/*
 * Requests one group resource by its PointCellId key and ResourceType, passing a timestamp along
 * as oldTimestamp.
 */
package app.safari;

import com.ralrovex.common.GeoUtils;

public class GetGroupResourceMessage extends Message2 {

	protected GetGroupResourceMessage(GeoUtils.PointCellId key, ResourceType type, long timeStamp) {
		super(MessageType.GETGROUPRESOURCE);
		this.resourceKey = key;
		this.resourceType = type;
		this.oldTimestamp = timeStamp;
	}

	public GeoUtils.PointCellId resourceKey;
	public ResourceType         resourceType;
	public long 				oldTimestamp;
	
	@Override
	public String toString() {
		// The key is printed as its row, column and key parts joined by "::".
		return super.describe() + " id:" + resourceKey.row + "::" + resourceKey.column + "::" + resourceKey.key + " type:" + resourceType + " oldTimeStamp:" + oldTimestamp;
	}
}
