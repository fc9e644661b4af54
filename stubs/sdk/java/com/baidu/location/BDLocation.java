// Stand-in for the Baidu Location SDK fix, read from the system property stub.location.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;

	private int locType = TypeCriteriaException;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;

	/** A fix from stub.location ("lat,lng,province,city,district,street"); none when it is unset. */
	public BDLocation() {
		String value = System.getProperty("stub.location");
		if (value != null && value.trim().length() > 0) {
			String[] parts = value.split(",");
			locType = TypeGpsLocation;
			latitude = Double.parseDouble(parts[0].trim());
			longitude = Double.parseDouble(parts[1].trim());
		}
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
