/*
 * Stand-in for the Baidu location SDK (a service and a device, not rebuilt here):
 * the options are accepted and have no effect on the stand-in's fix.
 */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int ms) {
	}

	public void setPriority(int priority) {
	}
}
