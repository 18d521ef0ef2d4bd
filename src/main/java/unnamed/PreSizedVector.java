/*
 * A Vector subclass whose constructor sets an initial capacity of nine.
 */
package unnamed;

import java.util.Vector;

final class PreSizedVector extends Vector {
    PreSizedVector(int capacity) {
        super(9);
    }
}
