/*
 * Holds one history row: DatabaseHelper fills it from a query and reads it back when storing it.
 */
package com.wellenia.dianjiangtai.object;

/**
 * One clock-in of the history: the timestamp as "yyyy|MM|dd|kk|mm|ss" and the location text.
 */
public class ClockInRecord {
	private String userId;
	private String fullName;
	private String dateTime;
	private String location;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDateTime() {
		return dateTime;
	}

	/**
	 * Stores the value read back by getDateTime; the format is not checked.
	 */
	public void setTimestamp(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Stores the value read back by getLocation.
	 */
	public void setAddress(String location) {
		this.location = location;
	}
}
