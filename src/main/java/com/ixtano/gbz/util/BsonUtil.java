/*
 * parseBson builds an instance and passes the string to parsePrivate; Destroy resets the long
 * field mBsonP to zero.
 */
package com.ixtano.gbz.util;

public class BsonUtil {


	private long mBsonP = 0;

	//构造函数
	public static BsonUtil parseBson(String bsonData) {

		BsonUtil bson = new BsonUtil();
		bson.parsePrivate(bsonData);
		return bson;

	}
	//析构函数
	public void Destroy() {
		this.mBsonP = 0;
	}
	
	//解析函数
	public void parsePrivate(String bsonData) {
		
	}

	private native long parseJni(String bsonData);

}
