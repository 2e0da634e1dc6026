/*
 * Keeps the unread bytes between start and end of one array. Every method is synchronized on the
 * instance. Append compacts or grows the array, and read moves start forward.
 */
package com.xm.sdk.bean;

/**
 * A growable byte queue: bytes are appended at the tail and read from the head.
 */
public class DataBuffer {
    private byte[] data;
    private int start;
    private int end;

    public DataBuffer(int capacity) {
        // A capacity below 16 is raised to 16.
        this.data = new byte[Math.max(capacity, 16)];
    }

    public synchronized void append(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        // When the tail has no room, the unread bytes move to the front of the array. If they fit
        // together with the new bytes, the same array is reused. Otherwise a new array is
        // allocated, sized at twice the old length or the exact need, whichever is larger. For
        // example, length 16 with 14 unread and 8 appended needs 22, so the new array is 32.
        if (this.end + bytes.length > this.data.length) {
            int size = this.end - this.start;
            byte[] target = this.data;
            if (size + bytes.length > this.data.length) {
                target = new byte[Math.max(this.data.length * 2, size + bytes.length)];
            }
            System.arraycopy(this.data, this.start, target, 0, size);
            this.data = target;
            this.start = 0;
            this.end = size;
        }
        System.arraycopy(bytes, 0, this.data, this.end, bytes.length);
        this.end += bytes.length;
    }

    /** The next n bytes, or null until n bytes are there. */
    public synchronized byte[] read(int n) {
        // A short read consumes nothing, so the caller can retry after more bytes arrive; read(0)
        // returns an empty array.
        if (n < 0 || available() < n) {
            return null;
        }
        byte[] bytes = new byte[n];
        System.arraycopy(this.data, this.start, bytes, 0, n);
        this.start += n;
        return bytes;
    }

    public synchronized int available() {
        return this.end - this.start;
    }

    /**
     * Only the indexes reset; the array keeps its size and its old contents.
     */
    public synchronized void clear() {
        this.start = 0;
        this.end = 0;
    }
}
