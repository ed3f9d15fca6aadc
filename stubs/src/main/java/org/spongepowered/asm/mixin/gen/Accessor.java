// Stand-in for org.spongepowered.asm.mixin.gen.Accessor (Mixin 0.8): generated field accessor.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Accessor {
    String value() default "";

    boolean remap() default true;
}
