// Stand-in for the SOAP client library's org.ksoap2.SoapEnvelope (not served by any package
// registry). An envelope of SOAP version 1.1 or 1.2: it writes the request XML around its body and
// reads the body of the response.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The body read from the response. */
	public Object bodyIn;
	/** The body to send. */
	public Object bodyOut;
	public int version;
	/** The envelope namespace of this version. */
	public String env;

	public SoapEnvelope(int version) {
		this.version = version;
		this.env = version == VER12 ? ENV12 : ENV11;
	}

	/**
	 * The whole request document, in UTF-8 when sent.
	 */
	public String createRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(env).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		writeBody(sb);
		sb.append("</v:Body>");
		sb.append("</v:Envelope>");
		return sb.toString();
	}

	/**
	 * Reads a response document. The Header, if any, is skipped; the Body's content goes to
	 * parseBody. A SOAP fault is thrown as an IOException carrying its reason.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, env, "Envelope");
		p.nextTag();
		if (p.getEventType() == XmlPullParser.START_TAG && "Header".equals(p.getName())) {
			skip(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, env, "Body");
		p.nextTag();
		bodyIn = null;
		if (p.getEventType() == XmlPullParser.START_TAG) {
			if ("Fault".equals(p.getName()) && env.equals(p.getNamespace())) {
				throw new IOException("SOAP fault: " + readFault(p));
			}
			parseBody(p);
		}
	}

	protected abstract void writeBody(StringBuilder sb);

	/**
	 * Called on the start tag of the Body's first element; reads that element up to its end tag.
	 */
	protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;

	/**
	 * The text of faultstring (1.1) or Reason/Text (1.2), joined.
	 */
	private String readFault(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder reason = new StringBuilder();
		int depth = 1;
		boolean inReason = false;
		while (depth > 0) {
			int type = p.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
				String n = p.getName();
				if ("faultstring".equals(n) || "Text".equals(n)) {
					inReason = true;
				}
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
				inReason = false;
			} else if (type == XmlPullParser.TEXT && inReason) {
				reason.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return reason.toString().trim();
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int type = p.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			} else if (type == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}
}
