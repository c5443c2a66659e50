/*
 * Holds string constants, each tagged with a Named annotation whose value is RegExp; every one is
 * private except PATTERN_E, which is visible within the package.
 */
package markers;

class RegExpConstants {
    @Named("RegExp")
    private static final String TEXT = "";
    @Named("RegExp")
    private static final String WIDTH = "";
    @Named("RegExp")
    private static final String PATTERN_A = "";
    @Named("RegExp")
    private static final String PATTERN_B = "";
    @Named("RegExp")
    private static final String PATTERN_C = "";
    @Named("RegExp")
    private static final String PATTERN_D = "";
    @Named("RegExp")
    static final String PATTERN_E = "";
}
