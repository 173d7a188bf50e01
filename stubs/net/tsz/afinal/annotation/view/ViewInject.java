/*
 * Stand-in for the outside library net.tsz.afinal (annotation ViewInject): written from this app's
 * callers. Only the annotation; the app's own base activity reads it and does the injecting.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** 控件id */
	int id();

	/** 点击时调用的方法名 */
	String click() default "";

	/** 列表项点击时调用的方法名 */
	String itemClick() default "";

	/** 列表项长按时调用的方法名 */
	String itemLongClick() default "";
}
