/*
 * Holds the result of parsing a whole source: the list of frames that could be extracted, plus the
 * leftover bytes that could not yet be parsed.
 */
package com.zennevio.atmos_bytepipe;

import java.util.List;

/**
 * 整个source的解析结果实体，包含全部可解析字节码和剩余不可解析字节码
 */
public class MultiFrame {
    private byte[] rest;
    private List<byte[]> results;

    public byte[] getRest() {
        return rest;
    }

    public List<byte[]> getResults() {
        return results;
    }

    public void setRest(byte[] rest) {
        this.rest = rest;
    }

    public void setResults(List<byte[]> results) {
        this.results = results;
    }
}
