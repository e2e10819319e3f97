/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request for
 * bodyOut and reads the reply into SoapObject / SoapPrimitive / String values.
 * See README.md, "Stand-ins".
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** parameters in the operation's namespace, as a .NET service reads them */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** the request document */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
				.append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		// The default xmlns puts every parameter element in the operation's namespace, whatever
		// dotNet holds. The real ksoap2 envelope qualifies parameters that way only when dotNet is
		// set.
		sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace()))
				.append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</")
						.append(name).append('>');
			}
		}
		sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** reads a reply document; a SOAP fault ends in an IOException */
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			Element body = firstChild(root);
			Element reply = firstChild(body);
			// A fault throws here, so HttpTransportSE.call fails. The real envelope keeps a
			// SoapFault in bodyIn and throws it from getResponse instead.
			if ("Fault".equals(reply.getLocalName())) {
				bodyIn = reply.getTextContent();
				throw new IOException("SOAP fault: " + bodyIn);
			}
			SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
			for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					result.addProperty(n.getLocalName(), read((Element) n));
				}
			}
			bodyIn = result;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** the operation's result element, or its only value */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject)) {
			throw new IOException("no reply: " + bodyIn);
		}
		SoapObject reply = (SoapObject) bodyIn;
		return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
	}

	private Object read(Element e) {
		if (firstChild(e) != null) {
			SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					o.addProperty(n.getLocalName(), read((Element) n));
				}
			}
			return o;
		}
		String text = e.getTextContent();
		if (e.getAttributeNS(XSI, "type").endsWith(":string")) {
			return text;
		}
		if (text.length() == 0) {
			return new SoapObject(e.getNamespaceURI(), "anyType");
		}
		return new SoapPrimitive(text);
	}

	private static Element firstChild(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
