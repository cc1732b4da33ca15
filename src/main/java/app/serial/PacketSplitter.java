/*
 * Queues outgoing bytes as chunks of at most maxSize: enqueue splits oversized blocks, and
 * nextPacket takes the oldest chunk and joins the next one when both fit.
 */
package app.serial;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class PacketSplitter {

    final int maxSize;

    public PacketSplitter(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * With maxSize 20, a 45-byte block becomes chunks of 20, 20 and 5 bytes; a block that fits is
     * queued as the same array.
     */
    void enqueue( byte[] block) {
        if( block.length<=maxSize) {
            pending.add(block);
        } else {
            int ofs = 0;
            while( ofs<block.length) {
                int sub = Math.min( maxSize, block.length-ofs);
                pending.add( Arrays.copyOfRange(block, ofs, ofs+sub));
                ofs = ofs + maxSize;
            }
        }
    }

    /**
     * Joins at most one extra chunk: queued chunks of 5 and 12 bytes with maxSize 20 come out as
     * one 17-byte packet. Returns null when the queue is empty.
     */
    public byte[] nextPacket() {
        byte[] t = pollChunk();
        if (hasPending() && pending.peek().length+t.length <= maxSize) {
            byte[] u = pollChunk();
            t = Arrays.copyOf(t, t.length + u.length);
            System.arraycopy(u, 0, t, t.length - u.length, u.length);
        }
        return t;
    }

    public byte[] pollChunk() {
        return pending.poll();
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    public void clear() {
        pending.clear();
    }

    final Queue<byte[]> pending = new LinkedList<byte[]>();
}
