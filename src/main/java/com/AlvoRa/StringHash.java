/*
 * Static helpers that return a lowercase hex MD5 or SHA-512 digest of a string's bytes in the
 * platform default charset, which is 32 or 128 characters. If the algorithm is unavailable, the
 * input comes back unchanged.
 */
package com.AlvoRa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHash {
	public static String md5(String s) {
		String hash = s;
		try {
			MessageDigest digest = MessageDigest.getInstance("md5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] data = digest.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < data.length; i++)
				sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {}
		return hash;
	}
	
	public static String sha512(String s) {
		String hash = s;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.reset();
			digest.update(s.getBytes());
			byte[] data = digest.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < data.length; i++)
				sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {}
		return hash;
	}
}
