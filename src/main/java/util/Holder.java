/*
 * Declares no members, so implementing it adds no methods.
 */
package util;

public interface Holder {
}
