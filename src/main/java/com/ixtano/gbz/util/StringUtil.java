/*
 * Joins byte arrays or strings while skipping null elements, re-encodes a string to a named
 * charset, URL-encodes text, and pads or cuts a string to a fixed length.
 */
package com.ixtano.gbz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具类
 *
 */
public  class StringUtil {
	/**
	 * 连接字节数组
	 * 
	 * @param _bytes
	 *            字节数组
	 * @return 连接后的字节数组
	 */
	public static byte[] comboBytesArray(final byte[]... _bytes)
	{
		// 字符串总长度
		int lenth = 0;

		for (final byte[] _item : _bytes)
		{
			if (_item != null)
			{
				lenth += _item.length;
			}
		}

		byte[] _tmp = null;
		// When every element is null or empty the total is 0 and the result is null, not an empty
		// array.
		if (lenth > 0)
		{
			_tmp = new byte[lenth];

			int _index = 0; // 流所游标

			for (final byte[] _item : _bytes)
			{
				if (_item != null)
				{
					// Each non-null array is copied at the running offset; for {1,2}, null, {3}
					// the offsets are 0 then 2, giving {1,2,3}.
					System.arraycopy(_item, 0, _tmp, _index, _item.length);
					_index += _item.length;
				}
			}
		}

		return _tmp;
	}

	/**
	 * 连接若干字符串
	 * 
	 * @param _strings
	 *            字符串集合
	 * @return 连接后的字符串
	 */
	public static String comboStringArray(final String... _strings)
	{
		String _tmp = null;
		// 字符串总长度
		int lenth = 0;

		for (final String _item : _strings)
		{
			if (_item != null)
			{
				lenth += _item.length();
			}
		}

		// Same rule as for bytes: an all-null or all-empty input returns null, and otherwise the
		// buffer is presized to the exact total.
		if (lenth > 0)
		{
			StringBuffer buffer = new StringBuffer(lenth);

			comboStringArray(buffer, _strings);
			_tmp = buffer.toString();
		}
		return _tmp;
	}


	/**
	 * 将若干字符串追加到缓冲区
	 * 
	 * @param _buffer
	 *            目标缓冲区
	 * @param _strings
	 *            字符串集合
	 */
	public static void comboStringArray(final StringBuffer _buffer, final String... _strings)
	{
		for (final String _item : _strings)
		{
			if (_item != null)
			{
				_buffer.append(_item);
			}
		}
	}



	/*
	 * 字符转换
	 */
	public static byte[] getStringByEncoding(final String _string, final String _coding)
	{
		byte[] bytes = null;
		try
		{
			// Round-trips through the platform default charset before encoding with the requested
			// one; an unsupported charset name prints the error and returns null.
			final String temp = new String(_string.getBytes());
			bytes = temp.getBytes(_coding);
		}
		catch (final UnsupportedEncodingException e)
		{
			System.out.println(e.toString());
		}
		return bytes;
	}
	/**
	 * url编码
	 * @param str
	 * @param charset
	 * @return
	 */
	public static String urlEncode(final String str, final String charset) {
		String s = null;

		if (str != null) {

			try {
				// Form-style encoding, in which a space becomes '+'; a null input or an
				// unsupported charset returns null.
				s = URLEncoder.encode(str, charset);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return s;
	}
	/**
	 * s must not be null. The result is exactly len chars: "abcdef" with 3 gives "abc", and "abc"
	 * with 5 gives "abc" followed by two NUL chars.
	 */
	public static String valideStringLength(String s,int len)
	{
		String news ="";
		if(s.length()>len)
		{
			news = s.substring(0,len);
		}
		else if(s.length()<len)
		{
			int lencha = len - s.length();
			StringBuffer svalue =new StringBuffer();
			svalue.append(s);
			for(int i=0;i<lencha;i++)
				svalue.append('\0');
			news =svalue.toString();
		}
		else 
			news = s;
		return news;
		
	}

}
