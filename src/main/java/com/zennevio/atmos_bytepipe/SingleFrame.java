/*
 * Holds the outcome of one fetchFrame step: the extracted frame bytes in full, or null, and the
 * unparsed remainder in rest.
 */
package com.zennevio.atmos_bytepipe;

/**
 * 源字节码中单个可解析元素字节码
 */
public class SingleFrame {
    private byte[] full;
    private byte[] rest;

    public byte[] getFull() {
        return full;
    }

    public byte[] getRest() {
        return rest;
    }

    public void setFull(byte[] full) {
        this.full = full;
    }

    public void setRest(byte[] rest) {
        this.rest = rest;
    }
}
