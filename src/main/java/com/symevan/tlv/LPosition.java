/*
 * Holds a length and a position as two mutable ints; get_vL and set_vL read and write the length,
 * and get_position and set_position the position.
 */
package com.symevan.tlv;

public class LPosition {

    //领域长度
    private int length;

    //领域数值位置
    private int position;

    public LPosition(int length, int position) {
        this.length = length;
        this.position = position;
    }


    public int get_vL() {
        return length;
    }

    public void set_vL(int length) {
        this.length = length;
    }

    public int get_position() {
        return position;
    }

    public void set_position(int position) {
        this.position = position;
    }
}
