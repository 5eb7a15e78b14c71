/*
 * Serializable payment line: a reference number with fine, late fee and counter fee as floats,
 * plus a total. The constructor fills the number and the three fees but not total, which stays 0
 * until setTotal; nothing here sums the fees into it.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

public class PayInfo implements Serializable {

    public float counterFee;
    public float lateFee;
    public float fine;
    public float total;

    //违章单号
    public String num;

    /**
     * Parameters run num, fine, lateFee, counterFee, the reverse of the field order, so callers
     * must pass the fees in this order.
     */
    public PayInfo(String num, float fine, float lateFee, float counterFee) {
        super();
        this.num = num;
        this.fine = fine;
        this.lateFee = lateFee;
        this.counterFee = counterFee;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public float getLateFee() {
        return lateFee;
    }

    public void setLateFee(float lateFee) {
        this.lateFee = lateFee;
    }

    public float getCounterFee() {
        return counterFee;
    }

    public void setCounterFee(float counterFee) {
        this.counterFee = counterFee;
    }

    public float getFine() {
        return fine;
    }

    public void setFine(float fine) {
        this.fine = fine;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

}
