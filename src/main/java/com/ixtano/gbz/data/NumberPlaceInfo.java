/*
 * Plain holder for the place details tied to a phone number: area code, number, province, city and
 * brand name, each a string with a getter and setter and no checks.
 */
package com.ixtano.gbz.data;

public class NumberPlaceInfo {
	private String areaNo;
	private String phoneNumber;
	private String provinceName;
	private String cityName;
	private String brandName;
	public String getAreaNo() {
		return areaNo;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getCityName() {
		return cityName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
