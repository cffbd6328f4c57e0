package com.lorvavia.interfaces;

/**
 * Passes the cart count on when going from home to the cart.
 */
public interface NithraBookStore_HomeCartCountUpdater
{
    /**
     * When you are going from home to my cart using my cart icon present in top menu.
     *
     * @param cartCount Pass the cart count value.
     */
    void refreshCount(int cartCount);
}
