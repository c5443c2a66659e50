/*
 * Package-private class with no members or behavior.
 */
package math;

class MathKt__MathJVMKt {
}
