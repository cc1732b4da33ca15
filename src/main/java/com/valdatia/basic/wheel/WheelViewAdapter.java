package com.valdatia.basic.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** Interface für den Adapter für das Wheel um die View-Objekte im Rad einzusetzen. */
public interface WheelViewAdapter {

	/**
	 * Liefere die Anzahl der Elemente im Rad.
	 * @return die Anzahl der Items
	 */
	int getItemsCount();

	/**
	 * liefere das <http://developer.android.com/reference/android/view/View.html>View
	 * für den gegebenen Index.
	 * @param index Index des View
	 * @param cachedView ein altes View, das gegebenenfalls wiederverwertet werden kann
	 * @param parent Elter-View, in das dieses View reinkommen soll
	 * @return das View für dieses Index
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * liefere ein Leer-View.
	 * @param cachedView ein altes View, das gegebenenfalls wiederverwertet werden kann
	 * @param parent das View, in das das Leer-View reinkommt
	 * @return das Leer-View
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Callback für Datenänderung (registrieren).
	 * @param observer DataSetObserver, das benachrichtigt werden soll
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Callback für Datenänderung (de-registrieren).
	 * @param observer DataSetObserver, das jetzt nicht mehr benachrichtigt werden soll
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
