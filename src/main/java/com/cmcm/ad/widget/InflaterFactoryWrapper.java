/*
 * Lets a LayoutInflater build custom views whose classes come from a given class loader, by
 * intercepting view creation before the inflater's own lookup. For a fully qualified tag it loads
 * the class from that loader and calls its (Context, AttributeSet) constructor. If that fails, it
 * hands off to the wrapped factory, unless that factory is itself a wrapper. Tags without a dot,
 * the framework's short names such as TextView, get null, so the inflater handles them as usual.
 */
package com.cmcm.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class InflaterFactoryWrapper implements LayoutInflater.Factory, LayoutInflater.Factory2 {
	/**
	 * Only one of factory and factory2 is set, depending on the constructor; each onCreateView
	 * overload delegates only to its own one.
	 */
	private LayoutInflater.Factory factory;
	private LayoutInflater.Factory2 factory2;
	private ClassLoader classLoader;

	public InflaterFactoryWrapper(final LayoutInflater.Factory factory, final ClassLoader loader) {
		if (loader == null) {
			throw new IllegalArgumentException("classLoader is null");
		}
		this.factory = factory;
		this.classLoader = loader;
	}

	public InflaterFactoryWrapper(final LayoutInflater.Factory2 factory, final ClassLoader loader) {
		if (loader == null) {
			throw new IllegalArgumentException("classLoader is null");
		}
		this.factory2 = factory;
		this.classLoader = loader;
	}

	@Override
	public final View onCreateView(final String name, final Context context, final AttributeSet attrs) {
		if (!name.contains(".")) {
			return null;
		}

		final View newView = createViewReflectively(name, context, attrs);
		if (newView != null) {
			return newView;
		}

		// Null here makes the inflater fall back to its default creation.
		if (this.factory == null || this.factory instanceof InflaterFactoryWrapper) {
			return newView;
		}
		return this.factory.onCreateView(name, context, attrs);
	}

	@Override
	public final View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
		if (!name.contains(".")) {
			return null;
		}

		final View newView = createViewReflectively(name, context, attrs);
		if (newView != null) {
			return newView;
		}

		if (this.factory2 == null || this.factory2 instanceof InflaterFactoryWrapper) {
			return newView;
		}
		return this.factory2.onCreateView(parent, name, context, attrs);
	}

	@SuppressWarnings("unchecked")
	private View createViewReflectively(final String name, final Context context, final AttributeSet attrs) {
		View view = null;
		Constructor<? extends View> constructor = null;

		try {
			final Class<?> viewClass = this.classLoader.loadClass(name);
			// Only a public two-argument constructor qualifies, since getConstructor ignores
			// non-public ones.
			constructor = (Constructor<? extends View>) viewClass.getConstructor(Context.class, AttributeSet.class);
			view = constructor.newInstance(context, attrs);
		} catch (final ClassNotFoundException e) {
			// view not found, skip it
		} catch (final NoSuchMethodException e) {
			// construction invalid, skip it
		} catch (final IllegalAccessException e) {
			// no access, skip it
		} catch (final InstantiationException e) {
			// construction failed, skip it
		} catch (final InvocationTargetException e) {
			// construction failed, skip it
		}
		return view;
	}
}
