/*
 * Gives each resource kind a short code from -1 (Uninitalised) to 11; getCode and fromCode convert
 * between constants and codes.
 */
package app.safari;

public enum ResourceType {
	Uninitalised((short) -1),
	ResourceCount((short) 0),
	UserInfo((short) 1),
	GroupPOI((short) 2),
	GroupRoute((short) 3),
	GroupArea((short) 4),
	MissionHistory((short) 5),
	UserStatus((short) 6),
	DataPart((short) 7),
	UnitsJSON((short) 8),
	HeliPlatz((short) 9),
	RemovedHeliPlatz((short) 10),
	HeliPlatzDaylight((short) 11);

	private final short code;

	ResourceType(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}

	/**
	 * Codes are matched by explicit case, so the mapping holds even if constants are reordered;
	 * values outside -1 to 11, e.g. 12, return null, and a new constant needs its own case.
	 */
	public static ResourceType fromCode(short kind) {
		switch (kind) {
			case -1:
				return Uninitalised;
			case 0:
				return ResourceCount;
			case 1:
				return UserInfo;
			case 2:
				return GroupPOI;
			case 3:
				return GroupRoute;
			case 4:
				return GroupArea;
			case 5:
				return MissionHistory;
			case 6:
				return UserStatus;
			case 7:
				return DataPart;
			case 8:
				return UnitsJSON;
			case 9:
				return HeliPlatz;
			case 10:
				return RemovedHeliPlatz;
			case 11:
				return HeliPlatzDaylight;
			default:
				break;
		}
		return null;
	}
}
