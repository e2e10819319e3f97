/*
 * Stand-in for kobjects' Base64 (shipped with ksoap2-android): hands on to java.util.Base64.
 * See README.md, "Stand-ins".
 */
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
