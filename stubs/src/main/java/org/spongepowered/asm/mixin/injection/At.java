// Stand-in for org.spongepowered.asm.mixin.injection.At (Mixin 0.8): an injection point.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mixin's At also has members such as args, slice and opcode, which this stub lacks.
 */
@Retention(RetentionPolicy.CLASS)
public @interface At {
    enum Shift { NONE, BEFORE, AFTER, BY }

    String value();

    String target() default "";

    Shift shift() default Shift.NONE;

    int by() default 0;

    int ordinal() default -1;

    boolean remap() default true;
}
