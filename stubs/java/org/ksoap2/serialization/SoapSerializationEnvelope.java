// Stand-in for the SOAP client library's org.ksoap2.serialization.SoapSerializationEnvelope: it
// writes a SoapObject body as XML elements and reads the response body back into SoapObject and
// SoapPrimitive values.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * True for .NET services: the request element declares its namespace as the default one, so
	 * the parameter elements are in it too; otherwise only the request element is qualified.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (!(bodyOut instanceof SoapObject)) {
			return;
		}
		SoapObject request = (SoapObject) bodyOut;
		if (dotNet) {
			sb.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
			writeProperties(sb, request);
			sb.append("</").append(request.name).append('>');
		} else {
			sb.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
			writeProperties(sb, request);
			sb.append("</n0:").append(request.name).append('>');
		}
	}

	private void writeProperties(StringBuilder sb, SoapObject o) {
		for (int i = 0; i < o.propertyNames.size(); i++) {
			String name = o.propertyNames.get(i);
			Object value = o.propertyValues.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else if (value instanceof SoapObject) {
				sb.append('<').append(name).append('>');
				writeProperties(sb, (SoapObject) value);
				sb.append("</").append(name).append('>');
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject response = new SoapObject(p.getNamespace(), p.getName());
		readChildren(p, response);
		bodyIn = response;
	}

	/**
	 * Reads up to the end tag of the current element, adding each child element to o. Returns the
	 * element's own text.
	 */
	private String readChildren(XmlPullParser p, SoapObject o) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		while (true) {
			int type = p.next();
			if (type == XmlPullParser.START_TAG) {
				o.addProperty(p.getName(), readElement(p));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
				return text.toString();
			}
		}
	}

	/**
	 * An element with child elements becomes a SoapObject, one with text only a SoapPrimitive.
	 */
	private Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		String text = readChildren(p, o);
		if (o.propertyNames.isEmpty()) {
			return new SoapPrimitive(o.namespace, o.name, text);
		}
		return o;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
