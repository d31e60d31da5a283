package com.dradalia.treeagepro.license.network;

import java.io.Serializable;

/**
 * The client side of a network licence token request: the host id of the requesting machine and
 * its host name. Sent to the network licence server ({@link INetworkLicenseManager}).
 */
public class NetworkClient implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String hostName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Override
	public String toString() {
		return hostName + " (" + id + ")";
	}
}
