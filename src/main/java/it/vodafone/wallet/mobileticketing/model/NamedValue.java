/*
 * Name and value pair whose natural ordering compares names alone; compareTo casts its argument to
 * NamedValue, so any other type throws ClassCastException.
 */
package it.vodafone.wallet.mobileticketing.model;

public class NamedValue implements Comparable<Object> {
	private String name;
	private String value;

	public NamedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}	
	
	public int compareByName(NamedValue another) {
		return name.compareTo(another.name);
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(Object o) {
		return compareByName((NamedValue)o);
	}
}
