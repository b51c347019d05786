/*
 * Parses XML with SAX into item lists, from either a stream or a byte array, using one content
 * handler per list type. Both parsers are namespace-aware and turn off external entities. readXml
 * lets a parse error propagate. readXml_soft prints the error, closes the stream and returns
 * whatever items the handler had collected before the failure.
 */
package com.ixtano.gbz.util;

import com.ixtano.gbz.data.InstallNeedItem;
import com.ixtano.gbz.data.SoftRecommendItem;
import com.ixtano.gbz.service.InstallNeed.XMLContentHandler;
import com.ixtano.gbz.service.SoftRecommend.XMLContentHandler_soft;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XMLUtil {

	public static List<InstallNeedItem> readXml(InputStream xml)
			throws Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// the content handlers match on localName, which only a namespace-aware parser fills in
		saxParserFactory.setNamespaceAware(true);
		// do not resolve external entities
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The features take effect only because they are set on the factory before the parser is
		// created.
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLContentHandler contentHandler = new XMLContentHandler();
		saxParser.parse(xml, contentHandler);
		xml.close();
		// The list comes from the handler after parsing, so it holds every item the handler
		// collected in this one parse.
		return contentHandler.getInstallNeedList();
	}

	public static List<InstallNeedItem> readXml(byte[] xml) throws Exception {
		// A ByteArrayInputStream has no system resource, so the close inside readXml has no effect
		// here.
		return readXml(new ByteArrayInputStream(xml));
	}
	
	public static List<SoftRecommendItem> readXml_soft(InputStream xml)
	throws Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// the content handlers match on localName, which only a namespace-aware parser fills in
		saxParserFactory.setNamespaceAware(true);
		// do not resolve external entities
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLContentHandler_soft contentHandler = new XMLContentHandler_soft();
		try
		{
			// Errors are caught here, so a malformed document yields a partial or empty list
			// instead of an exception.
			saxParser.parse(xml, contentHandler);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		xml.close();
		return contentHandler.getInstallNeedList();
	}
	
	public static List<SoftRecommendItem> readXml_soft(byte[] xml) throws Exception {
		return readXml_soft(new ByteArrayInputStream(xml));
	}
}
