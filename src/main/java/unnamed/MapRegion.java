package unnamed;

public final class MapRegion {
	public int kind = 0;
	
	public int tileX = -1;
	
	public int tileY = -1;
	
	/**
	 * NaN bounds mean the region is not set yet; any comparison against NaN is false.
	 */
	public float minLon = Float.NaN;
	
	public float maxLon = Float.NaN;
	
	public double minLat = Double.NaN;
	
	public double maxLat = Double.NaN;
	
	public String title = "";
	
	public String subtitle = "";
}
