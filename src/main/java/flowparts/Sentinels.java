/*
 * Markers shared by the flow helpers.
 */
package flowparts;

import marker.Marker;

public final class Sentinels {
    // No value yet.
    public static final Marker NONE = new Marker("NONE");
}
