/*
 * Stands for null: it equals null and itself, and prints as "null".
 */
package unnamed;

final class NullMarker {

    public final boolean equals(Object object) {
        if (object != null && object != this) {
            return false;
        }
        return true;
    }

    public final String toString() {
        return "null";
    }

    NullMarker() {
    }
}
