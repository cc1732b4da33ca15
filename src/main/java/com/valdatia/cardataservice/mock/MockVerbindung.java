/*
 * Stands in for a Bluetooth link by replaying canned replies to the BTEvents_IFC parent from one
 * Handler. connect leads to onConnected after 20 ms, then init1 to init8 at 20 ms intervals, then
 * eng every 500 ms. An "a17" command stores a list of PID codes, and every 20 ms one is turned
 * into a frame: 'B', an id, sine-shaped data and the milliseconds since that command. An "a16"
 * command stops the list, and disconnect drops all pending messages.
 */
package com.valdatia.cardataservice.mock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valdatia.bt.BTConnectionManagerBase;
import com.valdatia.bt.BTEvents_IFC;
import com.valdatia.bt.MAC;

import java.util.Arrays;

public class MockVerbindung implements BTConnectionManagerBase {

	int cycleidx = 0;
	long cycleStartTime;
	
	byte[] cycle = null;

	
	char[] init1 = {};
	char[] init2 = {'C', '1'};
	char[] init3 = {};
	char[] init4 = {};
	char[] init5 = {'B', '7', '0', '7', 'E', '8', '2', '0', 0, ' ', 0, 0x01};
	char[] init6 = {'B', '7', '0', '7', 'E', '8', '4', '0', 0, 0x10, 0, 0};
	char[] init7 = {};
	char[] init8 = {};
	char[] eng = {};
	char[] cyc_ok = {};

	int initstep = 0;
	
	boolean conn = false;
	BTEvents_IFC parent;

	public MockVerbindung(Context context, BTEvents_IFC parent) {
		this.parent = parent;
	}

	@Override
	public void connect(MAC mac) {
		mocker.sendEmptyMessageDelayed(0, 20);
	}

	@Override
	public boolean send(byte[] bytes) {
		// An "a17" command keeps the bytes after the prefix, minus the last byte, as the cycle
		// list, restarts the clock and index, confirms with cyc_ok and starts the 20 ms cycle
		// loop.
		if (bytes[0] == 'a' && bytes[1] == '1' && bytes[2] == '6') {
			cycle = null;
		}else if (bytes[0] == 'a' && bytes[1] == '1' && bytes[2] == '7') {
			cycleStartTime = System.currentTimeMillis();
			cycle = Arrays.copyOfRange(bytes,3, bytes.length-1);
			cycleidx=0;			
			parent.onMessageReceived(cyc_ok);
			mocker.sendEmptyMessageDelayed(3, 20);
		}
		return true;
	}

	@Override
	public boolean send(int data) {
		return false;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void disconnect() {
		mocker.removeMessages(0);
		mocker.removeMessages(1);
		mocker.removeMessages(2);
		mocker.removeMessages(3);
	}

	Handler mocker = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				parent.onConnected();
				sendEmptyMessageDelayed(1, 10);
			}
			if (msg.what == 1) {
				switch (initstep) {
				case 0:
					parent.onMessageReceived(init1);
					break;
				case 1:
					parent.onMessageReceived(init2);
					break;
				case 2:
					parent.onMessageReceived(init3);
					break;
				case 3:
					parent.onMessageReceived(init4);
					break;
				case 4:
					parent.onMessageReceived(init5);
					break;
				case 5:
					parent.onMessageReceived(init6);
					break;
				case 6:
					parent.onMessageReceived(init7);
					break;
				case 7:
					parent.onMessageReceived(init8);
					break;
				case 8:
					sendEmptyMessageDelayed(2, 100);
					return;
				}
				initstep++;
				sendEmptyMessageDelayed(1, 20);
			}
			if (msg.what == 2) {
				parent.onMessageReceived(eng);
				sendEmptyMessageDelayed(2, 500);
			}
			if (msg.what == 3) {
				// Once "a16" has cleared the list, the loop ends and schedules an eng message
				// instead.
				if(cycle==null){
					sendEmptyMessageDelayed(2, 20);
				}else{
					cycle();
					sendEmptyMessageDelayed(3, 20);
				}
			}
		};
	};

	@Override
	public void setWatchDogTime(int watchdogTime) {
	}
	

	@Override
	public void setDongleTiming(int timeout) {
	}

	@Override
	public void startConTest(int i, int timeout) {
	}
	
	void cycle() {
		// The stored code minus 0x0D picks the frame; for example, code 0x19 gives 12, which sends
		// rpm. Codes without a case send nothing, and the index wraps so the list repeats.
		int pid = cycle[cycleidx++]-0x0D;
		if(cycleidx>=cycle.length) cycleidx = 0;

		switch (pid) {
		case 12:// rpm
			parent.onMessageReceived(mockValue("40",2, getValue(0, 32000)));
			break;
		case 13:// speed
			parent.onMessageReceived(mockValue("41",1, getValue(0, 255)));
			break;
		case 16:// airmass
			parent.onMessageReceived(mockValue("42",2, getValue(0, 32000)));	
			break;
		case 20:// lambdas
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			parent.onMessageReceived(mockValue("43",2, getValue(0, 32000)));
			break;
		}
	}
	
	/**
	 * 
	 * @param id the PID string
	 * @param bytes #bytes
	 * @param value int value of the data
	 */
	char[] mockValue(String id, int bytes, int value){
		// Layout is 'B', two id chars, max(2, bytes) data chars, then four time chars. One or two
		// data bytes give 9 chars with the time at index 5, four give 11 with the time at 7. With
		// one byte, msg[4] stays 0.
		if(bytes == 3) throw new IllegalArgumentException("Doofmann");
		int spacer = Math.max(2, bytes);
		char[] msg = new char[3+spacer+4];
		msg[0]='B';
		msg[1]=id.charAt(0);
		msg[2]=id.charAt(1);
		if(bytes==1){
			msg[3] = (char) (value &0xFF);
		}else if(bytes == 2){
			msg[3] = (char) (value &0xFF);
			msg[4] = (char) (value &0xFF);
		}else if(bytes == 4){
			msg[3] = (char) (value &0xFFFFFFFF);
			msg[4] = (char) (value &0xFF);
			msg[5] = (char) (value &0xFF);
			msg[6] = (char) (value &0xFF);
		}
		enterTime(msg, spacer==2?5:7);
		return msg;
	}
	
	/**
	 * setzt die gemockte zeit ab prefix
	 * @param array
	 * @param prefix 5 bei 2 bytes daten, 7 bei 4 bytes daten
	 */
	void enterTime(char[]array, int prefix){
		// Milliseconds since the last "a17" command, cut to int.
		int time = (int)(System.currentTimeMillis()-cycleStartTime);
		array[prefix+0] = (char) (time &0xFFFFFFFF);
		array[prefix+1] = (char) (time &0xFF);
		array[prefix+2] = (char) (time &0xFF);
		array[prefix+3] = (char) (time &0xFF);		
	}
	
	int getValue(int min, int max){
		// Whole seconds since the epoch serve as degrees, so the value follows a sine with a
		// 360-second period; for example, at 30 degrees, 0..255 gives 255*0.5, which truncates to
		// 127.
		return (int) (min + ((max-min) * Math.sin(Math.toRadians(System.currentTimeMillis()/1000))));
	}

}
