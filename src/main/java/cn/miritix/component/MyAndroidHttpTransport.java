package cn.miritix.component;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP 1.1 over HTTP, with a time limit on connecting and reading.
 * 
 * call() writes envelope.bodyOut as a SOAP 1.1 request, POSTs it and reads the reply into
 * envelope.bodyIn: the text of the first child of the Body's response element (null when there is
 * none or it is xsi:nil), or a SoapFault when the Body holds a Fault. getResponse() then returns
 * that text or throws that fault.
 * 
 * When the system property pimsky.server is set (for example http://127.0.0.1:8000), it replaces
 * the scheme://host:port of the url; the path and query stay.
 */
public class MyAndroidHttpTransport {

	private static final String TAG = "MyAndroidHttpTransport";

	private String url;
	private int timeout;

	/** When true, the request and the reply are logged. */
	public boolean debug;

	public MyAndroidHttpTransport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		envelope.bodyIn = null;
		byte[] request = writeRequest(envelope);
		if (debug) {
			Log.d(TAG, "request: " + new String(request, "UTF-8"));
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl())
				.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\""
					+ (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();

			// A SOAP 1.1 Fault comes with status 500; any other error status is no SOAP reply.
			int code = conn.getResponseCode();
			InputStream is = code >= 400 ? conn.getErrorStream() : conn
					.getInputStream();
			if (is == null || (code >= 300 && code != 500)) {
				throw new IOException("HTTP " + code + " from " + serverUrl());
			}
			byte[] reply = readAll(is);
			if (debug) {
				Log.d(TAG, "reply: " + new String(reply, "UTF-8"));
			}
			readReply(reply, envelope);
		} finally {
			conn.disconnect();
		}
	}

	private String serverUrl() {
		String server = System.getProperty("pimsky.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		String rest = pathStart < 0 ? "" : url.substring(pathStart);
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}

	private byte[] writeRequest(SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		SoapObject body = envelope.bodyOut;
		String ns = body.getNamespace() == null ? "" : body.getNamespace();
		String propertyNs = envelope.dotNet ? ns : "";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.setPrefix("soapenv", SoapEnvelope.ENV);
		s.setPrefix("xsi", SoapEnvelope.XSI);
		s.startTag(SoapEnvelope.ENV, "Envelope");
		s.startTag(SoapEnvelope.ENV, "Body");
		if (ns.length() > 0) {
			s.setPrefix("n0", ns);
		}
		s.startTag(ns, body.getName());
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			s.startTag(propertyNs, name);
			if (value == null) {
				s.attribute(SoapEnvelope.XSI, "nil", "true");
			} else {
				s.text(value.toString());
			}
			s.endTag(propertyNs, name);
		}
		s.endTag(ns, body.getName());
		s.endTag(SoapEnvelope.ENV, "Body");
		s.endTag(SoapEnvelope.ENV, "Envelope");
		s.endDocument();
		return out.toByteArray();
	}

	private void readReply(byte[] reply, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(new ByteArrayInputStream(reply), null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");

		// Header, if any, is skipped.
		boolean body = false;
		while (nextChild(p)) {
			if (SoapEnvelope.ENV.equals(p.getNamespace())
					&& "Body".equals(p.getName())) {
				body = true;
				break;
			}
			readText(p);
		}
		if (!body) {
			throw new XmlPullParserException("SOAP reply without Body", p, null);
		}
		if (!nextChild(p)) {
			return;
		}

		if (SoapEnvelope.ENV.equals(p.getNamespace())
				&& "Fault".equals(p.getName())) {
			String faultcode = null;
			String faultstring = null;
			while (nextChild(p)) {
				if ("faultcode".equals(p.getName())) {
					faultcode = readText(p);
				} else if ("faultstring".equals(p.getName())) {
					faultstring = readText(p);
				} else {
					readText(p);
				}
			}
			envelope.bodyIn = new SoapFault(faultcode, faultstring);
			return;
		}

		// p is on the operation's response element; its first child is the result.
		if (nextChild(p)) {
			boolean nil = "true".equals(p.getAttributeValue(SoapEnvelope.XSI,
					"nil"));
			String text = readText(p);
			envelope.bodyIn = nil ? null : text;
		}
	}

	/**
	 * Moves to the next child element of the current element and returns true, or to the
	 * current element's end tag and returns false.
	 */
	private static boolean nextChild(XmlPullParser p)
			throws XmlPullParserException, IOException {
		while (true) {
			int type = p.next();
			if (type == XmlPullParser.START_TAG) {
				return true;
			}
			if (type == XmlPullParser.END_TAG) {
				return false;
			}
			if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("SOAP reply ends early", p, null);
			}
		}
	}

	/** Returns all the text inside the current element and moves to its end tag. */
	private static String readText(XmlPullParser p)
			throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			int type = p.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("SOAP reply ends early", p, null);
			}
		}
		return text.toString();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}
}
