package unnamed;

public final class GeoItem extends MapObject
{
	public Integer parentId = null;
	public Integer ownerId = null;
	public int retryCount = 0;
	public long lastSeen = 0L;
	public long lastUpdate = 0L;
	public String title = null;

	public GeoItem(Integer id, Integer parentId, String name, double latitude, double longitude) {
		super(id, name, latitude, longitude, 6);
		this.parentId = parentId;
	}
}
