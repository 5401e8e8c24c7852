/*
 * Builds the drawer view in code: a list that takes the remaining height, above four footer text
 * entries. In onAttach the attaching context is cast to NavigationDrawerListener, and every click
 * goes to it. A list click also records its position, so getActionBarTitle can return that item's
 * title. The activity must call setUp after the view exists, because closing the drawer and
 * isDrawerOpen need the container and DrawerLayout it supplies. Opening or closing the drawer
 * invalidates the options menu, so the menu is rebuilt.
 */
package com.ralvavan.dp.template.kiosk.navigationdrawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;
import com.ralvavan.utils.Pixels;

/**
 * The kiosk's navigation drawer: the items of KioskConfig.getNavigationDrawerItems and a footer
 * (60 accounts, 67 settings, 68 redeem, 69 scan), both reported to the activity, which must be
 * a NavigationDrawerListener. It also puts the debug item in the options menu.
 */
public class NavigationDrawerFragment extends Fragment
{
    public interface NavigationDrawerListener
    {
        /** selectedPosition indexes KioskConfig.getNavigationDrawerItems. */
        void onNavigationDrawerItemSelected(int selectedPosition);
        
        /** selectedPosition is the footer entry's code. */
        void onNavigationDrawerFooterSelected(int selectedPosition);
    }
    
    /**
     * Parallel to FOOTER_TITLES: entry i pairs a code with a title, and the loop indexes both by
     * this array's length, so they must stay the same size.
     */
    private static final int[] FOOTER_CODES = { 60, 67, 68, 69 };
    private static final int[] FOOTER_TITLES = { R.string.kiosk_footer_accounts, R.string.kiosk_footer_settings,
            R.string.kiosk_footer_redeem, R.string.kiosk_footer_scan };
    private NavigationDrawerListener _listener;
    private NavigationDrawerItem[] _items;
    /**
     * -1 means nothing has been picked yet, and getActionBarTitle then gives the app's name.
     */
    private int _selectedPosition = -1;
    private DrawerLayout _drawerLayout;
    private View _container;
    private ActionBarDrawerToggle _drawerToggle;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // An activity that does not implement NavigationDrawerListener fails here with a
        // ClassCastException.
        _listener = (NavigationDrawerListener) context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // _items must be the array the adapter shows, because getActionBarTitle indexes it by the
        // clicked position.
        _items = KioskConfig.getNavigationDrawerItems(getActivity());
        LinearLayout drawer = new LinearLayout(getActivity());
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setBackgroundColor(getResources().getColor(R.color.kiosk_drawer_background));
        final ListView list = new ListView(getActivity());
        // Single choice with the activated row layout keeps the picked row highlighted.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<NavigationDrawerItem>(getActivity(),
                android.R.layout.simple_list_item_activated_1, _items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                _selectedPosition = position;
                // Null until setUp, so before that a click only reports the position.
                if (_drawerLayout != null)
                    _drawerLayout.closeDrawer(_container);
                _listener.onNavigationDrawerItemSelected(position);
            }
        });
        // Zero height with weight 1 gives the list all the height the footer entries leave.
        drawer.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Rounded by Pixels: at density 2, 14dp is 28 pixels.
        int padding = Pixels.convertDipsToPixels(getActivity(), 14);
        for (int i = 0; i < FOOTER_CODES.length; i++) {
            // Copied into a final local so each entry's click reports its own code.
            final int code = FOOTER_CODES[i];
            TextView entry = new TextView(getActivity());
            entry.setText(FOOTER_TITLES[i]);
            entry.setPadding(padding, padding, padding, padding);
            entry.setBackgroundColor(getResources().getColor(R.color.kiosk_drawer_footer));
            entry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Footer clicks neither close the drawer nor change the selected position.
                    _listener.onNavigationDrawerFooterSelected(code);
                }
            });
            drawer.addView(entry);
        }
        return drawer;
    }
    
    /** Joins the drawer to the activity's DrawerLayout and action bar; fragmentId is this fragment's. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        // This container view is what closeDrawer and isDrawerOpen refer to.
        _container = getActivity().findViewById(fragmentId);
        _drawerLayout = drawerLayout;
        _drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.kiosk_drawer_open,
                R.string.kiosk_drawer_close)
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
            
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(_drawerToggle);
        // Brings the action bar indicator in line with the drawer's current state.
        _drawerToggle.syncState();
    }
    
    /**
     * Null until setUp has run.
     */
    public ActionBarDrawerToggle getDrawerToggle()
    {
        return _drawerToggle;
    }
    
    public boolean isDrawerOpen()
    {
        return _drawerLayout != null && _drawerLayout.isDrawerOpen(_container);
    }
    
    /** The title of the item picked last, or the app's name. */
    public CharSequence getActionBarTitle()
    {
        // The title is the item's toString, which NavigationDrawerItem makes its title.
        return _selectedPosition < 0 ? getString(R.string.app_name) : _items[_selectedPosition].toString();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.kiosk_main_menu, menu);
    }
}
