package com.telvivex.xiaozhansdk.util;

import java.util.zip.CRC32;

/**
 * The client id: a CRC32 of the device id (0 when the device has none).
 */
public class ClientIdUtil {
	public static long crc(String deviceId) {
		if (deviceId == null) {
			return 0;
		}
		CRC32 crc = new CRC32();
		crc.update(deviceId.getBytes());
		return crc.getValue();
	}
}
