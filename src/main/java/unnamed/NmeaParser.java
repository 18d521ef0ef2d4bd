/*
 * Reads a block of NMEA 0183 text and copies GPS values from its GGA, RMC, VTG, GSV and RMA
 * sentences into a MapRegion. Each sentence is found by its tag, and the cursor is placed after
 * its first comma. Fields are then taken in order with nextField, which shares the static
 * sentence, sentenceStart and fieldPos with parseSentence, so only one parse can run at a time.
 * Latitude, longitude and speed are filled only while still NaN. The result is true once a GGA
 * sentence, or an RMC with status A, has been read to its end.
 */
package unnamed;

import java.io.IOException;

public final class NmeaParser {
	private static String sentence;
	private static int sentenceStart;
	/**
	 * Index of the next field's first character; nextField also reuses sentenceStart to hold the
	 * current field's start.
	 */
	private static int fieldPos;
	
	public static boolean parseSentence(String data, MapRegion position) {
		boolean updated = false;
		sentence = data;
		
		try {
			if (data.indexOf("$GPGGA") != -1) {
				sentenceStart = sentence.indexOf("$GPGGA");
				// Searches from this sentence's tag, so an earlier sentence in the data is skipped.
				fieldPos = sentence.indexOf(',', sentenceStart) + 1;
				
				// GGA fields in order: time, latitude, hemisphere, longitude, hemisphere, fix
				// quality, satellites, HDOP, altitude.
				nextField();
				// A kept value's field is still consumed, so the cursor stays aligned.
				if (Double.isNaN(position.latitude)) 
					position.latitude = AppUtil.parseCoordinate(nextField()); // Lat
				else nextField();
				
				position.latHemisphere = nextField();
				if (Double.isNaN(position.longitude))
					position.longitude = AppUtil.parseCoordinate(nextField()); // Lon
				else nextField();
				
				position.lonHemisphere = nextField();
				
				nextField();
				// A GSV sentence later in the data overwrites this with the number of satellites
				// that report a signal.
				position.satellites = Integer.parseInt(nextField()); // Satellites
				String hdop = nextField();
				// The value is discarded, but a malformed one still throws and ends the parse
				// here.
				if (null != hdop) Float.parseFloat(hdop);
				position.altitude = Float.parseFloat(nextField());
				
				position.altitudeDatum = 1;
				updated = true;
			}
			
			// Read only when no GGA was used; the hemisphere fields are consumed even when a value
			// is kept.
			if (updated == false && data.indexOf("$GPRMC") != -1) {
				// Moves to the RMC tag first, as the cursor may be left from another sentence or call.
				sentenceStart = sentence.indexOf("$GPRMC");
				fieldPos = sentence.indexOf(',', sentenceStart) + 1;
				nextField();
				// Status A marks a valid fix; any other status leaves position untouched.
				if (nextField().equals("A")) {
					if (Double.isNaN(position.latitude)) 
						position.latitude = AppUtil.parseCoordinate(nextField()); // Lat
					else nextField();
					if (position.latHemisphere.equals("")) position.latHemisphere = nextField(); else nextField();
					if (Double.isNaN(position.longitude)) 
						position.longitude = AppUtil.parseCoordinate(nextField()); // Lon
					else nextField();
					if (position.lonHemisphere.equals("")) position.lonHemisphere = nextField();
					
					updated = true;
				}
			}
			
			if (data.indexOf("$GPVTG") != -1) {
				if (Float.isNaN(position.speed)) {
					sentenceStart = sentence.indexOf("$GPVTG");
					fieldPos = sentence.indexOf(',', sentenceStart) + 1;
					
					// Skips six fields (true track, magnetic track, knots and their unit letters)
					// to reach the km/h speed.
					nextField();
					nextField();
					nextField();
					nextField();
					nextField();
					nextField();
					position.speed = Float.parseFloat(nextField()); // Km/hour
					
					position.speedUnit = 0;
				}
			}
			
			if (data.indexOf("$GPGSV") != -1) {
				// Starts at the first GSV sentence, wherever the cursor was left.
				sentenceStart = sentence.indexOf("$GPGSV");
				fieldPos = sentence.indexOf(',', sentenceStart) + 1;
				
				// GSV starts with the message count and this message's number, then satellites in
				// view, which the next call skips.
				int messageTotal = Integer.parseInt(nextField());
				int messageNumber = Integer.parseInt(nextField());
				
				boolean finished = false;
				int satellitesWithSignal = 0;
				nextField();
				
				// Each satellite has four fields, and only signal-to-noise is checked.
				while (finished == false) {
					nextField(); // Sat ID
					nextField(); // Elevation in degrees on a 90 degree scale
					nextField(); // Azmuth trueNorth scale
					String signalToNoise = nextField(); // Signal to Noise (none = null)
					if (signalToNoise != null && !signalToNoise.equals("")) {
						// The last field of a sentence includes its star and checksum, so a star
						// marks the end of this sentence; the first two characters are the value,
						// so 45*7A counts one satellite.
						if (signalToNoise.indexOf('*') != -1) {
							if (signalToNoise.indexOf('*') != 0) {
								String twoDigit = new StringBuffer().append("").append(signalToNoise.charAt(0)).append(signalToNoise.charAt(1)).toString();
								if (Integer.parseInt(twoDigit) > 0 ) satellitesWithSignal++;
							}
							
							// On the last message the loop ends. Otherwise the field just read
							// also took in the next sentence's tag, so the next three fields are
							// that sentence's count, number and satellites in view, assuming the
							// next GSV follows directly.
							if (messageNumber == messageTotal) {
								finished = true;
							} else {
								nextField();
								messageNumber = Integer.parseInt(nextField()); // Also message number 
								nextField(); // Satellites in view					
							}
							
						} else {
							if (Integer.parseInt(signalToNoise) > 0) satellitesWithSignal++;
						}
					}
				}
				
				position.satellites = satellitesWithSignal;
			}
			
			// RMA is used only to fill a hemisphere still left empty.
			if ("".equals(position.lonHemisphere) || "".equals(position.latHemisphere)) {
				if (data.indexOf("$GPRMA") != -1) { 
					sentenceStart = sentence.indexOf("$GPRMA");
					fieldPos = sentence.indexOf(',', sentenceStart) + 1;
					
					nextField();
					nextField();
					position.latHemisphere = nextField();
					nextField();
					position.lonHemisphere = nextField();
				}
			}
		} catch (Exception e) {
			// Malformed or truncated sentences are ignored
		}
		
		// Values set before a failure stay in position, even when updated comes back false.
		return updated;
	}

	/**
	 * Returns the text from fieldPos up to the next comma, or null for an empty field, and moves
	 * fieldPos past the comma. With ",123,4807.0" and fieldPos 1: rest is "23,4807.0" with its
	 * comma at 2, so fieldPos becomes 3, the field is substring(1, 4) = "123", and fieldPos ends
	 * at 5, on the 4.
	 */
	private static String nextField() throws IOException {
		String field;
		try {
			if (!(field = sentence.substring(fieldPos, fieldPos + 1)).equals(",")) {
				// The field runs up to the next comma, or to the end of the sentence
				String rest = sentence.substring(fieldPos + 1, sentence.length());
				sentenceStart = fieldPos;
				fieldPos = rest.indexOf(',') + 1;
				
				// With no comma left, the field runs to the end of the sentence, and fieldPos is
				// pushed past the end so the next call throws.
				if (fieldPos == 0) fieldPos = sentence.length();
				
				field = sentence.substring(sentenceStart, Math.min(sentenceStart + fieldPos, sentence.length()));
				
				fieldPos = sentenceStart + fieldPos + 1;
			} else {
				// An empty field is a comma right at the cursor; null is returned and the cursor
				// steps over it.
				field = null;
				fieldPos++;
			}
		} catch (Exception e) {
			// Any index error, such as reading past the end, becomes an IOException, which
			// parseSentence catches.
			throw new IOException("Parse exception");
		}
		
		return field;
	}
}
