/*
 * Fills a BankMessageParse from bank SMS text. It takes the first match of each pattern in a
 * Regular record. A pattern that is empty or finds no match leaves its field unset. The type and
 * content of a trade depend on which of the income, cost and content patterns match, and amounts
 * have their commas stripped.
 */
package com.lk.qf.pay.tool;

import android.text.TextUtils;

import com.lk.qf.pay.db.entity.BankMessageParse;
import com.lk.qf.pay.db.entity.Regular;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMS {
    /**
     * An income match sets tradeType "0". Otherwise tradeType is "1", even when the cost pattern
     * also fails.
     */
    public static BankMessageParse parseMsg(String message, Regular regular) {
        BankMessageParse parse = new BankMessageParse();
        String tail = regular.Tail;
        String result = regularParse(message, tail);
        parse.tail = result;
        String balance = regular.Balance;
        result = regularParse(message, balance);
        if (result != null) {
            parse.balance = dealNum(result);
        }
        String cost = regular.Cost;
        // The cost match is computed first but used only when the income pattern finds nothing.
        String cost_result = regularParse(message, cost);
        String income = regular.Income;
        result = regularParse(message, income);
        if (result != null) {
            parse.tradeType = "0";
            parse.tradeContent = result;
        } else {
            parse.tradeType = "1";
            if (cost_result != null) {
                parse.tradeContent = cost_result;
            }
        }
        String TranAmount = regular.TranAmount;
        result = regularParse(message, TranAmount);
        if (result != null) {
            parse.tradeNum = dealNum(result);
        }
        String TranContent = regular.TranContent;
        result = regularParse(message, TranContent);
        // A TranContent match overrides any content taken from the income or cost match.
        if (result != null) {
            parse.tradeContent = result;
        }
        String tranTime = regular.TranTime;
        result = regularParse(message, tranTime);
        if (result != null) {
            parse.tradeTime = result;
        }
        String cardType = regular.CardType;
        result = regularParse(message, cardType);
        if (result != null) {
            parse.cardtype = result;
        }
        return parse;
    }

    //正则表达式
    public static String regularParse(String message, String pattern) {
        // Returns the whole matched text (group 0) of the first match, or null when the message or
        // pattern is empty or nothing matches. Each call recompiles the pattern, and an invalid
        // pattern throws PatternSyntaxException.
        String result = null;
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(pattern))
            return result;
        Pattern pt = Pattern.compile(pattern);
        Matcher ma = pt.matcher(message);
        if (ma.find()) {
            result = ma.group();
        }
        return result;
    }

    /**
     * Removes every comma. For example, "1,234.50" becomes "1234.50". Callers pass only non-null
     * matches.
     */
    public static String dealNum(String num) {
        String result = num;
        if (num.contains(",")) {
            result = num.replaceAll(",", "");
        }
        return result;
    }
}
