package unnamed;

/**
 * A GPS fix as LocationTracker and NmeaParser fill it, for AppStore.applyFix.
 */
public final class MapRegion {
	public int satellites = 0;
	
	// 0 km/h (from an NMEA sentence), 1 m/s (from the location API)
	public int speedUnit = -1;
	
	// 0 WGS84 (from the location API), 1 mean sea level (from an NMEA sentence)
	public int altitudeDatum = -1;
	
	/**
	 * NaN means the value is not known yet; any comparison against NaN is false.
	 */
	public float altitude = Float.NaN;
	
	public float speed = Float.NaN;
	
	public double latitude = Double.NaN;
	
	public double longitude = Double.NaN;
	
	public String latHemisphere = "";
	
	public String lonHemisphere = "";
}
