/*
 * A message header whose conversion to and from bytes happens entirely in native code from the
 * UtilAndroid library. That library is loaded once, when the class is first initialized. parse
 * hands a byte array to the native side, which builds and returns the instance. getByte asks the
 * native side to serialize the current field values.
 */
package com.ixtano.gbz.bean;

public class CommonHeaderProtocol {
	private char stx;
	private short ver;
	private short cmd;
	private int len;
	private int seqno; // 包序号
	private int ext;
	private int channel = 0;// 通道号

	public byte[] getByte() {return getByteJni();}
	public int getChannel() {return channel;}
	public short getCmd() {return cmd;}
	public int getExt() {return ext;}
	public int getLen() {return len;}
	public int getSeqno() {return seqno;}
	/**
	 * A fixed constant that does not depend on len or on any other field value.
	 */
	public int getSize() {return 17;}
	public char getStx() {return stx;}
	public short getVer() {return ver;}
	public static CommonHeaderProtocol parse(byte pkg[]) {return parseJni(pkg);}

	public void setChannel(int channel) {this.channel = channel;}
	public void setCmd(short cmd) {this.cmd = cmd;}
	public void setExt(int ext) {this.ext = ext;}
	public void setLen(int len) {this.len = len;}
	public void setSeqno(int seqno) {this.seqno = seqno;}
	public void setStx(char stx) {this.stx = stx;}
	public void setVer(short ver) {this.ver = ver;}

	private static native CommonHeaderProtocol parseJni(byte[] buf);
	private native byte[] getByteJni();

	static {
		// Runs during class initialization. If the library cannot be loaded, an
		// UnsatisfiedLinkError is thrown, which leaves parse and getByte unusable.
		System.loadLibrary("UtilAndroid");
	}

}
