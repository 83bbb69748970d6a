package com.wellenia.dianjiangtai.object;

/**
 * A work code offered in the clock-in dialog, with its remark.
 */
public class WorkCode {
	private String code;
	private String remark;

	/**
	 * Code and remark are set together; only the code can be read back.
	 */
	public void set(String code, String remark) {
		this.code = code;
		this.remark = remark;
	}

	public String getCode() {
		return code;
	}
}
