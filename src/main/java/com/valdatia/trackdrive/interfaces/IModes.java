package com.valdatia.trackdrive.interfaces;

/**
 * Interface zur Verwaltung der möglichen Zustände/Modes in denen sich der GPS-Logger befinden kann
 * 
 */
public interface IModes
{
	/**
	 * The modes run from 0 to 9; a new mode needs a unique value.
	 */
	int INITMODE = 0;

	int STARTMODE = 1;

	int LIVEMODE = 2;

	int ANALYSEMODE = 3;

	int FINGERMODE = 4;

	int FINGERMODE2 = 5;

	int PROFILEMODE = 6;

	int STATSMODE = 7;

	int REPLAYMODE = 8;

	int OFFSETMODE = 9;

}
