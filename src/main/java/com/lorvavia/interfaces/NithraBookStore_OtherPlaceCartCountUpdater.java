package com.lorvavia.interfaces;

/**
 * Pushes the new cart count to the other category cart counters.
 */
public interface NithraBookStore_OtherPlaceCartCountUpdater
{
    /**
     * When admin add a product to cart, this interface is called to refresh the cart count in all others category cart counter.
     *
     * @param cartCount Pass the cart count value.
     */
    void refreshCount(int cartCount);
}
