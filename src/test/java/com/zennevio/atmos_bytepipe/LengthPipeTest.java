/*
 * Feeds LengthPipe a stream of one stray byte, two complete AA BB frames and a torn frame.
 * fetchFrames must return the complete frames in order and keep the unfinished tail as the rest.
 */
package com.zennevio.atmos_bytepipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** Frames AA BB <payload length> <payload> cut back out of a stream with noise and a torn tail. */
public class LengthPipeTest {

    /**
     * Builds header AA BB, one length byte and the payload, so a frame is payload + 3 bytes long.
     * The length fits one byte only for payloads under 256.
     */
    private static byte[] frame(byte... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xAA);
        out.write(0xBB);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    @Test
    public void fetchFramesReturnsEachFrameAndKeepsTheTornTail() {
        byte[] first = frame((byte) 0x11, (byte) 0x22);
        // The payload byte equals the first header byte, so a header value inside a frame must not
        // start a new frame.
        byte[] second = frame((byte) 0xAA);
        // The length byte says 5 payload bytes but only 1 follows, so this frame cannot be
        // completed.
        byte[] torn = {(byte) 0xAA, (byte) 0xBB, 0x05, 0x44};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x01);
        stream.write(first, 0, first.length);
        stream.write(second, 0, second.length);
        stream.write(torn, 0, torn.length);

        // frame size = length byte (index 2 from the header) + 3
        MultiFrame frames = new LengthPipe(new byte[]{(byte) 0xAA, (byte) 0xBB}, 2, 3).fetchFrames(stream.toByteArray());

        // The leading 0x01 appears neither in the results nor in the rest.
        assertEquals(2, frames.getResults().size());
        assertArrayEquals(first, frames.getResults().get(0));
        assertArrayEquals(second, frames.getResults().get(1));
        assertArrayEquals(torn, frames.getRest());
    }
}
