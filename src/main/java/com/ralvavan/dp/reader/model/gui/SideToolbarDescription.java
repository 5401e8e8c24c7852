package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the description of a side toolbar.
 * A side toolbar is a toolbar that is put at a side of its
 * parent element, and does not move in a scrollable context.
 */
public class SideToolbarDescription {

	/**
	 * The side
	 */
	public Side _side;
	
	/**
	 * In dp, size of the side toolbar (height if the side is left or right)
	 */
	public int _dpSize;
	
	/**
	 * All elements of the side toolbar
	 */
	public List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();
	
	/**
	 * Possible sides
	 */
	public enum Side
	{
		/**
		 * The only side; getRawValue reports 1 for it, while decodeSide returns LEFT whatever
		 * value it is given.
		 */
		LEFT(1);
		
		private int _value;
		
		Side(int value)
		{
			_value = value;
		}

		public int getRawValue()
		{
			return _value;
		}
		
		/**
		 * Only the left side is supported, whatever the raw value
		 */
		public static Side decodeSide(int value)
		{
			return LEFT;
		}
		
		/**
		 * Return the equivalent gravity value
		 */
		public int getGravityEquivalent()
		{
			// Always Gravity.LEFT, since LEFT is the only constant.
			return Gravity.LEFT;
		}
	}
}
