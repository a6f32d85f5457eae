/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written for this project (ksoap2 is not served by
 * any registry). Only what the project's code uses: the SOAP 1.1 version constant and the
 * namespaces that cn.miritix.component.MyAndroidHttpTransport writes and reads.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version the project uses. */
	public static final int VER11 = 110;

	/** Namespace of the SOAP 1.1 Envelope, Header, Body and Fault elements. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Namespace of the xsi:nil attribute written for a null property. */
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public SoapEnvelope(int version) {
	}
}
