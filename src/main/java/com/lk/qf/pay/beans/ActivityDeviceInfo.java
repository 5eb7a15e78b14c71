/*
 * Holds six string values with a getter and setter each, with no parsing or checks.
 */
package com.lk.qf.pay.beans;

public class ActivityDeviceInfo {

    /**
     * Amounts are kept as text, so no numeric check or rounding happens here; the fields ending in
     * 1 are stored separately with their own accessors.
     */
    private String amount_dj;
    private String amount_ljjy;
    private String status;
    private String amount_dj1;
    private String amount_ljjy1;
    private String time;
    public String getAmount_dj1() {
        return amount_dj1;
    }
    public void setAmount_dj1(String amount_dj1) {
        this.amount_dj1 = amount_dj1;
    }
    public String getAmount_ljjy1() {
        return amount_ljjy1;
    }
    public void setAmount_ljjy1(String amount_ljjy1) {
        this.amount_ljjy1 = amount_ljjy1;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getAmount_dj() {
        return amount_dj;
    }
    public void setAmount_dj(String amount_dj) {
        this.amount_dj = amount_dj;
    }
    public String getAmount_ljjy() {
        return amount_ljjy;
    }
    public void setAmount_ljjy(String amount_ljjy) {
        this.amount_ljjy = amount_ljjy;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }



}
