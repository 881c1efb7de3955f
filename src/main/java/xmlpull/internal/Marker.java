/*
 * Final, empty public subclass that declares no state or behaviour.
 */
package xmlpull.internal;

public final class Marker extends AbstractMarker {
}
