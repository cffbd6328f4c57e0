package com.lorvavia.pojoclass;

import java.io.Serializable;

/**
 * Element type of NithraBookStore_Group_item's address_details list, which nothing fills.
 */
public class NithraBookStore_OrderAddressItem implements Serializable {
}
