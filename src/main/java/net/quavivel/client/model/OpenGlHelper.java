/*
 * Holds a zero constant and a two-float method with an empty body.
 */
package net.quavivel.client.model;

class OpenGlHelper {
    static final int field_77476_b = 0;

    static void func_77475_a(int unit, float x, float y) {
        // Intentionally a no-op.
    }
}
