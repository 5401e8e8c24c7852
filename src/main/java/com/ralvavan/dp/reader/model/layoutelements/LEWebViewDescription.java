package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Special web view description.
 * It also support a "special" html content (not an url)
 */
public class LEWebViewDescription extends LayoutElementDescription {
    private static final long serialVersionUID = 1L;
    private FileSource _fileSource = null;
	private LEImageDescription _alternateImageDescription = null;
	private Map<String, List<AveActionDescription>> _webActionLists = new HashMap<String, List<AveActionDescription>>();
	private boolean _canScroll = true;
	private boolean _canScale = true;
	private boolean _backgroundTransparent = true;
	private boolean _preload = false;
	private List<ScrollableZone> _scrollableZones = new ArrayList<ScrollableZone>();
	private Constants.Rect _srcRect, _srcRectRelative;
	private String _htmlContent;
	private boolean _contentOnline;
	
	
	/**
	 * Default constructor
	 */
	public LEWebViewDescription()
	{
		super();
	}

	/**
	 * Copy constructor
	 */
	public LEWebViewDescription(LEWebViewDescription description)
	{
		// Values are copied by reference, so the rectangles, file source, alternate image, zones
		// and each action list stay shared with the source. The zone list and action map are new
		// containers, so adding or removing entries later does not touch the source. The preload
		// flag is not copied and stays false.
		super(description);
		_srcRect = description.getSrcRect();
		_srcRectRelative = description.getSrcRectRelative();
		_fileSource = description.getFileSource();
		_alternateImageDescription = description.getAlternateImageDescription();
		_htmlContent = description.getHtmlContent();
		_contentOnline = description.isContentOnline();
		_canScroll = description.canScroll();
		_canScale = description.canScale();
		_backgroundTransparent = description.isBackgroundTransparent();
		_scrollableZones.addAll(description.getScrollableZones());
		_webActionLists.putAll(description.getAveActionsLists());
	}

	/**
	 * Get the equivalent screen rectangle
	 * @return
	 */
	public Constants.Rect getSrcRect()
	{
		return _srcRect;
	}

	/**
	 * Sets the equivalent screen rectangle
	 */
	public void setSrcRect(Constants.Rect srcRect)
	{
		_srcRect = srcRect;
	}
	
	/**
	 * Sets the relative screen rectangle
	 * @param srcRectRelative
	 */
	public void setSrcRectRelative(Constants.Rect srcRectRelative)
	{
		_srcRectRelative = srcRectRelative;
	}
	
	/**
	 * Gets the relative screen rectangle
	 * @return
	 */
	public Constants.Rect getSrcRectRelative()
	{
		return _srcRectRelative;
	}
	
	/**
	 * Gets the dynamic region file source
	 * @return
	 */
	public FileSource getFileSource()
	{
		return _fileSource;
	}
	
	/**
	 * Sets the dynamic region file source
	 * @param fileSource
	 */
	public void setFileSource(FileSource fileSource)
	{
		_fileSource  = fileSource;
	}

	/**
	 * Sets the html text to display, for an html-based (non-FILE) source
	 * @param htmlContent
	 */
	public void setHtmlContent(String htmlContent) {
		_htmlContent = htmlContent;
	}

	/**
	 * Gets the html text to display, for an html-based (non-FILE) source
	 * @return
	 */
	public String getHtmlContent() {
		return _htmlContent;
	}


    /**
     * Same as _htmlContent but the file is Online
     * @return
     */
    public boolean isContentOnline() {
        return _contentOnline;
    }

    /**
     * Same as _htmlContent but the file is Online
     * @param _contentOnline
     */
    public void setContentOnline(boolean _contentOnline) {
        this._contentOnline = _contentOnline;
    }

    /**
	 * True if the web view can be scrolled
	 * @return
	 */
	public boolean canScroll()
	{
		return _canScroll;
	}
	
	/**
	 * Sets whether the web view can be scrolled
	 * @param canScroll
	 */
	public void setCanScroll(boolean canScroll)
	{
		_canScroll = canScroll;
	}
	
	/**
	 * Gets whether the webview can be scaled
	 * @return
	 */
	public boolean canScale()
	{
		return _canScale;
	}

	/**
	 * Sets whether the webview can be scaled
	 * @param canScale
	 */
	public void setCanScale(boolean canScale)
	{
		_canScale = canScale;
	}
	
	/**
	 * Gets whether the webview has a transparent background
	 * @return
	 */
	public boolean isBackgroundTransparent()
	{
		return _backgroundTransparent;
	}

	/**
	 * Sets whether the background is transparent
	 * @param transparent
	 */
	public void setBackgroundTransparent(boolean transparent)
	{
		_backgroundTransparent = transparent;
	}

	/**
	 * @return The alternate image description (which correspond to the web view snapshot)
	 */
	public LEImageDescription getAlternateImageDescription()
	{
		return _alternateImageDescription;
	}

	/**
	 * Sets the alternate image description (which correspond to the web view snapshot)
	 * @param alternateImageDescription
	 */
	public void setAlternateImageDescription(
			LEImageDescription alternateImageDescription) {
		_alternateImageDescription = alternateImageDescription;
	}

	/**
	 * Returns true if the alternate web view is enabled
	 * @return
	 */
	public boolean isAlternativeImageEnabled()
	{
		return _alternateImageDescription != null;
	}

	/**
	 * Gets web view action with given str id
	 */
	public List<AveActionDescription> getAveActionsList(String ref)
	{
		// Returns null when no list is stored under ref.
		return _webActionLists.get(ref);
	}

	/**
	 * Add web view action with given str id
	 */
	public void addAveActionsList(String ref, List<AveActionDescription> list)
	{
		// Replaces any list already stored under the same ref.
		_webActionLists.put(ref, list);
	}

	/**
	 * Remove web view action with given str id
	 */
	public void removeActionList(String ref)
	{
		_webActionLists.remove(ref);
	}

	/**
	 * @return the ave actions list
	 */
	public Map<String, List<AveActionDescription>> getAveActionsLists()
	{
		// This is the live map, so changes made through it alter this description.
		return _webActionLists;
	}

	/**
	 * Add given action lists to existing actions
	 * @param actionLists The actions
	 */
	public void addAveActionsLists(Map<String, List<AveActionDescription>> actionLists)
	{
		// Where a ref is already present, the given list replaces the existing one.
		_webActionLists.putAll(actionLists);
	}

	
	/**
	 * A rectangle inside the web view, from corner (x1,y1) to corner (x2,y2), with the directions
	 * in which it may scroll.
	 */
	public static class ScrollableZone
	{
		public enum Dir {
			NONE,
			BOTH,
			VERTICAL,
			HORIZONTAL
		}
		
		public String elementId;
		public String parentId;
		public float x1, y1, x2, y2;
		public Dir dir;
		
		/**
		 * The "scrollable" attribute must be present, since its value is compared without a null
		 * check.
		 */
		public static ScrollableZone createFromAttributes(Attributes atts)
		{
			ScrollableZone zone = new ScrollableZone();
			zone.elementId = atts.getValue("id");
			zone.parentId = atts.getValue("idparent");
			zone.x1 = Constants.parseFloat(atts.getValue("x"));
			zone.y1 = Constants.parseFloat(atts.getValue("y"));
			float w = Constants.parseFloat(atts.getValue("width"));
			float h = Constants.parseFloat(atts.getValue("height"));
			// Width and height become the far corner: x=10 with width=30 gives x2=40.
			zone.x2 = zone.x1 + w;
			zone.y2 = zone.y1 + h;
			String dir = atts.getValue("scrollable");
			// Matching is case-sensitive, so any other value, such as "vertical" or "NONE", gives
			// Dir.NONE.
			if (dir.equals("VERTICAL"))
				zone.dir = Dir.VERTICAL;
			else if (dir.equals("HORIZONTAL"))
				zone.dir = Dir.HORIZONTAL;
			else if (dir.equals("BOTH"))
				zone.dir = Dir.BOTH;
			else
				zone.dir = Dir.NONE;
			return zone;
		}
	}
	
	/**
	 * Returns the live list, so callers share it with this description.
	 */
	public List<ScrollableZone> getScrollableZones()
	{
		return _scrollableZones;
	}
	
	public void addScrollableZone(ScrollableZone sz)
	{
		_scrollableZones.add(sz);
	}

	public boolean hasRequestedPreload()
	{
		return _preload;
	}
	
	public void setRequestedPreload(boolean preload)
	{
		_preload = preload;
	}
}
