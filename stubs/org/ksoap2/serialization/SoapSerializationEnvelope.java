// Stands in for ksoap2-android's SoapSerializationEnvelope (.NET style, result read as text).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The text of the result element (its toString() is the JSON the service sent), or null. */
	public Object getResponse() {
		return bodyIn;
	}
}
