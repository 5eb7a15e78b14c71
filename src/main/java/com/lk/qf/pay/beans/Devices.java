/*
 * One row of a device list: a project's name, icon, code, device count, purchase time, remark and
 * per-code deposit. Values are stored as given, with no checks and no derived fields.
 */
package com.lk.qf.pay.beans;

//设备列表Bean
public class Devices {

    // 项目名称
    private String project_name;

    // 项目图标
    private String project_photo;

    // 码刷数量
    private int count;

    // 购买时间
    private String insert_time;

    // 项目CODE
    private String project_code;

    // 备注
    private String remark;

    // 单码押金
    private double single_money;

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProject_photo() {
        return project_photo;
    }

    public void setProject_photo(String project_photo) {
        this.project_photo = project_photo;
    }

    /**
     * count is an int and stays 0 until setCount is called.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getProject_code() {
        return project_code;
    }

    public void setProject_code(String project_code) {
        this.project_code = project_code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The deposit is a double, so amounts such as 0.1 are held approximately; any total, such as
     * count times single_money, is left to the caller and carries the same rounding.
     */
    public double getSingle_money() {
        return single_money;
    }

    public void setSingle_money(double single_money) {
        this.single_money = single_money;
    }
}
