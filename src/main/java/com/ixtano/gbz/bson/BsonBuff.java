/*
 * Wraps a native buffer handle: the constructor gets it from init, the append methods add int or
 * string entries under a key, GetArray returns its bytes, and Destroy releases it. Every call
 * except GetArray is skipped while the handle is not positive.
 */
package com.ixtano.gbz.bson;

public class BsonBuff {
	private long mBsonBuffP;

	public BsonBuff() {
		mBsonBuffP = init();
	}
	
	public void Destroy() {
		if (mBsonBuffP > 0) {
			destroyJni(mBsonBuffP);
		}
	}
	
	public byte[] GetArray() {
		return GetArrayJni(mBsonBuffP);
	}
	
	public void appendInt(String key, int value) {
		if (mBsonBuffP > 0) {
			appendIntJni(mBsonBuffP, key, value);
		}
	}
	
	public void appendString(String key, String value) {
		if (mBsonBuffP > 0) {
			appendStringJni(mBsonBuffP, key, value);
		}
	}
	
	private native long init();
	private native void destroyJni(long bp);
	private native byte[] GetArrayJni(long bp);
	private native void appendIntJni(long bp, String key, int value);
	private native void appendStringJni(long bp, String key, String value);

	static {
		System.loadLibrary("BsonAndroid");
	}
}
