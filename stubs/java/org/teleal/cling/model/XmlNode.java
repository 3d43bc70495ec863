// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An element of a parsed XML document. Names are local names, without namespace.
 */
public class XmlNode {

	public final String name;

	public final Map<String, String> attributes = new HashMap<String, String>();

	public final List<XmlNode> children = new ArrayList<XmlNode>();

	private final StringBuilder text = new StringBuilder();

	private XmlNode(String name) {
		this.name = name;
	}

	public static XmlNode parse(String xml) throws IOException {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
			Deque<XmlNode> open = new ArrayDeque<XmlNode>();
			XmlNode root = null;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					XmlNode node = new XmlNode(reader.getLocalName());
					for (int i = 0; i < reader.getAttributeCount(); i++) {
						node.attributes.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
					}
					if (root == null) {
						root = node;
					} else {
						open.peek().children.add(node);
					}
					open.push(node);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					open.pop();
				} else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && !open.isEmpty()) {
					open.peek().text.append(reader.getText());
				}
			}
			if (root == null) {
				throw new IOException("No XML element");
			}
			return root;
		} catch (XMLStreamException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public String text() {
		return text.toString().trim();
	}

	/**
	 * The first child element of the given name, or null.
	 */
	public XmlNode child(String childName) {
		for (XmlNode child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The text of the first child element of the given name, or null.
	 */
	public String text(String childName) {
		XmlNode child = child(childName);
		return child == null ? null : child.text();
	}
}
