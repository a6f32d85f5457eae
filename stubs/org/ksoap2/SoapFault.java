/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault, written for this project (ksoap2 is not served by
 * any registry). A SOAP 1.1 Fault answered by the server; checked, an IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
	}
}
