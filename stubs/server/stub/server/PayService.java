package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the card-payment web service that FamobilePayUI calls (POST /pay on the HTTP
 * stand-in): a SOAP 1.1 or 1.2 request of the method Galaxy_PaymentCard (namespace
 * http://tempuri.org/) with the parameters Server_ID, fa_account, Pin_card, serial_card,
 * type_card, UserName, Signature and ChannelID. Signature is the upper-case hex MD5 of
 * fa_account, Pin_card, serial_card, type_card and UserName joined. The answer,
 * Galaxy_PaymentCardResult, is "code|gold|message": code 0 with gold above 0 would be a paid
 * card; this stand-in charges no card, so it answers unpaid (code 1, gold 0), or code 2 for a bad
 * signature, 3 for a missing card code or serial. A request that is no such SOAP call gets a
 * SOAP fault.
 */
final class PayService {
	static final String NS = "http://tempuri.org/";
	static final String METHOD = "Galaxy_PaymentCard";
	static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String UNPAID = "1|0|Unpaid: the card was not charged.";

	private PayService() {
	}

	static void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		String env = ENV11;
		String result;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(in);
			Element envelope = doc.getDocumentElement();
			if (ENV12.equals(envelope.getNamespaceURI())) {
				env = ENV12;
			}
			Element call = bodyElement(envelope, env);
			if (call == null || !METHOD.equals(call.getLocalName()) || !NS.equals(call.getNamespaceURI())) {
				throw new IllegalArgumentException("no " + METHOD + " call");
			}
			result = answer(call);
		} catch (Exception e) {
			String fault = env.equals(ENV12)
					? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
							+ escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>"
					: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
							+ "</faultstring></soap:Fault>";
			send(ex, env, 500, fault);
			return;
		}
		send(ex, env, 200, "<" + METHOD + "Response xmlns=\"" + NS + "\"><" + METHOD + "Result>" + escape(result)
				+ "</" + METHOD + "Result></" + METHOD + "Response>");
	}

	/** The result of a card payment request: never paid. */
	static String answer(Element call) {
		String pin = param(call, "Pin_card"), serial = param(call, "serial_card");
		if (pin.isEmpty() || serial.isEmpty()) {
			return "3|0|The card code and serial are needed.";
		}
		String sign = World.md5(param(call, "fa_account") + pin + serial + param(call, "type_card") + param(call, "UserName"));
		if (!sign.equalsIgnoreCase(param(call, "Signature"))) {
			return "2|0|The request's signature is wrong.";
		}
		return UNPAID;
	}

	private static Element bodyElement(Element envelope, String env) {
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Body".equals(n.getLocalName()) && env.equals(n.getNamespaceURI())) {
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c instanceof Element) {
						return (Element) c;
					}
				}
			}
		}
		return null;
	}

	/** The text of the call's parameter element of that name, "" when absent. */
	private static String param(Element call, String name) {
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}

	private static void send(HttpExchange ex, String env, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + env + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type",
				(env.equals(ENV12) ? "application/soap+xml" : "text/xml") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
