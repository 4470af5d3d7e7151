package org.ixvanix.installer.model;

/**
 * Size of the SDK image once extracted, in bytes and as a label such as "1.50 GB".
 */
public class SDKImageInfo {
	private long installSizeInLong = 0;
	private String installSize = "";

	public long getInstallSizeInLong() {
		return installSizeInLong;
	}

	public void setInstallSizeInLong(long installSizeInLong) {
		this.installSizeInLong = installSizeInLong;
	}

	public String getInstallSize() {
		return installSize;
	}

	public void setInstallSize(String installSize) {
		this.installSize = installSize;
	}
}
