/*
 * Holds three integer resource identifiers for rounded connection shapes, assigned once in the
 * static initializer and read as constants.
 */
package app.resources;

public final class ResourceIds {
    public static final int connectionRoundedDoneShape;
    public static final int connectionTextboxRoundedDoneShape;
    public static final int connectionTextboxRoundedShape;

    static {
        connectionRoundedDoneShape = 2131296258;
        connectionTextboxRoundedDoneShape = 2131296303;
        connectionTextboxRoundedShape = 2131296315;
    }
}
