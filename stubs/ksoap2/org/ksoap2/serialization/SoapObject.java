package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stand-in for ksoap2's SoapObject (ksoap2 is served by no registry here): an element with named
 * properties - the method call SoapHandler builds, and the elements of a reply that have children.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}
}
