/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served by Maven Central):
 * only the members this app calls. See README.md, "Stand-ins".
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	/** the request body, a SoapObject */
	public Object bodyOut;
	/** the reply body, or the fault text */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
