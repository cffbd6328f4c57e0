/*
 * Holds one searchable entry made of an id, a display title and a did value, and getTitle is the
 * method the search interface reads. The did value can only be set through the constructor,
 * because it has no setter.
 */
package com.lorvavia.pojoclass;

import com.lorvavia.searchdialog.core.NithraBookStore_Searchable;

public class NithraBookStore_City_Model implements  NithraBookStore_Searchable {

    private String id;
    private String mTitle;
    private String did;

    public String getDid() {
        return did;
    }

    public NithraBookStore_City_Model(String id, String mTitle, String did) {
        this.id = id;
        this.mTitle = mTitle;
        this.did = did;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns this, so calls can be chained, as in new model(a, b, c).setTitle(t).setId(i).
     */
    public NithraBookStore_City_Model setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getId() {
        return id;
    }

    public NithraBookStore_City_Model setId(String id) {
        this.id = id;
        return this;
    }
}
