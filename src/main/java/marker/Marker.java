/*
 * A named token, compared by identity.
 */
package marker;

public final class Marker {
    public final String name;

    public Marker(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
