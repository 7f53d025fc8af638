/*
 * Four volatile flags, one for each audited texture class, each set on its own. ready() is true
 * only while all four are true, and setting any flag back to false turns it off again.
 */
package com.chad.tensuraoptimizations.client;

public final class SpriteAuditState {
    private static volatile boolean nativeImage;
    private static volatile boolean frameCoordinates;
    private static volatile boolean interpolation;
    private static volatile boolean spriteLayout;

    private SpriteAuditState() {
    }

    public static void nativeImage(boolean value) {
        nativeImage = value;
    }

    public static void frameCoordinates(boolean value) {
        frameCoordinates = value;
    }

    public static void interpolation(boolean value) {
        interpolation = value;
    }

    public static void spriteLayout(boolean value) {
        spriteLayout = value;
    }

    public static boolean ready() {
        return nativeImage && frameCoordinates && interpolation && spriteLayout;
    }
}
