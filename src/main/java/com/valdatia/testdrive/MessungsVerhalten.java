/*
 * Four phase tests on the current packet and its predecessor. The last two tests also receive the
 * packet container. Each measurement type supplies its own thresholds.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

public interface MessungsVerhalten
{
	public boolean checkStepOne(BtWertepaket pkt, BtWertepaket tmpPkt);
	public boolean checkStepTwo(BtWertepaket pkt, BtWertepaket tmpPkt);
	public boolean checkStepThree(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete);
	public boolean checkStepFour(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete);
}
