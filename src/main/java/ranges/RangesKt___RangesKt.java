/*
 * Package-private class with no members or behavior.
 */
package ranges;

class RangesKt___RangesKt {
}
