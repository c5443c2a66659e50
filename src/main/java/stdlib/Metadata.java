package stdlib;

public @interface Metadata {
    int[] mv() default {};

    int[] bv() default {};

    String[] d1() default {};

    int k() default 1;

    int xi() default 0;
}
