/*
 * Serializable record of one status timeline step, holding a message, a time string and a
 * confirmation flag, all as raw strings.
 */
package com.lorvavia.pojoclass;

import java.io.Serializable;

public class NithraBookStore_TimeLine implements Serializable {
    private String msg;
    private String at;
    /**
     * The flag is kept as a string, and no boolean conversion is done here.
     */
    private String isconformed;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getIsconformed() {
        return isconformed;
    }

    public void setIsconformed(String isconformed) {
        this.isconformed = isconformed;
    }
}
