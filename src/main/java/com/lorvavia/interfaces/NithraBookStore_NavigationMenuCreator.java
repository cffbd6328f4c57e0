package com.lorvavia.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds or clears the navigation menu from the admin menu items.
 */
public interface NithraBookStore_NavigationMenuCreator
{
    /**
     * Used to create the navigation menu items, when active and inactive category items available.
     * @param adminMenuItems Pass the list of menu items.
     */
    void createNavigationMenu(ArrayList<HashMap<String,Object>> adminMenuItems);
    /**
     * When admin set the navigation menu disable, without active and inactive category items this method used to clear the menu.
     * @param isEnable If it is enable then pass it as true and if not pass it as false.
     */
    void navigationMenuSetEnable(boolean isEnable);
}
