/*
 * Hashes a string's bytes, as produced by b_2.a, with MD5 or SHA-512, fetching a new MessageDigest
 * on each call.
 */
package d.a.a.a.b;

import d.a.a.a.a.b_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class a_2 {

	private static MessageDigest c(String algorithm)
	{
		try
		{
			return MessageDigest.getInstance(algorithm);
		}
		catch(NoSuchAlgorithmException e)
		{
			// Turns the checked lookup failure into an unchecked exception for callers.
			throw new IllegalArgumentException(e);
		}
	}
	
	public static byte[] a(String str)
	{
		byte[] data = b_2.a(str);
		MessageDigest digest = c("MD5");
		return digest.digest(data);

	}
	
	public static byte[] b(String value)
	{
		byte[] data = b_2.a(value);
		MessageDigest digest = c("SHA-512");
		return digest.digest(data);
	}

}
