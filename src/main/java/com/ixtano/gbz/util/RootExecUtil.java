package com.ixtano.gbz.util;

import android.content.Context;

import com.ixtano.gbz.R;
import com.ixtano.roottool.RootTools;
import com.ixtano.roottool.RootToolsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeoutException;

/**
 * Helpers that copy bundled binaries and run pm commands, shell scripts and plain commands, either
 * through RootTools or through Runtime.exec.
 */
public class RootExecUtil{

    private static final String SCRIPT_FILE = "kaba.sh";

    /**
     * Copies the bundled binaries out to the filesystem when they are missing
     * or have an unexpected size.
     * 
     * @param ctx
     *            The application context.
     * @return boolean true if the check finished without error.
     */
    public static boolean assertBinaries(Context ctx, boolean isRemounted) {
        boolean updated = false;
        boolean success = false;
        try {
            File iptables = new File(ctx.getDir("bin", 0), "iptables_armv5");
            // A file is copied again when it is absent or its length differs from the expected
            // byte count. A matching size alone counts as up to date.
            if(!iptables.exists() || iptables.length() != 198652){
            	copyRawFile(ctx,R.raw.iptables_armv5, iptables, "755");
                updated =true;
            }
            
            File busybox = new File(ctx.getDir("bin", 0), "busybox_g1");
            if(!busybox.exists() || busybox.length() != 1085140){
            	copyRawFile(ctx,R.raw.busybox_g1, busybox, "755");
                updated =true;
            }
            
            File loader = new File(ctx.getDir("bin", 0), "loader");
            if(!loader.exists() || loader.length() != 7780){
            	copyRawFile(ctx,R.raw.loader, loader, "755");
                updated =true;
            }
            
            // Unlike the binaries, classes.zip comes from assets and goes into the "file"
            // directory with mode 644: the system process that loads it may read it, no other app
            // may write it.
            File classesZip = new File(ctx.getDir("file", 0), "classes.zip");
            if(!classesZip.exists() || classesZip.length() != 10413){
            	AssetsUtil.copyAssetFile(ctx, "classes.zip", classesZip, "644" );
                updated =true;
            }
            // Reached only when every check and copy has finished. An exception from any copy
            // returns false, and files already copied stay in place.
            success = true;
        } catch (Exception e) {

        }
        return success;
    }


	/**
	 * Copy a raw resource file out to the filesystem in order to be executed
	 * later.
	 * 
	 * @param ctx
	 *            The context.
	 * @param resid
	 *            The id of the raw resource.
	 * @param file
	 *            The destination file to which the file should be copied.
	 * @param mode
	 *            The mode (chmod) to be applied on the file.
	 * @throws IOException
	 *             on error.
	 */
	private static void copyRawFile(Context ctx, int resid, File file,
			String mode) throws IOException, InterruptedException {
		// The path is taken first because chmod runs as a separate process on it after the copy.
		String abspath = file.getAbsolutePath();
		// Write the raw resource
		final FileOutputStream out = new FileOutputStream(file);
		final InputStream is = ctx.getResources().openRawResource(resid);
		byte buf[] = new byte[1024];
		int len;
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();
		is.close();
		// Change the permissions
		Runtime.getRuntime().exec("chmod " + mode + " " + abspath).waitFor();
	}
	
	/**
	 * Sends "pm disable " followed by disableItem, unchanged, to the RootTools shell. Returns
	 * false only when sending throws; the command's output is not checked.
	 */
	public static Boolean disableStartUpItem(String disableItem) 
	{
		StringBuffer buf=new StringBuffer();
		
		buf.append(PublicConstant.ACTION_PM_COMMAND +" ")
		.append(PublicConstant.ACTION_DISABLE_COMMAND+" ")
		.append(disableItem);	
		
		try
		{
			RootTools.sendShell(buf.toString(), -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
		
	}
	
	/**
	 * Same as disableStartUpItem, but with "pm enable".
	 */
	public static Boolean enableStartUpItem(String enableItem) 
	{
		StringBuffer buf=new StringBuffer();
		buf.append(PublicConstant.ACTION_PM_COMMAND +" ")
		.append(PublicConstant.ACTION_ENABLE_COMMAND+" ")
		.append(enableItem);	
		try
		{
			RootTools.sendShell(buf.toString(), -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	public static Boolean isRootAvailable() {
		return RootTools.isRootAvailable();
	}
    
    /**
     * runs a script as root.
     * 
     * @param script the script to be executed
     * @param res not used
     * @return always 0
     * @throws IOException
     * @throws InterruptedException
     */
    public static int runScriptAsRoot(Context ctx,String script, StringBuilder res)
            throws IOException, InterruptedException ,RootToolsException,TimeoutException {
        
        // Every call reuses the same kaba.sh in the bin directory. createNewFile leaves an
        // existing file alone, and the stream below truncates it.
        File file = new File(ctx.getDir("bin", 0), SCRIPT_FILE);
        file.createNewFile();
        // chmod runs before the script is written. The mode belongs to the file, so it still
        // applies to the content written afterwards.
        String abspath = file.getAbsolutePath();
        // make sure we have execute permission on the script file
        Runtime.getRuntime().exec("chmod 700 "+abspath).waitFor();
        // Write the script to be executed
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
        // Add the user script
        if (new File("/system/bin/sh").exists()) {
            out.write("#!/system/bin/sh\n");
        }
        out.write(script);
        // Keeps the trailing exit on its own line. For example, a script "ls" is written as
        // "ls\nexit\n".
        if (!script.endsWith("\n"))
            out.write("\n");
        out.write("exit\n");
        out.flush();
        out.close();
        // Only the script path is sent. The shell runs the file, and its output is not collected
        // into res.
        RootTools.sendShell(abspath, -1);
        
        return 0;
    }
	/**
	 * Same as enableStartUpItem and disableStartUpItem, but newStatus picks the subcommand and the
	 * result is a primitive boolean.
	 */
	public static boolean setEnableStatus(String packageName, boolean newStatus)
	{
		boolean result = true;
		StringBuffer buf=new StringBuffer();
		buf.append(PublicConstant.ACTION_PM_COMMAND +" ")
		.append(newStatus ? PublicConstant.ACTION_ENABLE_COMMAND:PublicConstant.ACTION_DISABLE_COMMAND).append(" ")
		.append(packageName);
		try
		{
			RootTools.sendShell(buf.toString(), -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
			result = false;
		}	
		return result;
	}
	 /**
     * executes a command as root.
     * 
     * @param cmd the command to be executed
     * @return the execution result
     */
    public static String exeRootCommand(String cmd) {
    	// Adds "su -c " in front of cmd. Runtime.exec splits the line on whitespace, so "cat
    	// /proc/x" reaches su as the separate arguments -c, cat and /proc/x.
    	StringBuffer buf=new StringBuffer();
		
		buf.append(PublicConstant.ACTION_SU_COMMAND +" ").append(cmd);
		return exeCommand(buf.toString());
    }
    /**
     * Blocks until the process closes stdout and ignores the exit status. Returns stdout, or null
     * if starting or reading the process throws an IOException.
     */
    public static String exeCommand(String cmd) {
    	String res = null;
    	StringBuffer buf=new StringBuffer();	    	
    	// Runtime.exec treats this newline as a delimiter, so it never becomes part of an
    	// argument.
    	buf.append(cmd).append("\n");
    	try {
			Process process = Runtime.getRuntime().exec(buf.toString());
			process.getOutputStream();
			InputStream inputStream = process.getInputStream();
			final InputStream errorStream = process.getErrorStream();
			// drain the error stream so the process does not block on it
			new Thread(new Runnable()
	        {
	                public void run()
	                {
	                       BufferedReader br = new BufferedReader( new InputStreamReader(errorStream));
	                       try
	                       {
	                               while (br.readLine() != null);
	                       }
	                       catch (IOException e)
	                       {
	                               e.printStackTrace();
	                       }
	                }
	        }).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			StringBuilder sb = new StringBuilder();
			// readLine strips line endings and each line gets "\n" back. For example, output
			// "a\r\nb" is returned as "a\nb\n".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			res = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;    
	}

}
