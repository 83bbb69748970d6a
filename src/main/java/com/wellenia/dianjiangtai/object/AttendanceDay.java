package com.wellenia.dianjiangtai.object;

/**
 * One day of attendance. Day info: username, id, date text, day type, standard date (MM/dd/yyyy).
 * Hours: in, out, work, overtime, short, overtime difference. In and out times: breakfast, lunch,
 * teatime, dinner, supper, overtime.
 */
public class AttendanceDay {
	/**
	 * The arrays are stored as given, not copied, so later changes by the caller show through.
	 */
	private String[] details;
	private String[] summary;
	private String[] inTimes;
	private String[] outTimes;

	public void setDayInfo(String[] details) {
		this.details = details;
	}

	public String[] getDetails() {
		return details;
	}

	public void setHours(String[] summary) {
		this.summary = summary;
	}

	public String[] getSummary() {
		return summary;
	}

	public void setInTimes(String[] inTimes) {
		this.inTimes = inTimes;
	}

	/**
	 * In and out times share one index order: breakfast first, overtime last.
	 */
	public String[] getDetailInTimes() {
		return inTimes;
	}

	public void setOutTimes(String[] outTimes) {
		this.outTimes = outTimes;
	}

	public String[] getDetailOutTimes() {
		return outTimes;
	}
}
