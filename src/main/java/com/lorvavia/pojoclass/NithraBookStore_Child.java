/*
 * Holds one order line as six strings with plain accessors, each null until set; id has a setter
 * but no getter here.
 */
package com.lorvavia.pojoclass;

import java.io.Serializable;

/**
 * One book line of an order. Serializable so it can travel inside NithraBookStore_Group_item's
 * order_details list. price holds whole-number text.
 */
public class NithraBookStore_Child implements Serializable {
    /**
     * All fields are String, so serialization needs no further work from this class.
     */
    private String id;
    private String title;
    private String thumbnail_image;
    /**
     * Text like price, so a caller doing arithmetic must parse both.
     */
    private String quantity;
    private String price;
    private String app_url;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail_image() {
        return thumbnail_image;
    }

    public void setThumbnail_image(String thumbnail_image) {
        this.thumbnail_image = thumbnail_image;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
