/*
 * Holds one downloadable app entry read from XML: title, download address, description text,
 * package name, size and picture address, all kept as strings. The XML_ constants give the request
 * address, the local file name and the tag names used in parsing; pkgName is read from the tag
 * "apkname". isNeedUpdate is static, so every instance and every caller share a single flag.
 */
package com.ixtano.gbz.data;

public class InstallNeedItem
{
    /**
     * Ends with an open query parameter, so the caller appends the value to it before making the
     * request.
     */
    public static final String XML_httpPath = "http://www.softmarket.example/transmitdata?datatime=";
    public static final String XML_filePath = "/InstallNeed.xml";
    public static final String XML_result = "result";
    public static final String XML_items = "items";
    public static final String XML_item = "item";
    public static final String XML_title = "title";
    public static final String XML_downurl = "downurl";
    public static final String XML_content = "content";
    public static final String XML_pkgName = "apkname";
    public static final String XML_filesize = "filesize";
    public static final String XML_picurl = "picurl";
	/**是否需要更新*/
    public static boolean isNeedUpdate = false;
	/**名字*/
	private String title;
	/**下载地址*/
	private String downurl;
	/**显示的信息*/
	private String content;
	
	/**包名*/
	private String pkgName;
	/***软件大小*/
	private String filesize;
	private String picurl;
	public String getContent()
	{
		return content;
	}
	
    public String getDownurl()
	{
		return downurl;
	}

	public String getFilesize()
	{
		return filesize;
	}

	public String getPicurl()
	{
		return picurl;
	}

	public String getPkgName()
	{
		return pkgName;
	}

	public String getTitle()
	{
		return title;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
	
	public void setDownurl(String downurl)
	{
		this.downurl = downurl;
	}

	public void setFilesize(String filesize)
	{
		this.filesize = filesize;
	}

	public void setPicurl(String picurl)
	{
		this.picurl = picurl;
	}

	public void setPkgName(String pkgName)
	{
		this.pkgName = pkgName;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}


}
