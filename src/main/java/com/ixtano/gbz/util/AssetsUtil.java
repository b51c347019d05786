/*
 * Copies a bundled asset into dstFile in 1 KB chunks, then runs chmod with the given mode on the
 * copy's absolute path and waits for it to finish.
 */
package com.ixtano.gbz.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
	/**************************************************************************
	 * description: 复制asstes文件到指定目录并改变文件权限
	 * param context 上下文对象
	 * param assetName 文件名称
	 * param dstFile 目标文件对象
	 * param mode 文件权限
	 **************************************************************************/
	public static void copyAssetFile(Context context,String assetName,File dstFile,String mode)
		throws IOException,java.lang.InterruptedException {
		String path = dstFile.getAbsolutePath();
		FileOutputStream out = new FileOutputStream(dstFile);
		InputStream in = context.getResources().getAssets().open(assetName);
		byte[] buffer = new byte[1024];
		int readBytes = 0;
		while ((readBytes = in.read(buffer)) > 0){
			out.write(buffer,0,readBytes);
		}
		out.close();
		in.close();
		
		// chmod runs only after both streams are closed, so the mode applies to the complete file;
		// its exit status is not checked.
		Runtime.getRuntime().exec("chmod " +mode+" "+path).waitFor();
	}
}
