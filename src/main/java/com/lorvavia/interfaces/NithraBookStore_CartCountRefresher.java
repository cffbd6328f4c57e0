package com.lorvavia.interfaces;

/**
 * Lets a product fragment ask its host to redraw the cart counter.
 */
public interface NithraBookStore_CartCountRefresher
{
    /**
     * When a delete or move operation is performed from product fragment then this interface is called to refresh the cart count in cart counter.
     */
    void refreshCartCount();
}
