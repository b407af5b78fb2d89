package com.zenrano.addisney.domain;

/**
 * Stand-in for the ad SDK's event record: it carries the event type that SdkUtils reports.
 */
public class ClientInfo {

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
