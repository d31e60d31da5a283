package com.dradalia.id;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;

/**
 * The id of this machine (the licence "host id", shown to users as the site code): a digest of
 * the machine's network hardware addresses, written as four dash-separated groups of four
 * upper-case hex digits, e.g. {@code 3F2A-90C1-77DE-0B45}. The same machine gives the same id.
 */
public final class GroupedId {

	private static final int GROUPS = 4;
	private static final int GROUP_BYTES = 2;

	private GroupedId() {
	}

	public static String generate() {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(machineIdentity().getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		HexFormat hex = HexFormat.of().withUpperCase();
		StringBuilder id = new StringBuilder();
		for (int g = 0; g < GROUPS; g++) {
			if (g > 0) {
				id.append('-');
			}
			id.append(hex.formatHex(digest, g * GROUP_BYTES, (g + 1) * GROUP_BYTES));
		}
		return id.toString();
	}

	/**
	 * The sorted hardware addresses of the physical network interfaces; the host name when there
	 * are none.
	 */
	private static String machineIdentity() {
		TreeSet<String> addresses = new TreeSet<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && !ni.isVirtual() && mac != null && mac.length == 6) {
					addresses.add(HexFormat.of().formatHex(mac));
				}
			}
		} catch (Exception e) {
			// fall back to the host name below
		}
		if (!addresses.isEmpty()) {
			return String.join(",", addresses);
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
