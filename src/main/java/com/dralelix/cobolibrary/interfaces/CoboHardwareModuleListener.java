package com.dralelix.cobolibrary.interfaces;

import com.dralelix.sdk.core.DQError;

/**
 * Called on the module's listener thread, except the disconnection and the error, which come
 * from the broadcast receiver (main thread) or, for a disconnection, from disconnect(false).
 */
public interface CoboHardwareModuleListener {

	void onCoboHardwareModuleConnection();

	void onCoboHardwareModuleDisconnection();

	void onCoboHardwareModuleError(DQError error);

	/** A whole DQ packet: header, payload and checksum. */
	void onCoboHardwareModuleReceiveData(byte[] packet);
}
