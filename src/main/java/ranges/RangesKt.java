/*
 * Kotlin multi-file facade class for ranges functions; its private constructor prevents
 * instantiation.
 */
package ranges;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, d1 = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"}, k = 4, xi = 1)
public final class RangesKt extends RangesKt___RangesKt {
    private RangesKt() {
    }
}
