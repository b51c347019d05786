/*
 * SAX handler that turns a recommendation XML reply into a list of SoftRecommendItem, one per item
 * element, and sets the static SoftRecommendItem.isNeedUpdate from the result element.
 * startElement records the current tag and clears the text, characters copies the gathered text
 * into the matching field, and endElement files the finished item.
 */
package com.ixtano.gbz.service.SoftRecommend;

import com.ixtano.gbz.data.SoftRecommendItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//这是一个sax解析xml的内容处理器类
public class XMLContentHandler_soft extends DefaultHandler
{
	private SoftRecommendItem installNeedItem;
	private List<SoftRecommendItem> installNeedList;
	private String preTag;
	// the element's text so far: the parser may hand one text over in several chunks
	private String text = "";

	public List<SoftRecommendItem> getInstallNeedList()
	{
		return installNeedList;
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		// The list exists only after startDocument, so text arriving before it is ignored.
		if(installNeedList != null){
			text += new String(ch, start, length);
			if("result".equals(preTag))
			{
				// Because text accumulates, each chunk rewrites the field with the full text so
				// far; any result other than exactly "0" marks an update as needed.
				SoftRecommendItem.isNeedUpdate = !text.equals("0") ;
			}
			else if("picurl".equals(preTag))
			{
				installNeedItem.setPicurl(text);
			}
			else if("content".equals(preTag))
			{
				installNeedItem.setContent(text);
			}
			else if("downurl".equals(preTag))
			{
				installNeedItem.setDownurl(text);
			}
			else if("apkname".equals(preTag))
			{
				installNeedItem.setPkgName(text);
			}
			else if("title".equals(preTag))
			{
				installNeedItem.setTitle(text);
			}
			else if("filesize".equals(preTag))
			{
				installNeedItem.setFilesize(text);
			}		
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		if("item".equals(localName)){
			if(installNeedItem != null)
			{
				installNeedList.add(installNeedItem);
				installNeedItem = null;
			}
		}
		// Clearing the tag keeps whitespace between elements from being written into the last
		// field.
		preTag = null;
	}

	@Override
	public void startDocument() throws SAXException
	{
		installNeedList = new ArrayList<SoftRecommendItem>();
	}

	@Override
	public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException 
	{
		if("result".equals(localName))
		{
		}
		if("item".equals(localName))
		{
			installNeedItem = new SoftRecommendItem();
		}
		preTag = localName;
		text = "";
	}
}
