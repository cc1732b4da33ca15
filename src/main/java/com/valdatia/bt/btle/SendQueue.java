package com.valdatia.bt.btle;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * FIFO of byte chunks, each at most MAX_BYTES long.
 */
public class SendQueue {
	
	final Queue<byte[]> queue = new LinkedList<byte[]>();
	
	final int MAX_BYTES;
	
	public SendQueue(final int max){
		MAX_BYTES = max;
	}

	/** Reset */
	public void reset(){
		queue.clear();
	}
	
	/** add data to internal MsgQu. If the data is larger than MAX_BYTES then the
	 * data are splitted */
	void add(final byte[] data){
		
		if(data.length <= MAX_BYTES){
			queue.add(data);
		}else{
			
			int position = 0;
			
			// dividing data
			while(position < data.length) {
				// With MAX_BYTES 20, 45 bytes become chunks of 20, 20 and 5.
				byte[] item = Arrays.copyOfRange(data, position, position + Math.min(MAX_BYTES, data.length-position));
				queue.add(item);
				position += MAX_BYTES;
			}
		}
	}
	
	/** Return true, if some data in the Msgqu are available */
	public boolean hasItem(){
		return !queue.isEmpty();
	}
	
	/** Get next data from the internal Msgqu */
	public byte[] getNextItem(){
		return queue.poll();
	}
	
	/** Return and joins data blocks up to MAX_BYTES */
	public byte[] getMaxItems(){
		
		// Merges at most two chunks: 12 + 8 bytes become one 20-byte item, while 12 + 9 stay
		// separate. Returns null on an empty queue.
		byte[] back = getNextItem();
		byte[] next;
		
		if(hasItem()){
			next = queue.peek();
			if(next.length + back.length <= MAX_BYTES){
				next = getNextItem();
				byte[] newBack = new byte[back.length + next.length];
				System.arraycopy(back, 0, newBack, 0, back.length);
				System.arraycopy(next, 0, newBack, back.length, next.length);
				back = newBack;
			}
		}
		return back;
	}
	
}
