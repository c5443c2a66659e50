/*
 * Package-private class with no members or behavior.
 */
package time;

class DurationUnitKt__DurationUnitKt {
}
