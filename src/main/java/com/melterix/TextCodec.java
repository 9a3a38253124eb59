package com.melterix;

/**
 * Turns text into the one-byte codes of the bitmap font and back. The font follows the Cyrillic
 * code page: ASCII stays as it is, the letters from U+0410 to U+044F take the codes 0xC0 to 0xFF,
 * and the two letters Yo take 0xA8 and 0xB8.
 */
public final class TextCodec
{

	public final byte[] toBytes(final String text)
	{
		final int len = text.length();
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
		{
			final char c = text.charAt(i);
			if (c >= 0x0410 && c <= 0x044F)
			{
				// For example, U+0410 gives 0xC0 and U+044F gives 0xFF.
				result[i] = (byte) (c - 0x0410 + 0xC0);
			}
			else if (c == 0x0401)
			{
				result[i] = (byte) 0xA8;
			}
			else if (c == 0x0451)
			{
				result[i] = (byte) 0xB8;
			}
			else if (c < 0xC0)
			{
				// The rest below 0xC0, such as the degree sign 0xB0, has the same code in both
				result[i] = (byte) c;
			}
			else
			{
				// Characters that cannot be mapped become '?', so fromBytes(toBytes(s)) does not
				// always return s.
				result[i] = (byte) '?';
			}
		}
		return result;
	}

	public final String fromBytes(final byte[] data)
	{
		final int len = data.length;
		final char[] chars = new char[len];
		for (int i = 0; i < len; i++)
		{
			// The mask gives 0 to 255; without it, bytes from 0x80 up would be negative.
			final int code = data[i] & 0xFF;
			if (code >= 0xC0)
			{
				chars[i] = (char) (code - 0xC0 + 0x0410);
			}
			else if (code == 0xA8)
			{
				chars[i] = (char) 0x0401;
			}
			else if (code == 0xB8)
			{
				chars[i] = (char) 0x0451;
			}
			else
			{
				chars[i] = (char) code;
			}
		}
		return new String(chars);
	}

	/**
	 * Percent-encodes the font codes of the text for a URL query; letters and digits of ASCII stay
	 * as they are, e.g. "Tver 2" gives "Tver%202".
	 */
	public final String encode(final String text)
	{
		final byte[] data = toBytes(text);
		final StringBuffer out = new StringBuffer();
		for (int i = 0, len = data.length; i < len; i++)
		{
			final int code = data[i] & 0xFF;
			if ((code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z')
					|| (code >= '0' && code <= '9'))
			{
				out.append((char) code);
			}
			else
			{
				out.append('%');
				// The high nibble comes first; for example, a space (0x20) gives "%20" and U+0410
				// gives "%C0".
				out.append("0123456789ABCDEF".charAt(code >> 4));
				out.append("0123456789ABCDEF".charAt(code & 0x0F));
			}
		}
		return out.toString();
	}

}
