/*
 * Package-private class with no members or behavior.
 */
package text;

class CharsKt__CharJVMKt {
}
