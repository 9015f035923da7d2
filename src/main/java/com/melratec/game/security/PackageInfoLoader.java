/*
 * Caches package data looked up through the app's PackageManager, so repeated queries for the same
 * package skip the system call. Each cache maps a package name or label key to a Reference. In the
 * dog process that Reference is a SoftReference, and in other processes it is a StrongReference,
 * so only the dog process lets the collector drop cached entries. Misses are answered from the
 * installed-package list when one is held, and otherwise by PackageManager calls serialized on a
 * shared lock. Failed package lookups are remembered with a sentinel, so later calls for the same
 * name throw at once.
 */
package com.melratec.game.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.alterel.security.util.LazyValue;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.ProcessType;
import com.drarivik.log.AppLog;
import app.sdk.pkg.info.AppInfo;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加载PackageInfo的工具类
 */
public final class PackageInfoLoader {
	/**
	 * Per-package cache; a value of NULL_REFERENCE records that the package was not found.
	 */
	private final ConcurrentHashMap<String, Reference<PackageInfo>> packageInfoCache =
			new ConcurrentHashMap<String, Reference<PackageInfo>>();

	/**
	 * Subclass of WeakReference whose own field keeps the value reachable, so get() keeps
	 * returning it after a collection; it lets strong and soft entries share one Reference type in
	 * the maps.
	 */
	private final static class StrongReference<T> extends WeakReference<T> {
		T referent;

		public StrongReference(T referent) {
			super(referent);
			this.referent = referent;
		}

		@Override
		public final T get() {
			return this.referent;
		}

		@Override
		public final void clear() {
			// Only clears the strong field; the map entry stays, and reads then see null, which
			// callers treat as a miss.
			this.referent = null;
		}

		@Override
		public final boolean isEnqueued() {
			// It is never registered with a queue, so it never reports being enqueued.
			return false;
		}

		@Override
		public final boolean enqueue() {
			return false;
		}
	}

	private final static class ReferenceFactory {
		/**
		 * Picks soft entries for the dog process and strong ones for every other process.
		 */
		public static Reference<PackageInfo> createReference(PackageInfo packageInfo) {
			if (ProcessType.isDogProcess()) {
				return new SoftReference<PackageInfo>(packageInfo);
			} else {
				return new StrongReference<PackageInfo>(packageInfo);
			}
		}
	}

	/**
	 * Sentinel compared by identity in getPackageInfo; its null referent is never returned to
	 * callers.
	 */
	private static final StrongReference<PackageInfo> NULL_REFERENCE = new StrongReference<PackageInfo>(null);

	/**
	 * Optional full list scanned before asking PackageManager; the constructor starts it with a
	 * null referent, so lookups go to PackageManager until a list is present.
	 */
	private Reference<List<PackageInfo>> installedPackagesRef;


	private boolean loaded = false;
	private final ConcurrentHashMap<String, Reference<String>> labelCache = new ConcurrentHashMap<String, Reference<String>>();
	private final ConcurrentHashMap<String, Reference<List<ResolveInfo>>> resolveInfoCache = new ConcurrentHashMap<String, Reference<List<ResolveInfo>>>();
	private final ConcurrentHashMap<String, Reference<ApplicationInfo>> appInfoCache = new ConcurrentHashMap<String, Reference<ApplicationInfo>>();

	private final ConcurrentHashMap<String, Reference<AppInfo>> cmsAppInfoCache = new ConcurrentHashMap<String, Reference<AppInfo>>();

	protected PackageInfoLoader() {
		if (ProcessType.isDogProcess()) {
			// 狗进程下使用SoftReference
			installedPackagesRef = new SoftReference<List<PackageInfo>>(null);
		} else {
			// 其他进程下使用StrongReference
			installedPackagesRef = new StrongReference<List<PackageInfo>>(null);
		}
	}

	/**
	 * Builds the loader on the first getInstance call; later calls return the same object.
	 */
	private static LazyValue<PackageInfoLoader> singletonHolder = new LazyValue<PackageInfoLoader>() {
		@Override
		protected final PackageInfoLoader create() {
			return new PackageInfoLoader();
		}
	};

	public static PackageInfoLoader getInstance() {
		return singletonHolder.get();
	}

	/**
	 * Serializes this loader's PackageManager calls across threads.
	 */
	private final Object lock = new Object();

	/**
	 * Returns the cached wrapper, or builds one from the application info with metadata plus its
	 * label; any failure, an unknown package included, is logged and gives null, and nothing is
	 * cached for it.
	 */
	public final AppInfo getCMSApplicationInfo(String packageName) {
		try {
			AppInfo appInfo = null;
			Reference<AppInfo> reference = cmsAppInfoCache.get(packageName);
			if (reference != null) {
				appInfo = reference.get();
			}
			if (appInfo != null) {
				return appInfo;
			}
			try {
				ApplicationInfo applicationInfo = null;
				synchronized (lock) {
					applicationInfo = MelraTecApplication.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				}
				appInfo = new AppInfo(applicationInfo, getAppLabel(applicationInfo));
				// Cached strongly in every process, unlike the other caches.
				cmsAppInfoCache.put(packageName, new StrongReference<AppInfo>(appInfo));
				return appInfo;
			} catch (PackageManager.NameNotFoundException e) {
				throw e;
			}
		} catch (Exception ex) {
			Log.w("PackageInfoLoader", "getCMSApplicationInfo: " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Looks in order at the per-package cache, the installed list if held, then PackageManager
	 * with permissions and metadata. Unknown packages throw NameNotFoundException and are
	 * recorded; other failures are logged and return null without caching.
	 */
	public final PackageInfo getPackageInfo(String pkg) throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = null;
		Reference<PackageInfo> reference = this.packageInfoCache.get(pkg);
		if (reference == NULL_REFERENCE) {
			throw new PackageManager.NameNotFoundException();
		}
		if (reference != null) {
			packageInfo = reference.get();
		}
		if (packageInfo != null) {
			return packageInfo;
		}
		List<PackageInfo> installedPackages = installedPackagesRef.get();
		if (installedPackages != null) {
			for (PackageInfo installed : installedPackages) {
				// Matching ignores case, so asking for "Com.A" finds the entry for "com.a", which
				// is then cached under the spelling asked for.
				if (installed.packageName.equalsIgnoreCase(pkg)) {
					packageInfo = installed;
					break;
				}
			}
			// With a list held, absence from it counts as not installed, and PackageManager is not
			// asked.
			if (packageInfo == null) {
				this.packageInfoCache.put(pkg, NULL_REFERENCE);
				throw new PackageManager.NameNotFoundException();
			}
			this.packageInfoCache.put(pkg, ReferenceFactory.createReference(packageInfo));
			return packageInfo;
		}
		if (packageInfo == null) {
			try {
				synchronized (lock) {
					packageInfo = MelraTecApplication.getInstance().getPackageManager().getPackageInfo(pkg,
							PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Later calls for this name throw from the cache instead of querying again.
				packageInfoCache.put(pkg, NULL_REFERENCE);
				throw e;
			} catch (Exception e) {
				Log.w("PackageInfoLoader", "getPackageInfo: " + e.getMessage());
			}
			if (packageInfo != null) {
				packageInfoCache.put(pkg, ReferenceFactory.createReference(packageInfo));
			}
		}
		return packageInfo;
	}

	/**
	 * 不需要Cache的packageInfo获取
	 * @param pkg 包名
	 * @return packageInfo
	 * @throws android.content.pm.PackageManager.NameNotFoundException
	 */
	public final PackageInfo getPackageInfoNoCache(String pkg) {
		try {
			// The result is neither read from nor stored in the caches, and flags 0 mean it
			// carries no permissions or metadata.
			AppLog.info("PackageInfoLoader", "getPackageInfoNoCache: " + pkg);
			synchronized (lock) {
				return MelraTecApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// rethrown unchanged without declaring it
			throw PackageInfoLoader.<RuntimeException>sneakyThrow(e);
		}
	}


	private String getAppLabel(ApplicationInfo applicationInfo) {
		if (applicationInfo == null) {
			return "";
		}
		try {
			// The key joins package and label resource id, e.g. "a.b:0" for package "a.b" with
			// labelRes 0, so a changed label resource gets a new entry.
			String cacheKey = applicationInfo.packageName + ":" + applicationInfo.labelRes;
			Reference<String> labelRef = labelCache.get(cacheKey);
			String label = labelRef != null ? labelRef.get() : null;
			if (label == null) {
				synchronized (lock) {
					label = applicationInfo.loadLabel(
							MelraTecApplication.getInstance().getPackageManager()).toString();
				}
				// Same soft-or-strong choice as ReferenceFactory.
				if (ProcessType.isDogProcess()) {
					labelRef = new SoftReference<String>(label);
				} else {
					labelRef = new StrongReference<String>(label);
				}
				labelCache.put(cacheKey, labelRef);
				return label;
			} else {
				return label;
			}
		} catch (Exception e) {
			// On failure the package name stands in for the label, and nothing is cached.
			e.printStackTrace();
			return applicationInfo.packageName;
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site and the cast is erased, so the checked
	 * exception leaves unchanged without a throws clause; the return type only lets callers write
	 * throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
