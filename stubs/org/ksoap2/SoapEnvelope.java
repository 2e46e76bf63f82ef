// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope: writes a SOAP 1.1 request and reads the reply's result.
package org.ksoap2;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * version is ignored and every envelope uses the SOAP 1.1 namespace, whereas ksoap2 writes the
	 * SOAP 1.2 one for VER12.
	 */
	public byte[] toXml() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Header /><v:Body><").append(o.getName()).append(" xmlns=\"")
				.append(escape(o.getNamespace())).append("\">");
		for (Map.Entry<String, Object> e : o.properties()) {
			b.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
					.append("</").append(e.getKey()).append('>');
		}
		b.append("</").append(o.getName()).append("></v:Body></v:Envelope>");
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply: bodyIn = text of the response element's first child, null when there is none. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Node body = f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		Element rsp = body == null ? null : first(body);
		if (rsp == null) {
			throw new java.io.IOException("no SOAP body");
		}
		// A fault surfaces as a plain IOException with the faultstring; ksoap2 throws its
		// SoapFault subclass.
		if ("Fault".equals(rsp.getLocalName())) {
			Node fs = rsp.getElementsByTagName("faultstring").item(0);
			throw new java.io.IOException("SOAP fault: " + (fs == null ? "" : fs.getTextContent()));
		}
		Element result = first(rsp);
		bodyIn = result == null ? null : result.getTextContent();
	}

	private static Element first(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				return (Element) c;
			}
		}
		return null;
	}
}
