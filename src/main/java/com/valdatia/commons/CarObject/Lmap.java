/*
 * Holds an ID, starting at 1, and two int arrays of 15 zeros each. The setters store the given
 * array reference without a length or null check, so later changes by the caller show through the
 * getters.
 */
package com.valdatia.commons.CarObject;

/**
 * Objekt mit einer CID und je 15 Werten in dArray und pArray
 * 
 */
public class Lmap {
	@SuppressWarnings("unused")
	private int cid=1;
	
	@SuppressWarnings("unused")
	private int[] dArray = new int[15];
	@SuppressWarnings("unused")
	private int[] pArray = new int[15];
	
	
	public int[] getdArray() {
		return dArray;
	}
	public void setdArray(int[] dArray) {
		this.dArray = dArray;
	}
	
	public int[] getpArray() {
		return pArray;
	}
	public void setpArray(int[] pArray) {
		this.pArray = pArray;
	}
	
	public void setCID(int cd){
		cid = cd;
	}
	public int getCID(){
		return cid;
	}

}
