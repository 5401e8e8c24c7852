package com.ralvavan.dp.reader.model.locations;

/**
 * Supports basic location : index of the current page.
 * Furthermore, it contains also a spread index, and a section index (when a section is displayed, always <code>0</code>).
 */
public class PagePositionLocation extends ReaderLocation {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Absolute location in form [numSection]/[numSpread]/[numPageInSpread].
	 * Only filled up when string is set, and used for encoding/decoding .
	 */
	private String location;

	private int _numSection, _numSpread, _numPage;
	
	/**
	 * Leaves all indices at 0 and the location string null until setLocation is called.
	 */
	public PagePositionLocation(int locationType) {
		super(locationType);
	}

	public PagePositionLocation(int numSection, int numSpread, int numPage) {
		super(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
		_numSection = numSection;
		_numSpread = numSpread;
		_numPage = numPage;
	}

	
	/**
	 * Set location. String passed is expected to be of following form :
	 * [numSection]/[numSpread]/[numPageInSpread]
	 */
	@Override
	public void setLocation(String location) {
		// A null string is ignored, and the previous string and indices are kept.
		if (location == null) return;
		
		this.location = location;
		// "2/5/1" sets section 2, spread 5 and page 1. "3" sets only the section and leaves the
		// other indices unchanged. A non-numeric part throws NumberFormatException after the
		// string has already been stored.
		String[] parsedParameters = location.split(ENCODE_DIV);
		if (parsedParameters.length > 0)
			_numSection = Integer.parseInt(parsedParameters[0]);
		if (parsedParameters.length > 1)
			_numSpread = Integer.parseInt(parsedParameters[1]);
		if (parsedParameters.length > 2)
			_numPage = Integer.parseInt(parsedParameters[2]);
	}
	
	/**
	 * Get location, as it was last set. Location is in the following form :
	 * [numSection]/[numSpread]/[numPageInSpread]
	 */
	@Override
	public String getLocation() {
		// This string is not rebuilt from the indices. The setters and the three-index constructor
		// leave it unchanged, so it may be null. getPath always reflects the current indices.
		return location;
	}
	
	/**
	 * Gets the section index.
	 * @return
	 */
	public int getNumSection() {
		return _numSection;
	}
	
	/**
	 * Update the section index.
	 * @param numSection
	 */
	public void setNumSection(int numSection) {
		_numSection = numSection;
	}
	
	/**
	 * Gets the spread index, in section.
	 * @return
	 */
	public int getNumSpread() {
		return _numSpread;
	}
	
	/**
	 * Update the spread index, in section.
	 * @param numSpread
	 */
	public void setNumSpread(int numSpread) {
		_numSpread = numSpread;
	}
	
	/**
	 * Gets the page index, in section.
	 * @return
	 */
	public int getNumPage() {
		return _numPage;
	}
	
	/**
	 * Update the page index, in section.
	 * @param numPage
	 */
	public void setNumPage(int numPage) {
		_numPage = numPage;
	}

	/**
	 * Gets the path of the location, or, for this class, an equivalent : like a path in section 0, but with pages / spreads.
	 * @return
	 */
	public String getPath() {
		return String.format("%d/%d/%d", _numSection, _numSpread, _numPage);
	}
	
	
	@Override
	public String toString() {
		return "PagePositionLocation [numSection=" + _numSection + ", numSpread="
				+ _numSpread + ", numPage=" + _numPage + "]";
	}
	
	
}
