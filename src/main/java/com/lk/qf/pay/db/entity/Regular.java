package com.lk.qf.pay.db.entity;

import com.lk.qf.pay.tool.ToJSON;

/**
 * 短信存储格式
 *
 */
public class Regular extends ToJSON {

    /**
     * All fields are strings, Income and Cost included, so flags must be compared as text rather
     * than as booleans.
     */
    public String BankCode;// 银行Code

    public String BankName;// 银行名称

    public String CardType;// 卡类型

    public String CustomerPhone;// 客户手机号

    public String Tail;// 卡尾号

    public String TranAmount;// 交易金额

    public String Balance;// 余额

    public String TranTime;// 交易时间

    public String TranContent;// 交易内容

    public String Income;// 是否收入

    public String Cost;// 是否支出

    public String BankPicUrl;// logo显示图片

}
