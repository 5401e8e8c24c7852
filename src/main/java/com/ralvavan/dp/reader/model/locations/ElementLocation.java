/*
 * Keeps an element id as its location and passes the location type to ReaderLocation. The location
 * stays null until setLocation is called.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * Location of an element, by its id.
 * Keeps the string given to setLocation and returns it from getLocation.
 */
public class ElementLocation extends ReaderLocation {
	private static final long serialVersionUID = 1L;

	private String location;

	public ElementLocation(int locationType) {
		super(locationType);
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getLocation() {
		return location;
	}
}
