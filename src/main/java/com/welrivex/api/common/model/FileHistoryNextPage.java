package com.welrivex.api.common.model;

/**
 * The history page after the one returned: its first index, how many entries it holds, and the
 * total number of entries. All three stay 0 when the engine sends no next page.
 */
public class FileHistoryNextPage {

	private int count;
	private int startIndex;
	private int totalResultCount;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getTotalResultCount() {
		return totalResultCount;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
