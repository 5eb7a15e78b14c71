/*
 * Holds one activity's values, mixing int, double and String fields, each with a plain getter and
 * setter and no validation.
 */
package com.lk.qf.pay.beans;

public class ActivityInfo {

            /**
             * An int field defaults to 0 until its setter runs, so 0 can't be told apart from
             * never set.
             */
            private int id;
            private String activity_name;
            /**
             * Stored as a double, so a value such as 0.1 is held only approximately in binary.
             */
            private double activity_backmoney;
            /**
             * Both counts are plain ints with no range check, so negative values are kept as
             * given.
             */
            private int first_purchasecount;
            private int daily_purchasecount;
            /**
             * Kept as a string; no date parsing or format check is done here.
             */
            private String insert_time;
            private String activity_code;
            /**
             * An int with no unit or range defined in this class.
             */
            private int activity_deadline;
            public int getId() {
                return id;
            }
            public void setId(int id) {
                this.id = id;
            }
            public String getActivity_name() {
                return activity_name;
            }
            public void setActivity_name(String activity_name) {
                this.activity_name = activity_name;
            }
            public double getActivity_backmoney() {
                return activity_backmoney;
            }
            public void setActivity_backmoney(double activity_backmoney) {
                this.activity_backmoney = activity_backmoney;
            }
            public int getFirst_purchasecount() {
                return first_purchasecount;
            }
            public void setFirst_purchasecount(int first_purchasecount) {
                this.first_purchasecount = first_purchasecount;
            }
            public int getDaily_purchasecount() {
                return daily_purchasecount;
            }
            public void setDaily_purchasecount(int daily_purchasecount) {
                this.daily_purchasecount = daily_purchasecount;
            }
            public String getInsert_time() {
                return insert_time;
            }
            public void setInsert_time(String insert_time) {
                this.insert_time = insert_time;
            }
            public String getActivity_code() {
                return activity_code;
            }
            public void setActivity_code(String activity_code) {
                this.activity_code = activity_code;
            }
            public int getActivity_deadline() {
                return activity_deadline;
            }
            public void setActivity_deadline(int activity_deadline) {
                this.activity_deadline = activity_deadline;
            }



}
