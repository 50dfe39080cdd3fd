/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named element in a namespace with ordered, named properties. */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
