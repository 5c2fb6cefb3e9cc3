package com.dralelix.cobolibrary.interfaces;

public interface CoboParserListener {

	/** A data packet with a valid checksum, whole. */
	void onPacketReceived(byte[] packet);

	/** The payload of one of the router's own (custom) packets. */
	void onCustomPacketReceived(byte[] data);
}
