/*
 * A Vector whose initial capacity is always 3, whatever capacity is passed.
 */
package unnamed;

import java.util.Vector;

final class SmallVector extends Vector {

    SmallVector(int capacity) {
        super(3);
    }
}
