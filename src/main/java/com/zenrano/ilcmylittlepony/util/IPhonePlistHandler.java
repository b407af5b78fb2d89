package com.zenrano.ilcmylittlepony.util;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SAX handler for Apple XML property lists. dict becomes a Map, array a List, and every scalar
 * (string, integer, real, date, data, true, false) its text.
 */
public class IPhonePlistHandler extends DefaultHandler
{
	// open dicts and arrays, innermost first
	private LinkedList<Object> containers = new LinkedList<Object>();
	// keys read in open dicts whose values are still to come
	private LinkedList<String> keys = new LinkedList<String>();
	private StringBuilder text = new StringBuilder();
	private Object root;

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getArrayResult()
	{
		return (List<Map<String, Object>>) root;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getMapResult()
	{
		return (Map<String, Object>) root;
	}

	/**
	 * The plist DTD is not fetched, as on the device.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if ("dict".equals(qName))
		{
			containers.push(new HashMap<String, Object>());
		} else if ("array".equals(qName))
		{
			containers.push(new ArrayList<Object>());
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		Object value;
		if ("plist".equals(qName))
		{
			return;
		} else if ("key".equals(qName))
		{
			keys.push(text.toString());
			return;
		} else if ("dict".equals(qName) || "array".equals(qName))
		{
			value = containers.pop();
		} else if ("true".equals(qName) || "false".equals(qName))
		{
			value = qName;
		} else
		{
			value = text.toString();
		}

		Object parent = containers.peek();
		if (parent instanceof Map)
		{
			((Map<String, Object>) parent).put(keys.pop(), value);
		} else if (parent instanceof List)
		{
			((List<Object>) parent).add(value);
		} else
		{
			root = value;
		}
	}
}
