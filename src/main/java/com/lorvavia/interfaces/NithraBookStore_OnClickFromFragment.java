package com.lorvavia.interfaces;

/**
 * Callback from the cart back button to return to the home main menu.
 */
public interface NithraBookStore_OnClickFromFragment
{
    /**
     * This used to call in home fragment main menu from cart back button.
     */
     void OnClickCallbackFromFragment();
}
