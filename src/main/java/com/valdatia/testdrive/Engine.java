/*
 * Holds one Sammler_NEW; Dekonstruktor calls DESTRUCT once, then drops it.
 */
package com.valdatia.testdrive;

public class Engine {
	
	//Mitglieder
	public Sammler_NEW sammler;
	
	Engine()
	{
		sammler = new Sammler_NEW();
	}
	/** Gibt den Sammler frei */
	public void Dekonstruktor()
	{
		if(sammler != null)
		{
			sammler.DESTRUCT();
			sammler = null;
		}
	}


}
