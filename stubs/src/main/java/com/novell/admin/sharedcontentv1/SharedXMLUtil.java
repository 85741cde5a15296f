/*
 * Stand-in for the shared content library's SharedXMLUtil (outside code): XML helpers on the
 * JDK's DOM.
 */
package com.novell.admin.sharedcontentv1;

import com.novell.xml.dom.DocumentFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SharedXMLUtil
{
	/** The outcome of parsing: the document, or null when the text is not well-formed XML. */
	public static class ParsedDocument
	{
		public Document m_xmlDocument;
	}

	/**
	 * @param declaration whether the text starts with an XML declaration
	 * @param indent whether elements go on lines of their own
	 */
	public static String serializeXMLDocument(Document document, boolean declaration, boolean indent)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static ParsedDocument parseXMLDocument(String text)
	{
		ParsedDocument result = new ParsedDocument();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			result.m_xmlDocument = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		}
		catch (Exception e)
		{
			SharedUtil.debugStackTrace(e);
		}
		return result;
	}

	public static Document cloneDocument(Document document)
	{
		Document copy = DocumentFactory.newDocument();
		copy.appendChild(copy.importNode(document.getDocumentElement(), true));
		return copy;
	}

	/** The first child element with that tag directly under the parent, or null. */
	public static Element getChildElementByTagName(Element parent, String tagName)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && child.getNodeName().equals(tagName))
				return (Element) child;
		}
		return null;
	}

	/** The first text or CDATA child of the element, or null. */
	public static Node getTextNodeChild(Element element)
	{
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				return child;
		}
		return null;
	}

	public static String getTextNodeChild_Value(Element element)
	{
		Node text = getTextNodeChild(element);
		return text == null ? null : text.getNodeValue();
	}
}
