/*
 * Plain getter and setter holder for three monthly profit figures: direct, from subordinates, and
 * total. All three are strings, so nothing here adds them; moneySum is whatever the caller sets,
 * not computed from the other two.
 */
package com.lk.qf.pay.beans;

/**
 * 终端用户日报中月汇总的相关数据
 */
public class DayAndMonthSumInfo {

    //直接所得利润
    private String moneyDirect;

    //下级利润
    private String moneyChild;

    //总利润
    private String moneySum;

    public String getMoneyDirect() {
        return moneyDirect;
    }

    public void setMoneyDirect(String moneyDirect) {
        this.moneyDirect = moneyDirect;
    }

    public String getMoneyChild() {
        return moneyChild;
    }

    public void setMoneyChild(String moneyChild) {
        this.moneyChild = moneyChild;
    }

    public String getMoneySum() {
        return moneySum;
    }

    public void setMoneySum(String moneySum) {
        this.moneySum = moneySum;
    }
}
