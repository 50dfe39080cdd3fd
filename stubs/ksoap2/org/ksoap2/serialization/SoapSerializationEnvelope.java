/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/** Writes a SoapObject as a SOAP 1.1 request and reads the reply body back into SoapObjects. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Parameters go in the method's namespace instead of none. */
	public boolean dotNet;
	/** Leaves out the xsi:type attributes. */
	public boolean implicitTypes;
	boolean addAdornments = true;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	public String writeRequest() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD
				+ "\" xmlns:c=\"" + ENC + "\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
		sb.append('<').append(body.name).append(" xmlns=\"").append(escape(body.namespace)).append('"');
		if (addAdornments) {
			sb.append(" id=\"o0\" c:root=\"1\"");
		}
		sb.append('>');
		for (int i = 0; i < body.names.size(); i++) {
			String name = body.names.get(i);
			Object value = body.values.get(i);
			sb.append('<').append(name);
			if (!dotNet) {
				sb.append(" xmlns=\"\"");
			}
			if (value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			String text;
			String type;
			if (value instanceof byte[]) {
				if (!base64) {
					throw new RuntimeException("Cannot serialize: " + name);
				}
				text = Base64.getEncoder().encodeToString((byte[]) value);
				type = "c:base64";
			} else {
				text = escape(value.toString());
				type = "d:string";
			}
			if (!implicitTypes) {
				sb.append(" i:type=\"").append(type).append('"');
			}
			sb.append('>').append(text).append("</").append(name).append('>');
		}
		sb.append("</").append(body.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Sets bodyIn to the first element of the reply's Body. */
	public void parseResponse(InputStream in) throws XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XmlPullParserException(e.toString());
		}
		if (!"Envelope".equals(root.getLocalName()) || !ENV.equals(root.getNamespaceURI())) {
			throw new XmlPullParserException("expected: START_TAG {" + ENV + "}Envelope");
		}
		for (Element child = firstElement(root); child != null; child = nextElement(child)) {
			if ("Body".equals(child.getLocalName()) && ENV.equals(child.getNamespaceURI())) {
				Element first = firstElement(child);
				bodyIn = first == null ? null : read(first);
				return;
			}
		}
		throw new XmlPullParserException("expected: START_TAG {" + ENV + "}Body");
	}

	/** An element with child elements becomes a SoapObject; one with text only, its text. */
	private static Object read(Element element) {
		if (firstElement(element) == null) {
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element child = firstElement(element); child != null; child = nextElement(child)) {
			object.addProperty(child.getLocalName(), read(child));
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		Node node = parent.getFirstChild();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static Element nextElement(Node previous) {
		Node node = previous.getNextSibling();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
