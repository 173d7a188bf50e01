/*
 * Base activity that wires up views by annotation once the content view is set. Either
 * setContentView overload creates the toast and loading dialog, then walks the class chain for
 * @ViewInject fields. It assigns each field its view and binds click, item-click and
 * item-long-click handlers by method name. Handler methods are looked up by reflection only when
 * the event fires, and invoke unwraps any exception they throw. Injected fields can only be read
 * after setContentView.
 */
package so.shanku.lidemall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import so.shanku.lidemall.util.MyToast;

/**
 * 注入式Activity：setContentView之后按@ViewInject注入控件，并把click、itemClick、itemLongClick
 * 绑定到同名方法；提供toast与loadingToast
 */
public class IntrusionActivity extends FragmentActivity {

	/** 提示 */
	protected MyToast toast;
	/** 加载中 */
	protected Dialog loadingToast;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initIntrusion();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initIntrusion();
	}

	private void initIntrusion() {
		toast = new MyToast(this);
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		loadingToast = dialog;
		// Goes from the runtime class up to, but not including, IntrusionActivity. Fields of
		// subclasses and intermediate base classes are all injected, and getDeclaredFields
		// includes private fields.
		for (Class<?> c = getClass(); c != IntrusionActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					injectView(field, inject);
				}
			}
		}
	}

	private void injectView(Field field, ViewInject inject) {
		View view = findViewById(inject.id());
		try {
			field.setAccessible(true);
			// The field is set even when the view is missing, which leaves it null. Listener
			// binding is then skipped.
			field.set(this, view);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (view == null) {
			return;
		}
		final String click = inject.click();
		if (click.length() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click handler must take exactly one View argument, e.g.
					// userInfoClick(View).
					invoke(findMethod(click, View.class), v);
				}
			});
		}
		final String itemClick = inject.itemClick();
		if (itemClick.length() > 0 && view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Item handlers must have the parameter types in ITEM_ARGS: (AdapterView,
					// View, int, long).
					invoke(findMethod(itemClick, ITEM_ARGS), parent, v, position, id);
				}
			});
		}
		final String itemLongClick = inject.itemLongClick();
		if (itemLongClick.length() > 0 && view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					// The long click is consumed only when the handler returns Boolean true. A
					// void or false result gives false.
					return Boolean.TRUE.equals(invoke(findMethod(itemLongClick, ITEM_ARGS), parent, v, position, id));
				}
			});
		}
	}

	private static final Class<?>[] ITEM_ARGS = { AdapterView.class, View.class, int.class, long.class };

	/** 事件发生时才找方法：注解里写了但没有的方法，只要事件没发生就不影响页面 */
	private Method findMethod(String name, Class<?>... types) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// 在父类中继续查找
			}
		}
		// Thrown at event time when neither this class nor any superclass declares the method with
		// those parameter types.
		throw new IllegalStateException("no method " + name + " in " + getClass().getName());
	}

	private Object invoke(Method m, Object... args) {
		try {
			return m.invoke(this, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// A RuntimeException from the handler is rethrown unchanged, and other causes are
			// wrapped in IllegalStateException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
