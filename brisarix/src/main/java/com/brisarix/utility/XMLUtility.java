package com.brisarix.utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XMLUtility {

	/**
	 * Shared by every call: each setup clears it and refills it with "path $$$$$$$$$$ value"
	 * entries.
	 */
	static List<String> listFromXML = new ArrayList<String>();

	/**
	 * Purpose: To print all the available nodes and their text in the XML Url
	 * parameter
	 * 
	 * @param url
	 *            XML URL
	 */
	public static void printParsedXML(URL url) {
		try {
			setup(url);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String entry : listFromXML) {
			System.out.println(entry.split("\\${10}")[0] + " : " + entry.split("\\${10}")[1]);
		}
	}

	/**
	 * Purpose: To fetch a node value from XML as a list object.
	 * 
	 * @param url
	 *            XML URL
	 * @param nodeName
	 *            node whose value needs to be fetched. Example
	 *            Business_type(for more help please refer to the node xpath)
	 * @param index
	 *            index of the node as fetched by the node value.
	 * @param parent
	 *            node's Parents (optional) needs to implemented only when two
	 *            nodes have the same name.
	 */
	public static List<String> getNodevalue(URL url, String nodeName, int index, String... parent) {
		try {
			// If fetching or parsing fails, the list has already been cleared, so the result is
			// empty.
			setup(url);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<String> listToBePassed = new ArrayList<>();
		int i = 0;
		int j = 0;
		int k = 0;
		for (i = 0; i < listFromXML.size(); i++) {
			// A path ending in nodeName is a leaf match, so only one value is returned.
			boolean checker = listFromXML.get(i).split("\\${10}")[0].trim().endsWith(nodeName);
			// Both name and parent use substring matching on the dotted path, so "type" also
			// matches "Business_type".
			if ((listFromXML.get(i).split("\\${10}")[0].trim()).contains(nodeName)) {
				if ((parent.length > 0)
						&& (!((listFromXML.get(i).split("\\${10}")[0].trim()).contains(parent[0])))) {
					continue;
				}
				// k counts matching entries, and collection starts at the index-th one. j holds
				// the list position expected next, so values are gathered while matches stay
				// adjacent, and the first non-adjacent match ends the run. For
				// <a><x><v>1</v><w>2</w></x></a>, nodeName "x" with index 0 gives [1, 2].
				if (j == 0 && k == index) {
					listToBePassed.add(listFromXML.get(i).split("\\${10}")[1].trim());
					j = i;
					index = index + 1;
					j = j + 1;

					if (checker) {

						return listToBePassed;
					}
				} else if (j == i && k == index) {

					listToBePassed.add(listFromXML.get(i).split("\\${10}")[1].trim());
					j = j + 1;
					index = index + 1;
				} else if (j != i && j != 0) {
					
					return listToBePassed;
				}

				k = k + 1;
			}
		}

		return listToBePassed;
	}

	/**
	 * External entities and external DTD loading are switched off. Whitespace-only text is dropped
	 * later by addToList.
	 */
	private static void setup(URL url) throws ParserConfigurationException, SAXException, IOException {
		listFromXML.clear();
		InputStream inputXml = url.openConnection().getInputStream();
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the fetched document
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setNamespaceAware(true);
		dbFactory.setIgnoringElementContentWhitespace(true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(inputXml);
		doc.getDocumentElement().normalize();
		Element rootElement = doc.getDocumentElement();
		NodeList rootNodeList = rootElement.getChildNodes();
		// Paths start at the root name and are joined by ".", for example catalog.book.title.
		String path = rootElement.getNodeName();
		passList(rootNodeList, path);
	}

	private static boolean checkForChildNode(Node node) {
		if (node.hasChildNodes()) {
			return true;
		}
		return false;
	}

	private static void addToList(Node n, String path) {

		if (n instanceof Text) {
			String value = n.getNodeValue().trim();
			if (value.equals(""))
				return;
		}

		// The callers' split regex expects exactly ten dollar signs here. Childless elements are
		// added with a null value, and comments are added with their text.
		listFromXML.add(path + " $$$$$$$$$$ " + n.getNodeValue());
	}

	private static void passList(NodeList rootNodeList, String path) {
		for (int i = 0; i < rootNodeList.getLength(); i++) {
			// Only nodes without children are recorded, under their parent's path, so a text
			// value's path ends with its element name.
			if (checkForChildNode(rootNodeList.item(i))) {
				passList(rootNodeList.item(i).getChildNodes(), path + "." + rootNodeList.item(i).getNodeName());
			} else {
				addToList(rootNodeList.item(i), path);
			}
		}
	}

}
