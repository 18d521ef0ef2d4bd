/*
 * Map object that passes 6 to MapObject and keeps a location id; its other public fields start
 * empty or zero for callers to fill.
 */
package unnamed;

public final class GeoItem extends MapObject
{
	public Integer locationId = null;
	public Integer feedId = null;
	public int category = 0;
	public long startTime = 0L;
	public long endTime = 0L;
	public String timeText = null;

	public GeoItem(Integer id, Integer locationId, String name, double latitude, double longitude) {
		super(id, name, latitude, longitude, 6);
		this.locationId = locationId;
	}
}
