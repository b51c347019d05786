/*
 * Copies a bundled raw resource into the app's private files directory, and reads the bytes a
 * stream reports as available into one array.
 */
package com.ixtano.gbz.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public  class StreamUtil {
	public static void SaveIncludedFileIntoFilesFolder(final int IncludedFileResourceID, final String OutputFileName, final Context context)
	{
		InputStream input = context.getResources().openRawResource(IncludedFileResourceID);
		try
		{
			 FileOutputStream fos = context.openFileOutput(OutputFileName, Context.MODE_PRIVATE);  
		        byte[] data = new byte[1024];  
		        int len;
				try
				{
					// read returns -1 at end of stream, so the loop stops there; a zero-length
					// read writes nothing.
					while ((len = input.read(data)) >= 0)
					{
						fos.write(data, 0, len);
					} 
					input.close();
					// Forces the file's content and metadata to storage before the stream is
					// closed.
					fos.getChannel().force(true);
					fos.flush();
					fos.close(); 
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} 

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}


	}
	/**
	 * 读取输入流中的数据
	 * 
	 * @param is
	 *            输入流
	 * @return 字节数组
	 */
	public static byte[] readStream(final InputStream is)
	{
		byte[] data = null;
		try
		{
			// available only counts bytes readable without blocking, so the array and the single
			// read may cover less than the whole stream; with 0 available the result is null.
			final int len = is.available();
			if (len > 0)
			{
				data = new byte[len];
				is.read(data);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return data;
	}
}
