// Stands in for ksoap2-android's SoapObject: a named request with ordered properties.
package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<Map.Entry<String, Object>> props = new ArrayList<Map.Entry<String, Object>>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		props.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public List<Map.Entry<String, Object>> properties() {
		return props;
	}
}
