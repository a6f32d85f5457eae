/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written for this
 * project (ksoap2 is not served by any registry). Holds the request (bodyOut) and what
 * cn.miritix.component.MyAndroidHttpTransport read back (bodyIn).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** When true, the properties are written in the operation's namespace; else unqualified. */
	public boolean dotNet;

	/** The request: the operation and its properties. */
	public SoapObject bodyOut;

	/** What the last call read: the result's text (null when none), or the SoapFault answered. */
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Returns the text of the operation's result, or null when the call read no result; throws
	 * the fault when the server answered one.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}
}
