/*
 * Fetches the context's LayoutInflater and, through reflection on its private factory fields, puts
 * an InflaterFactoryWrapper in front of the factory already set, so custom views can load from the
 * given class loader. The same inflater is returned whether or not the swap worked.
 */
package com.cmcm.ad.widget;

import android.content.Context;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

public final class LayoutInflaterInstaller {
	public static LayoutInflater install(final Context context, final ClassLoader loader) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			throw new AssertionError("LayoutInflater not found.");
		}

		final LayoutInflater.Factory2 factory2 = inflater.getFactory2();
		// An existing Factory2 takes priority; one that is already a wrapper is not wrapped again,
		// and the plain Factory is checked instead.
		final boolean hasFactory2 = factory2 != null && !(factory2 instanceof InflaterFactoryWrapper);
		final LayoutInflater.Factory factory = inflater.getFactory();
		final boolean wrapFactory = factory == null || !(factory instanceof InflaterFactoryWrapper);

		// With no factories set, hasFactory2 is false and wrapFactory is true, so a wrapper with a
		// null delegate goes into mFactory.
		if (hasFactory2) {
			final InflaterFactoryWrapper factoryWrapper = new InflaterFactoryWrapper(factory2, loader);
			try {
				final Field field = LayoutInflater.class.getDeclaredField("mFactory2");
				field.setAccessible(true);
				field.set(inflater, factoryWrapper);
			} catch (final NoSuchFieldException e) {
				// Reflection failures are only logged, and the inflater is returned without the
				// wrapper.
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (wrapFactory) {
			final InflaterFactoryWrapper factoryWrapper = new InflaterFactoryWrapper(factory, loader);
			try {
				final Field field = LayoutInflater.class.getDeclaredField("mFactory");
				field.setAccessible(true);
				field.set(inflater, factoryWrapper);
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return inflater;
	}
}
