// Stands in for ksoap2-android's MarshalBase64; every value the app sends is already text, so register does nothing.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
	}
}
