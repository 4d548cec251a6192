/*
 * Back-press mode has a single constant, Normal, and no other.
 */
package unnamed;

public enum BackPressMode {
    Normal
}
