package stdlib;

public @interface SinceKotlin {
    String version();
}
