package com.ixtano.gbz.data;

import com.ixtano.gbz.bean.CommonHeaderProtocol;
import com.ixtano.gbz.bean.GlobalData;
import com.ixtano.gbz.bson.BsonBuff;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds wire packets as header bytes followed by body bytes. Also writes the client header fields
 * shared by every BSON request.
 */
public class CommonProtocolUtil
{
	private final static short version = 2;
	private static int seqno = 0;
	/**
	 * Fills every header field, then returns a new array of header size plus body length. The
	 * header's len counts both parts, e.g. the 17-byte header and a 30-byte body give len 47.
	 */
	public static byte[] createByte(CommonHeaderProtocol header, short protocolCmd,
			byte[] body)
	{
		//创建通用包头
		header.setStx('\t');
		header.setVer(version);
		header.setCmd(protocolCmd);
		int len = header.getSize() + body.length;
		header.setLen(len);
		// seqno is static, so one counter is shared by every packet built in the process and rises
		// by one each time.
		header.setSeqno(seqno++);
		header.setExt(0);

		//拼包
		byte[] result = new byte[len];
		//包头
		System.arraycopy(header.getByte(), 0, result, 0, header.getSize());
		//包体
		System.arraycopy(body, 0, result, header.getSize(), 
				body.length);
		return result;
	}
	
	/**
	 * Returns without writing anything when either argument is null.
	 */
	public static void createCommonHeader(BsonBuff buff, GlobalData data) {
		if(buff == null || data == null) {
			return;
		}
		buff.appendString("pnum", "13800138000");
		
		// A null IMSI or IMEI is sent as an empty string, so both keys are always present.
		buff.appendString("imsi", (data.baseinfo.imsi == null ? "" : data.baseinfo.imsi));
		buff.appendString("imei", (data.baseinfo.imei == null ? "" : data.baseinfo.imei));
		
		buff.appendString("width", Integer.toString(data.displayInfo.width));
		buff.appendString("height", Integer.toString(data.displayInfo.height));
		//平台固定填0（android）
		buff.appendString("pf", "0");
		//平台版本
		buff.appendString("pfver", data.baseinfo.sysVersion);
		//手机型号
		buff.appendString("ptype", data.baseinfo.phoneModel);
		//应用版本号
		buff.appendString("ver", Integer.toString(data.baseinfo.appVersionCode));
		//客户端时间戳
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		// tstamp holds only the day in yyyyMMdd form, with no time of day.
		String tstamp=sdf.format(new Date());
		buff.appendString("tstamp", tstamp);
		//渠道号
		buff.appendInt("channel", data.channel);
	}
}
