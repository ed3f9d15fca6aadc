// Stand-in for org.spongepowered.asm.mixin.gen.Invoker (Mixin 0.8): generated method invoker.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Invoker {
    String value() default "";

    boolean remap() default true;
}
