/*
 * Parses an XML string into a DOM document and reads text and attribute values from its nodes.
 * Parse progress and errors go to the debug logger.
 */
package ads.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ads.vast.model.Logger;

public class XmlTools {

	public static String	TAG	= "XmlTools";

	public static Document stringToDocument(String xml) {
		Logger.log(TAG, "stringToDocument");
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse external entities where the parser supports these features
			try {
				// A parser that rejects a feature throws here; that is ignored and parsing goes
				// ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			StringReader reader = new StringReader(xml);
			inputSource.setCharacterStream(reader);
			// Any setup or parse error is logged and gives a null document.
			doc = builder.parse(inputSource);
		} catch (Exception e) {
			Logger.logError(TAG, e.getMessage(), e);
			return null;
		}
		return doc;
	}

	/**
	 * Returns the first trimmed non-empty text, CDATA or comment child; if all are blank, the last
	 * trimmed value, which is empty; with no such child, null.
	 */
	public static String getFirstText(Node elem) {
		NodeList list = elem.getChildNodes();
		String data = null;
		for (int i = 0; i < list.getLength(); i++) {
			if (!(list.item(i) instanceof CharacterData)) {
				continue;
			}
			data = ((CharacterData) list.item(i)).getData().trim();
			if (data.length() != 0) {
				return data;
			}
		}
		return data;
	}

	/**
	 * Gives an empty string when the node is null or lacks the attribute.
	 */
	public static String getAttribute(Node elem, String name) {
		String str = "";
		if (elem == null) {
			return str;
		}
		NamedNodeMap attrs = elem.getAttributes();
		Node attr = attrs.getNamedItem(name);
		if (attr != null) {
			str = attr.getNodeValue();
		}
		return str;
	}

}
