/*
 * Gives subclasses a toString that serializes the runtime object's fields to JSON with Gson.
 */
package com.lk.qf.pay.tool;

import com.google.gson.Gson;

public class ToJSON {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
