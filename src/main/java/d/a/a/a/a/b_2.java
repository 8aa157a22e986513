/*
 * Encodes a string to bytes through getBytes with a_2.f; null stays null.
 */
package d.a.a.a.a;

public final class b_2 {

	public static byte[] a(String str)
	{
		return str == null ? null : str.getBytes(d.a.a.a.a_2.f);
	}
}
