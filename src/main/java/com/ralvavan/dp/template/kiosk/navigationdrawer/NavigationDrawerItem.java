/*
 * An immutable pair of id and title; toString returns the title because the drawer's ArrayAdapter
 * shows each item's toString.
 */
package com.ralvavan.dp.template.kiosk.navigationdrawer;

/**
 * An entry of the navigation drawer's list: its setting id and its title.
 */
public class NavigationDrawerItem
{
    private final String _id;
    private final String _title;
    
    public NavigationDrawerItem(String id, String title)
    {
        _id = id;
        _title = title;
    }
    
    public String getId()
    {
        return _id;
    }
    
    /** The title, as the drawer lists it. */
    @Override
    public String toString()
    {
        return _title;
    }
}
