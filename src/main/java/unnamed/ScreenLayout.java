/*
 * Declares no members of its own, so everything comes from Layout; being final, it cannot be
 * extended.
 */
package unnamed;

public final class ScreenLayout extends Layout {
}
