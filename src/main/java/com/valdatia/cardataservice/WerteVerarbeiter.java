/*
 * Routes timestamped engine readings, each arriving through its own setter, to a main-thread
 * Handler either straight away as single-value packets, through per-signal ring buffers as
 * time-aligned packets, or both. Two bit masks handed to takeLists choose the route per signal;
 * that call also creates the buffers and stores the CarObject. After each buffered insert, the
 * oldest positive timestamp among the enabled buffers is found and every enabled buffer is asked
 * for its value at that moment, so all synced signals share one time. The last seven setters have
 * no mask bit and always send directly.
 */
package com.valdatia.cardataservice;

import android.os.Handler;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;

public class WerteVerarbeiter {


	/**
	 * Capacity shared by all eleven buffers built in create_buffers.
	 */
	private static final int BufferSize = 80;

				/**
				 * One bit per buffered signal, bits 0 to 10. They are ORed into the sync and
				 * direct lists: for example rpm plus maf gives 1 | 4 = 5.
				 */
				public static final int rpm_used_maske = 1 << 0;
				public static final int kmh_used_maske = 1 << 1;
				public static final int maf_used_maske = 1 << 2;
				public static final int clv_used_maske = 1 << 3;
				public static final int alv_used_maske = 1 << 4;
				public static final int lbd_used_maske = 1 << 5;
				public static final int o2_used_maske = 1 << 6;
				public static final int thr_used_maske = 1 << 7;
				public static final int leistung_used_maske = 1 << 8;
				public static final int iat_used_maske = 1 << 9;
				public static final int map_used_maske = 1 << 10;

				/**
				 * Each buffer holds the samples for exactly one mask bit. All of them stay null
				 * until takeLists runs create_buffers.
				 */
				private RawRingBufferInt rawRpmBuffer;
				private RawRingBufferInt rawKmhBuffer;
				private RawRingBufferFloat rawClvBuffer;
				private RawRingBufferFloat rawAlvBuffer;
				private RawRingBufferFloat rawThrottleBuffer;
				private RawRingBufferFloat rawMafBuffer;
				private RawRingBufferFloat rawLambdaBuffer;
				private RawRingBufferFloat rawO2Buffer;
				private RawRingBufferInt rawLeistungsBuffer;
				private RawRingBufferFloat rawMAPBuffer;
				private RawRingBufferFloat rawIATBuffer;
				
				/**
				 * Passed into every packet builder. It is null until takeLists stores it.
				 */
				private CarObject cob;
				
				/**
				 * Both lists start at 0, so every masked check fails and the masked setters do
				 * nothing until takeLists sets them.
				 */
				int direkt_liste = 0;
				int sync_liste = 0;

				/**
				 * obtainMessage plus sendToTarget queue each packet on this Handler's looper
				 * thread, so packets are handled there and not on the caller's thread.
				 */
				private final Handler handler_zum_mainthread;

				public WerteVerarbeiter(Handler versender) {
					handler_zum_mainthread = versender;
				}

				private void create_buffers() {
					rawKmhBuffer = new RawRingBufferInt(BufferSize);
					rawRpmBuffer = new RawRingBufferInt(BufferSize);
					rawLeistungsBuffer = new RawRingBufferInt(BufferSize);
					rawMafBuffer = new RawRingBufferFloat(BufferSize);
					rawLambdaBuffer = new RawRingBufferFloat(BufferSize);
					rawThrottleBuffer = new RawRingBufferFloat(BufferSize);
					rawO2Buffer = new RawRingBufferFloat(BufferSize);
					rawClvBuffer = new RawRingBufferFloat(BufferSize);
					rawAlvBuffer = new RawRingBufferFloat(BufferSize);
					rawMAPBuffer = new RawRingBufferFloat(BufferSize);
					rawIATBuffer = new RawRingBufferFloat(BufferSize);
				}

				/**
				 * The what code 1 marks a single-value packet, and 0 in versenden_sync marks an
				 * aligned one. The receiver tells them apart only by this code.
				 */
				private void versenden_direkt(BtWertepaket paket) {
					handler_zum_mainthread.obtainMessage(1, paket)
							.sendToTarget();
				}

				private void versenden_sync(BtWertepaket paket) {
					handler_zum_mainthread.obtainMessage(0, paket)
							.sendToTarget();
				}

				/**
				 * Each call builds fresh buffers, so samples buffered before it are dropped. A
				 * signal whose bit is set in both masks is sent both directly and synced.
				 */
				public void takeLists(int sync, int direkt,CarObject co) {
					create_buffers();
					sync_liste = sync;
					direkt_liste = direkt;
					cob = co;
				}

				/**
				 * Only buffers whose bit is in sync_liste are queried; fields of disabled signals
				 * are simply never set on the builder. Each value comes from getInterpWert at the
				 * same ts, which aligns the packet.
				 */
				private void send_synced_paket(long ts) {
					BtWertepaket.Builder b = new BtWertepaket.Builder(ts,cob);

					if((sync_liste & rpm_used_maske)== rpm_used_maske )
						b.rpm(rawRpmBuffer.getInterpWert(ts));
					
					if((sync_liste& kmh_used_maske)== kmh_used_maske)
						b.kmh(rawKmhBuffer.getInterpWert(ts));

					if((sync_liste& maf_used_maske)== maf_used_maske)
						b.maf(rawMafBuffer.getInterpWert(ts));

					if((sync_liste& clv_used_maske)== clv_used_maske)
						b.clv(rawClvBuffer.getInterpWert(ts));

					
					if((sync_liste& alv_used_maske)== alv_used_maske)
						b.alv(rawAlvBuffer.getInterpWert(ts));

					if((sync_liste& lbd_used_maske)== lbd_used_maske)
						b.lambda(rawLambdaBuffer.getInterpWert(ts));

					if((sync_liste& o2_used_maske)== o2_used_maske)
						b.o2(rawO2Buffer.getInterpWert(ts));

					if((sync_liste& thr_used_maske)== thr_used_maske)
						b.throttle(rawThrottleBuffer.getInterpWert(ts));

					if((sync_liste& leistung_used_maske)== leistung_used_maske)
						b.leistung(rawLeistungsBuffer.getInterpWert(ts));
					
					if((sync_liste& map_used_maske)== map_used_maske)
						b.map(rawMAPBuffer.getInterpWert(ts));
					
					if((sync_liste& iat_used_maske)== iat_used_maske)
						b.intaketemp(rawIATBuffer.getInterpWert(ts));
					
					versenden_sync(b.build());
				}

				/**
				 * Takes the smallest positive getLastTime across enabled buffers, skipping zero or
				 * negative values as "no data". Example: rpm reports 1000, kmh reports 0 and maf
				 * reports 1200; kmh is skipped and 1000 is returned.
				 */
				private long getSyncTS() {
					long oldest_ts = Long.MAX_VALUE;
					long temp;

					if((sync_liste& rpm_used_maske)== rpm_used_maske){
						temp = rawRpmBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& kmh_used_maske)== kmh_used_maske){
						temp = rawKmhBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& maf_used_maske)== maf_used_maske){
						temp = rawMafBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& clv_used_maske)== clv_used_maske){
						temp = rawClvBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& alv_used_maske)== alv_used_maske){
						temp = rawAlvBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& lbd_used_maske)== lbd_used_maske){
						temp = rawLambdaBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& o2_used_maske)== o2_used_maske){
						temp = rawO2Buffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& thr_used_maske)== thr_used_maske){
						temp = rawThrottleBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& leistung_used_maske)== leistung_used_maske){
						temp = rawLeistungsBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& map_used_maske)== map_used_maske){
						temp = rawMAPBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					if((sync_liste& iat_used_maske)== iat_used_maske){
						temp = rawIATBuffer.getLastTime();
						if (temp > 0 && temp < oldest_ts)
							oldest_ts = temp;
					}
					// Reached when no signal is enabled or no enabled buffer has a positive time.
					// The result is then -1.
					if (oldest_ts == Long.MAX_VALUE)
						oldest_ts = -1;
					return oldest_ts;
				}

				/**
				 * A -1 from getSyncTS means nothing can be aligned yet, so no packet goes out.
				 */
				private void check_and_send_synced() {
					long timestamp_zu_dem_ich_syncen_kann = getSyncTS();
					if ((timestamp_zu_dem_ich_syncen_kann != -1))
						send_synced_paket(timestamp_zu_dem_ich_syncen_kann);
				}

				/**
				 * All bits of maske must be present. With the single-bit masks used here this is a
				 * plain bit test: with sync_liste 5, rpm (1) passes and kmh (2) fails.
				 */
				private boolean synccheck(int maske) {
					return (sync_liste & maske)== maske;
				}

				private boolean direktcheck(int maske) {
					return (direkt_liste & maske)== maske;
				}

				/**
				 * The direct packet is sent before buffering. Every buffered insert then tries a
				 * synced send, so one is sent whenever any enabled buffer reports a positive time,
				 * and consecutive packets can carry the same timestamp.
				 */
				public void setRawRPM(int rpm, long rpm_ts) {
					if (direktcheck(rpm_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							rpm_ts,cob).rpm(rpm).build());
					}
					if (synccheck(rpm_used_maske)) {
						rawRpmBuffer.addWert(rpm, rpm_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the kmh bit and buffer.
				 */
				public void setRawKMH(int kmh, long kmh_ts) {
					if (direktcheck(kmh_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							kmh_ts,cob).kmh(kmh).build());
					}
					if (synccheck(kmh_used_maske)) {
						rawKmhBuffer.addWert(kmh, kmh_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the maf bit and buffer.
				 */
				public void setRawMAF(float maf, long maf_ts) {
					if (direktcheck(maf_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							maf_ts,cob).maf(maf).build());
					}
					if (synccheck(maf_used_maske)) {
						rawMafBuffer.addWert(maf, maf_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the throttle bit and buffer.
				 */
				public void setRawThrottle(float throttle, long throttle_ts) {
					if (direktcheck(thr_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							throttle_ts,cob).throttle(throttle).build());
					}
					if (synccheck(thr_used_maske)) {
						rawThrottleBuffer.addWert(throttle, throttle_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the clv bit and buffer.
				 */
				public void setRawCLV(float clv, long clv_ts) {
					if (direktcheck(clv_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							clv_ts,cob).clv(clv).build());
					}
					if (synccheck(clv_used_maske)) {
						rawClvBuffer.addWert(clv, clv_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the alv bit and buffer.
				 */
				public void setRawALV(float alv, long alv_ts) {
					if (direktcheck(alv_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							alv_ts,cob).alv(alv).build());
					}
					if (synccheck(alv_used_maske)) {
						rawAlvBuffer.addWert(alv, alv_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the lambda bit and buffer.
				 */
				public void setRawLambda(float lambda, long lambda_ts) {
					if (direktcheck(lbd_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							lambda_ts,cob).lambda(lambda).build());
					}
					if (synccheck(lbd_used_maske)) {
						rawLambdaBuffer.addWert(lambda, lambda_ts);
						check_and_send_synced();
					}
				}

				/**
				 * Same pattern as setRawRPM, for the o2 bit and buffer.
				 */
				public void setRawO2(float o2, long o2_ts) {
					if (direktcheck(o2_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							o2_ts,cob).o2(o2).build());
					}
					if (synccheck(o2_used_maske)) {
						rawO2Buffer.addWert(o2, o2_ts);
						check_and_send_synced();
					}
				}
				
				/**
				 * Leistung and rpm share one timestamp. Both are stored before a single check, so
				 * one call yields at most one synced packet with both values at the same ts.
				 */
				public void setRawLeistungSpecial(int leistung, int rpm, long ts) {
					// Set when either value was buffered, so the sync check runs once and only if
					// something new was stored.
					boolean check = false;
					// Direct packets are sent separately, one for rpm and one for leistung, each
					// carrying the shared ts.
					if (direktcheck(rpm_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							ts,cob).rpm(rpm).build());
					}
					if (direktcheck(leistung_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							ts,cob).leistung(leistung).build());
					}
					if(synccheck(rpm_used_maske)){
						rawRpmBuffer.addWert(rpm, ts);
						check = true;
					}
					if (synccheck(leistung_used_maske)) {
						rawLeistungsBuffer.addWert(leistung, ts);
						check = true;
					}
					if(check) check_and_send_synced();
				}

				/**
				 * Same pattern as setRawRPM, for the map bit and buffer.
				 */
				public void setRawMAP(float map, long map_ts) {
					if(direktcheck(map_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							map_ts,cob).map(map).build());
					}
					if(synccheck(map_used_maske)){
						rawMAPBuffer.addWert(map, map_ts);
						check_and_send_synced();
					}
				}
				/**
				 * The int reading is widened to float for the float buffer; in the direct packet
				 * it goes to the builder's intaketemp field.
				 */
				public void setRawEinlassTemp(int temp, long temp_ts) {
					if(direktcheck(iat_used_maske)) {
						versenden_direkt(new BtWertepaket.Builder(
							temp_ts,cob).intaketemp(temp).build());
					}
					if(synccheck(iat_used_maske)){
						rawIATBuffer.addWert(temp, temp_ts);
						check_and_send_synced();
					}
				}

				/**
				 * No mask is checked here or in the six setters below, so these packets are sent
				 * even before takeLists, with cob still null.
				 */
				public void setRawZwinkel(float winkel, long winkel_ts) {
					versenden_direkt(new BtWertepaket.Builder(winkel_ts,cob)
							.zwinkel(winkel).build());
				}

				public void setRawKatTemp(int temp, long temp_ts) {
					versenden_direkt(new BtWertepaket.Builder(
						temp_ts,cob).kattemp(temp).build());
				}

				public void setRawLuftdruck(int druck, long druck_ts) {
					versenden_direkt(new BtWertepaket.Builder(druck_ts,cob)
							.luftdruck(druck).build());
				}

				public void setRawSpannung(float spannung, long volt_ts) {
					versenden_direkt(new BtWertepaket.Builder(volt_ts,cob)
							.spannung(spannung).build());
				}

				public void setRawBenzDruck(int druck, long druck_ts) {
					versenden_direkt(new BtWertepaket.Builder(
								druck_ts,cob).benzindruck(druck).build());
				}


				public void setRawCoolTemp(int cooltemp, long cooltemp_ts) {
					versenden_direkt(new BtWertepaket.Builder(
							cooltemp_ts,cob).cooltemp(cooltemp).build());
				}

				public void setRawOilTemp(int oiltemp, long oiltemp_ts) {
					versenden_direkt(new BtWertepaket.Builder(
						oiltemp_ts,cob).oiltemp(oiltemp).build());
				}


}
