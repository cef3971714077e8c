package com.telvivex.xiaozhansdk.dal;

/**
 * The client's identification sent with login and registration: device id checksum, client
 * kind, partner, version, product and whether this is the first start.
 */
public class ReportInfo {
	private long clientId;
	private int clientKind;
	private int partnerId;
	private String version;
	private int productId;
	private int isNew;

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public int getClientKind() {
		return clientKind;
	}

	public void setClientKind(int clientKind) {
		this.clientKind = clientKind;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
