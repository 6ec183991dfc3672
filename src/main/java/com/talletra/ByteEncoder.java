package com.talletra;

final class ByteEncoder {

	// Lower-case hex of the bytes, two digits each.
	static String encode(byte[] bytes) {
		// The & 0xf mask drops the sign extension, so a negative byte such as -1 still gives "ff".
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(PropertyFileStore.hexDigits[(bytes[i] >>> 4) & 0xf]);
			sb.append(PropertyFileStore.hexDigits[bytes[i] & 0xf]);
		}
		return sb.toString();
	}
}
