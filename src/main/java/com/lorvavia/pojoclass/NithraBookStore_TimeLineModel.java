/*
 * Mutable row for a timeline view, with details, date and status as public fields that the
 * constructor sets together.
 */
package com.lorvavia.pojoclass;

public class NithraBookStore_TimeLineModel {
    public String details;
    public String date;
    public String status;


    public NithraBookStore_TimeLineModel(String details, String date, String status) {
        this.details = details;
        this.date = date;
        this.status = status;
    }
}
