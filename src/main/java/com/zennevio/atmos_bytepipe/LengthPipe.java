/*
 * Splits one frame off the front of a byte stream in which each frame starts with a fixed header,
 * holds a one-byte length at a fixed offset from the header, and has a total size equal to that
 * length byte plus a fixed difference. fetchFrame looks for the header, drops any bytes before it,
 * and returns a SingleFrame with the frame in full and the following bytes in rest. When no whole
 * frame is available yet, full is null and rest holds the bytes to keep for the next call. Null or
 * empty input returns null instead of a SingleFrame.
 */
package com.zennevio.atmos_bytepipe;

import java.util.Arrays;

/**
 * 数据结构：包头+长度+包数据
 * 1.完整包体：包头+长度+包数据
 * 2.指定参数：包头byte数组，标识长度字节偏移，标识长度与真实长度偏移
 */
public class LengthPipe extends BasePipe {

    /**
     * Byte sequence that marks the start of a frame; matched byte by byte in fetchFrame.
     */
    private byte[] header;

    /**
     * Offset of the length byte, counted from the first header byte.
     */
    private int lengthIndex;

    /**
     * Added to the unsigned length byte to get the total frame size in bytes, header included.
     */
    private int lengthDiff;

    public LengthPipe(byte[] header, int lengthIndex, int lengthDiff) {
        this.header = header;
        this.lengthIndex = lengthIndex;
        this.lengthDiff = lengthDiff;
        debug = false;
        TAG = LengthPipe.class.getSimpleName();
    }

    /**
     * 剥离出单个可解析包体
     *
     * @param source 可能存在的元素状态，若source没有粘连，则full即为要解析的元素字节码，rest即剩余元素字节码
     * @return 若粘连，则full为从源字节码中剥离得到的可解析元素，如果full为null，则代表没有可解析数据，
     * 则rest为全部数据
     */
    @Override
    public SingleFrame fetchFrame(byte[] source) {
        SingleFrame singleFrame = new SingleFrame();
        if (source == null || source.length == 0) {
            log("---单次解析开始---");
            log("解析失败");
            log("原因：source为空");
            log("剩余：无");
            return null;
        }
        log("---单次解析开始---" + ByteHelper.BytesToHexString(source));
        // Too short to hold the length byte, so the whole source is returned as rest without
        // looking for the header.
        if (source.length < lengthIndex + 1) {
            log("解析失败");
            log("原因：source长度不足，无法找到标识长度的字节");
            log("剩余：" + ByteHelper.BytesToHexString(source));
            singleFrame.setFull(null);
            singleFrame.setRest(source);
            return singleFrame;
        }
        int headerMatchNum = 0;
        byte[] rest;
        int start = 0;
        // Finds the first full header match; start records where the current partial match began.
        for (int i = 0; i < source.length; i++) {
            if (source[i] == header[headerMatchNum]) {
                if (headerMatchNum == 0) {
                    start = i;
                }
                headerMatchNum++;
            } else {
                // 部分匹配失败时从匹配起点的下一字节重新查找
                if (headerMatchNum > 0) {
                    // Setting i back to start makes the loop's i++ retry from start+1, so
                    // overlapping prefixes are not skipped. For example, with header {AA,55} and
                    // source {AA,AA,55}, the mismatch at index 1 rewinds to index 1, and the
                    // header is found with start=1.
                    i = start;
                }
                headerMatchNum = 0;
                start = 0;
            }
            if (headerMatchNum == header.length) {
                break;
            }
        }
        // Covers both no match and a partial header at the end of source; all bytes are kept as
        // rest so a later chunk can complete them.
        if (headerMatchNum != header.length) {
            log("解析失败");
            log("原因：未找到帧头");
            log("剩余：" + ByteHelper.BytesToHexString(source));
            singleFrame.setFull(null);
            singleFrame.setRest(source);
            return singleFrame;
        }
        // Bytes before the header are dropped here, so rest now begins at the frame start.
        rest = Arrays.copyOfRange(source, start, source.length);
        // The length byte is read as unsigned (0 to 255). For example, 0x10 with lengthDiff 4
        // needs at least 20 bytes starting at the header.
        if (rest.length < lengthIndex + 1 || rest.length < (rest[lengthIndex] & 0xff) + lengthDiff) {
            log("解析失败");
            log("原因：source长度不足，无法读到帧尾");
            log("剩余：" + ByteHelper.BytesToHexString(rest));
            singleFrame.setFull(null);
            singleFrame.setRest(rest);
            return singleFrame;
        }
        // full is exactly lengthByte+lengthDiff bytes from the header; rest is the remainder and
        // may be an empty array rather than null.
        singleFrame.setFull(Arrays.copyOf(rest, (rest[lengthIndex] & 0xff) + lengthDiff));
        singleFrame.setRest(Arrays.copyOfRange(rest, (rest[lengthIndex] & 0xff) + lengthDiff, rest.length));
        log("解析成功");
        log("结果：" + ByteHelper.BytesToHexString(singleFrame.getFull()));
        String restStr = "剩余：";
        if (singleFrame.getRest().length == 0) {
            restStr += "无";
        } else {
            restStr += ByteHelper.BytesToHexString(singleFrame.getRest());
        }
        log(restStr);
        return singleFrame;
    }
}
