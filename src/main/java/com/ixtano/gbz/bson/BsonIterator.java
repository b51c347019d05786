/*
 * Wraps a native iterator handle over BSON data, taken as given or created natively from a byte
 * array. Each public accessor passes the handle to its native counterpart when the handle is
 * positive, and otherwise returns 0 or null, so an iterator without a valid handle reads as empty.
 * getSubIterator gets a new iterator object built on the native side.
 */
package com.ixtano.gbz.bson;

public class BsonIterator {
	
	/**
	 * Type codes for the value kinds this class reads back through its getters; the numbers are
	 * kept as they stand.
	 */
	public final static int BsonTypeDouble = 1;
	public final static int BsonTypeString = 2;
	public final static int BsonTypeObject = 3;
	public final static int BsonTypeArray = 4;
	public final static int BsonTypeBool = 8;
	public final static int BsonTypeInt = 16;
	public final static int BsonTypeLong = 18;	
	
	private long mBsonItP;

	/**
	 * Adopts an existing handle as is, with no native init call.
	 */
	public BsonIterator(long bi) {
		mBsonItP = bi;
	}
	
	public BsonIterator(byte[] bson) {
		mBsonItP = initJni(bson);
	}
	
	public void destroy() {
		if (mBsonItP > 0) destroyJni(mBsonItP);
	}
	
	public int type() {
		return mBsonItP > 0?typeJni(mBsonItP):0;
	}

	public int next() {
		return mBsonItP > 0?nextJni(mBsonItP):0;
	}

	public String key() {
		return mBsonItP > 0?keyJni(mBsonItP):null;
	}

	public String value() {
		return mBsonItP > 0?valueJni(mBsonItP):null;
	}

	public int getInt() {
		return mBsonItP > 0?getIntJni(mBsonItP):0;
	}

	public BsonIterator getSubIterator() {
		return mBsonItP > 0?getSubIteratorJni(mBsonItP):null;
	}

	public double getDouble() {
		return mBsonItP > 0?getDoubleJni(mBsonItP):0;
	}

	public String getString() {
		return mBsonItP > 0?getStringJni(mBsonItP):null;
	}

	public byte[] getBin() {
		return mBsonItP > 0?getBinJni(mBsonItP):null;
	}

	public long getLong() {
		return mBsonItP > 0?getLongJni(mBsonItP):0;
	}
	
	private native long initJni(byte[] bson);
	private native void destroyJni(long bi);
	private native int typeJni(long bi);
	private native int nextJni(long bi);
	private native String keyJni(long bi);
	private native String valueJni(long bi);
	private native int getIntJni(long bi);
	private native BsonIterator getSubIteratorJni(long bi);
	private native double getDoubleJni(long bi);
	private native String getStringJni(long bi);
	private native byte[] getBinJni(long bi);
	private native long getLongJni(long bi);
}
