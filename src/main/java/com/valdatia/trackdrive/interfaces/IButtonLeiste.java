/*
 * Declares a type with no members, so implementing it requires no methods.
 */
package com.valdatia.trackdrive.interfaces;

public interface IButtonLeiste
{
}
