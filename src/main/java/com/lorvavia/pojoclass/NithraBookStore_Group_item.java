/*
 * Serializable holder for one order, with its scalar details kept as strings plus three lists for
 * line items, status timeline and addresses. It declares no constructor, so every field starts
 * null and is filled only through setters. Nothing is parsed or validated, so amounts, times and
 * status values pass through exactly as given. Fields declared after their accessors behave the
 * same as the others.
 */
package com.lorvavia.pojoclass;

import java.io.Serializable;
import java.util.ArrayList;

public class NithraBookStore_Group_item implements Serializable {
    private String order_id;
    /**
     * The amount is kept as text and is not checked or formatted here, so callers must parse it
     * themselves.
     */
    private String amounttopay;
    private String paymethod;
    private String status;
    private String dispatch_number;
    private String status_remarks;
    private String order_at;
    private String sequenceid;
    private String invoice_link;

    public String getInvoice_link() {
        return invoice_link;
    }

    public void setInvoice_link(String invoice_link) {
        this.invoice_link = invoice_link;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAmounttopay() {
        return amounttopay;
    }

    public void setAmounttopay(String amounttopay) {
        this.amounttopay = amounttopay;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDispatch_number() {
        return dispatch_number;
    }

    public void setDispatch_number(String dispatch_number) {
        this.dispatch_number = dispatch_number;
    }

    public String getStatus_remarks() {
        return status_remarks;
    }

    public void setStatus_remarks(String status_remarks) {
        this.status_remarks = status_remarks;
    }

    public String getOrder_at() {
        return order_at;
    }

    public void setOrder_at(String order_at) {
        this.order_at = order_at;
    }

    public String getSequenceid() {
        return sequenceid;
    }

    public void setSequenceid(String sequenceid) {
        this.sequenceid = sequenceid;
    }

    public String getTrack_url() {
        return track_url;
    }

    public void setTrack_url(String track_url) {
        this.track_url = track_url;
    }

    private String track_url;

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it alter
     * this order's contents.
     */
    public ArrayList<NithraBookStore_Child> getOrder_details() {
        return order_details;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up here, and passing
     * null makes the getter return null.
     */
    public void setOrder_details(ArrayList<NithraBookStore_Child> order_details) {
        this.order_details = order_details;
    }

    /**
     * Java serialization of this object writes every list element, so each element type must also
     * be Serializable or writing fails with NotSerializableException.
     */
    private ArrayList<NithraBookStore_Child> order_details;

    public ArrayList<NithraBookStore_TimeLine> getStatus_timeline() {
        return status_timeline;
    }

    public void setStatus_timeline(ArrayList<NithraBookStore_TimeLine> status_timeline) {
        this.status_timeline = status_timeline;
    }

    /**
     * The timeline element type is Serializable, so this list can be written along with the order.
     */
    private ArrayList<NithraBookStore_TimeLine> status_timeline;

    public ArrayList<NithraBookStore_OrderAddressItem> getAddress_details() {
        return address_details;
    }

    public void setAddress_details(ArrayList<NithraBookStore_OrderAddressItem> address_details) {
        this.address_details = address_details;
    }

    private ArrayList<NithraBookStore_OrderAddressItem> address_details;

    /**
     * Text form of the address, separate from address_details; setting one never updates the
     * other.
     */
    public String getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(String addressDetails) {
        this.addressDetails = addressDetails;
    }

    private String addressDetails;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    private String mobileNumber;

}
