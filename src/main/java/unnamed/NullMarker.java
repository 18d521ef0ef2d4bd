package unnamed;

final class NullMarker {

    private NullMarker(byte b) {
    }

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
        this((byte) 0);
    }
}
