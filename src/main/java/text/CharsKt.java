/*
 * Kotlin multi-file facade class for character functions; its private constructor prevents
 * instantiation.
 */
package text;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, d1 = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"}, k = 4, xi = 1)
public final class CharsKt extends CharsKt__CharJVMKt {
    private CharsKt() {
    }
}
