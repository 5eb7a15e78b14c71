/*
 * One recharge choice with name, price, amount, discount, discount percent and counter fee, all
 * public and set by the constructor.
 */
package com.lk.qf.pay.beans;

public class RechargeGrid {

    public String name;
    public float price;

    public float amountFents;
    public float discount;
    public float counterFee;

    public float discountPercent;

    /**
     * Argument order differs from field order: price comes last and discount follows
     * discountPercent, so callers must match it exactly.
     */
    public RechargeGrid(String name, float amountFents, float counterFee, float discountPercent, float discount, float price) {
        super();
        this.name = name;
        this.price = price;
        this.amountFents = amountFents;
        this.discount = discount;
        this.counterFee = counterFee;
        this.discountPercent = discountPercent;
    }

}
