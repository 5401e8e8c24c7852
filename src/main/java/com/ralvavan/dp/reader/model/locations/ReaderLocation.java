package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * String-based location.
 * Its type is defined through {@link #_locationType}.
 */
public class ReaderLocation implements Serializable {
	
	/**
	 * Supports basic location : index of the current page.
	 * Furthermore, it contains also a spread index, and a section index (when a section is displayed, always <code>0</code>).
	 */
	public static final int LOCATION_TYPE_PAGE_POSITION = 0;
	/**
	 * Supports moving between anchors
	 */
	public static final int LOCATION_TYPE_ANCHOR = 1;
	/**
	 * Supports moving to a given scene, using its index
	 */
	public static final int LOCATION_TYPE_SCENE = 2;
	/**
	 * Supports moving to a given element, using its id
	 */
	public static final int LOCATION_TYPE_ELEMENT = 3;
	
	public static final String ENCODE_PREFIX = "readerLocation://";
	
	public static final String ENCODE_DIV = "/";
	
	
	private static final long serialVersionUID = 1L;
	
	private int _locationType;

	public ReaderLocation(int locationType) {
		_locationType = locationType;
	}
	
	
	/**
	 * Instanciate a location of given type
	 * @param typeText String-based location type
	 * @return
	 */
	public static ReaderLocation createReaderLocation( String typeText ) {
		// Non-numeric text falls back to -1, which yields a plain ReaderLocation rather than null.
		int locationType = -1;
		try {
			locationType = Integer.parseInt(typeText);
		} catch (NumberFormatException nfe) { }
		
		return createReaderLocation(locationType);
	}	
	
	/**
	 * Instanciate a location of given type
	 * @param locationType Location type
	 * @return
	 */
	public static ReaderLocation createReaderLocation( int locationType ) {
		ReaderLocation readerLocation;
		
		switch ( locationType ) {
		case LOCATION_TYPE_PAGE_POSITION :
			readerLocation = new PagePositionLocation(locationType);
			break;
		case LOCATION_TYPE_ANCHOR : 
			readerLocation = new AnchorLocation(locationType);
			break;
		case LOCATION_TYPE_SCENE : 
			readerLocation = new SceneLocation(locationType);			
			break;
		case LOCATION_TYPE_ELEMENT : 
			readerLocation = new ElementLocation(locationType);			
			break;
			
		// Unknown types get a base location whose setLocation ignores its input and whose
		// getLocation returns "".
		default :
			readerLocation = new ReaderLocation(locationType);
		}
		
		
		return readerLocation;
	}
	
	
	/**
	 * Set location. Location represents a string passed.
	 * Does nothing here; subclasses override it.
	 */
	public void setLocation(String location) { }
	
	/**
	 * Get location. Location represents a string passed.
	 */
	public String getLocation() { return ""; }
	

	public int getLocationType() {
		return _locationType;
	}
	
	/**
	 * Encode a ReaderLocation
	 * @return
	 */
	public String encode() {
		return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
	}
	
	
	/**
	 * Decode a value and create a {@link ReaderLocation}
	 * @param encoded
	 * @return
	 */
	public static ReaderLocation decode(String encoded) { 
		if ( TextUtils.isEmpty(encoded) )
			return null;
		
		if ( !encoded.startsWith(ENCODE_PREFIX) )
			return null;
		
		int typeStart = ENCODE_PREFIX.length();
		// The type is the text between the prefix and the next divider. Everything after that
		// divider, later dividers included, is handed to setLocation.
		int typeEnd = encoded.indexOf(ENCODE_DIV, typeStart);
		
		// With no divider after the prefix there is no type field to read, so decoding gives null.
		if ( typeEnd <= 0 ) 
			return null;
		
		ReaderLocation readerLocation = createReaderLocation(encoded.substring(typeStart, typeEnd));
		if ( readerLocation != null ) {
			String location = encoded.substring(typeEnd+1);
			readerLocation.setLocation(location);
			
		}
		return readerLocation;
	}
}
