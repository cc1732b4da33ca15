package com.valdatia.trackdrive.visibles.visi_elements;

/**
 * Base for views that take touch. onDown claims a gesture by returning true.
 */
public abstract class TD_TouchView extends TD_View {

  /**
   * Alle Elemente im Touchbaren Bereich werden durch diese Methode beschrieben
   * 
   * @return Das Element hat das Event behandelt
   */
  public abstract boolean onDown(int x, int y);

  public abstract void onMove(int x, int y);

  public abstract boolean onUp(int x, int y);
}
