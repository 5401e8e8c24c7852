/*
 * Keeps an anchor name as its location and passes the location type to ReaderLocation. The
 * location stays null until setLocation is called.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * Location of an anchor, by its name.
 * Keeps the string given to setLocation and returns it from getLocation.
 */
public class AnchorLocation extends ReaderLocation {
	private static final long serialVersionUID = 1L;

	private String location;

	public AnchorLocation(int locationType) {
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
