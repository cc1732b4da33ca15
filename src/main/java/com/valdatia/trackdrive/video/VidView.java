/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdatia.trackdrive.video;

public class VidView {

}
