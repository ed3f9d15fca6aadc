// Stand-in for org.spongepowered.asm.mixin.Shadow (Mixin 0.8): a member that exists in the target class.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface Shadow {
    String prefix() default "shadow$";

    boolean remap() default true;
}
