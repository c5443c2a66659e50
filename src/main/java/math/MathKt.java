/*
 * Java facade over Kotlin's math file parts that exposes the constants E and PI as doubles; the
 * private constructor blocks instantiation, and the two empty methods exist only to carry
 * SinceKotlin annotations.
 */
package math;

import kotlin.Metadata;
import kotlin.SinceKotlin;

@Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, d1 = {"kotlin/math/MathKt__MathHKt", "kotlin/math/MathKt__MathJVMKt"}, k = 4, xi = 1)
public final class MathKt extends MathKt__MathJVMKt {
    public static final double E = 2.718281828459045d;
    public static final double PI = 3.141592653589793d;

    private MathKt() {
    }

    @SinceKotlin(version = "1.2")
    public static void eAnnotations() {
    }

    @SinceKotlin(version = "1.2")
    public static void piAnnotations() {
    }
}
