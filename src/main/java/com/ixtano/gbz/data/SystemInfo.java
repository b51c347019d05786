/*
 * Holds device specification values as strings: screen size, touch type, dpi and colour; network
 * mode and service state; CPU model and clock, and GPU model; talk and standby time; camera
 * presence, type and pixels; video, audio, Bluetooth, data port and earphone jack. Every field is
 * public and starts as null, so callers can use the fields directly or go through the getters and
 * setters, which add no checks or conversion. A field that is never set stays null, so code that
 * formats these values must handle null.
 */
package com.ixtano.gbz.data;

public class SystemInfo {
	//屏幕分辨率
	public String ssize = null;
	//触屏类型
	public String stouch = null;
	//屏幕每英寸的像素
	public String sdpi = null;
	//色彩显示
	public String scolor = null;
	//网络制式 （具体制式 2g 3g 4g)
	public String netmode = null;
	//服务状态
	public String service = null;
	// cpu型号
	public String cpumodel = null;
	// cpu主频 
	public String cpuhz = null;
	// gpu型号
	public String gpumodel = null;
	//通话时间 
	public String talktime = null;
	// 待机时间
	public String standby = null;
	//摄像头
	public String camera = null;
	// 摄像头 前置 或是 无
	public String ctype = null;
	// 摄像头 像素
	public String cpixels = null;
	//视频
	public String video = null;
	// 音频
	public String audio = null;
	//蓝牙
	public String bluetooth = null;
	//数据接口
	public String dataport = null;
	// 耳机接口
	public String earphone = null;

	
	/**
	 * Getters and setters are in alphabetical order, not in the order the fields are declared.
	 */
	public String getAudio() {
		return audio;
	}
	public String getBluetooth() {
		return bluetooth;
	}
	public String getCamera() {
		return camera;
	}
	public String getCpixels() {
		return cpixels;
	}
	public String getCpuhz() {
		return cpuhz;
	}
	public String getCpumodel() {
		return cpumodel;
	}
	public String getCtype() {
		return ctype;
	}
	public String getDataport() {
		return dataport;
	}
	public String getEarphone() {
		return earphone;
	}
	public String getGpumodel() {
		return gpumodel;
	}
	public String getNetmode() {
		return netmode;
	}
	public String getScolor() {
		return scolor;
	}
	public String getSdpi() {
		return sdpi;
	}
	public String getService() {
		return service;
	}
	public String getSsize() {
		return ssize;
	}
	public String getStandby() {
		return standby;
	}
	public String getStouch() {
		return stouch;
	}
	public String getTalktime() {
		return talktime;
	}
	public String getVideo() {
		return video;
	}
	/**
	 * Each setter stores its argument as given, including null or an empty string.
	 */
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}
	public void setCamera(String camera) {
		this.camera = camera;
	}
	public void setCpixels(String cpixels) {
		this.cpixels = cpixels;
	}
	public void setCpuhz(String cpuhz) {
		this.cpuhz = cpuhz;
	}
	public void setCpumodel(String cpumodel) {
		this.cpumodel = cpumodel;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public void setDataport(String dataport) {
		this.dataport = dataport;
	}
	public void setEarphone(String earphone) {
		this.earphone = earphone;
	}
	public void setGpumodel(String gpumodel) {
		this.gpumodel = gpumodel;
	}
	public void setNetmode(String netmode) {
		this.netmode = netmode;
	}
	public void setScolor(String scolor) {
		this.scolor = scolor;
	}
	public void setSdpi(String sdpi) {
		this.sdpi = sdpi;
	}
	public void setService(String service) {
		this.service = service;
	}
	public void setSsize(String ssize) {
		this.ssize = ssize;
	}
	public void setStandby(String standby) {
		this.standby = standby;
	}
	public void setStouch(String stouch) {
		this.stouch = stouch;
	}
	public void setTalktime(String talktime) {
		this.talktime = talktime;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	
}
