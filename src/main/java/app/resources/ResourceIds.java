package app.resources;

/**
 * Fixed integer resource identifiers, assigned once in the static initializer.
 */
public final class ResourceIds {
    public static final int resourceIdFirst;
    public static final int resourceIdSecond;
    public static final int resourceIdThird;

    static {
        resourceIdFirst = 2131296258;
        resourceIdSecond = 2131296303;
        resourceIdThird = 2131296315;
    }
}
