/*
 * A Parcelable value of four strings. writeToParcel and createFromParcel use the same order: lon,
 * lat, pro, street. Both must change together when a field is added.
 */
package com.alnedex.newpiflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fix sent by LocationService: longitude, latitude, province and street, as the feed request
 * takes them.
 */
public class Location implements Parcelable {

	private String lon;
	private String lat;
	private String pro;
	private String street;

	public Location(String lon, String lat, String pro, String street) {
		this.lon = lon;
		this.lat = lat;
		this.pro = pro;
		this.street = street;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	public String getPro() {
		return pro;
	}

	public String getStreet() {
		return street;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lon);
		dest.writeString(lat);
		dest.writeString(pro);
		dest.writeString(street);
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel source) {
			// Java evaluates arguments from left to right, so the four reads come back in the
			// order they were written.
			return new Location(source.readString(), source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
