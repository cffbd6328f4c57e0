/*
 * Mutable holder for a slider item's id, its image URL and a second URL for clicks. With no
 * declared constructor, every field stays null until its setter runs.
 */
package com.lorvavia.pojoclass;

public class NithraBookStore_DiyaSliderItem {
    private String id;
    private String imageUrl;
    private String imageUrlClick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrlClick() {
        return imageUrlClick;
    }

    public void setImageUrlClick(String imageUrlClick) {
        this.imageUrlClick = imageUrlClick;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
