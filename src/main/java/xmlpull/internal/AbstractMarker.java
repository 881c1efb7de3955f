/*
 * Package-private empty base class, so only this package can extend it.
 */
package xmlpull.internal;

abstract class AbstractMarker {
}
