/*
 * Keeps a three-stage in-memory cache of ad items. Landing-page items wait in a pending list until
 * their PicksNativeAd entity reports ready, other items go straight to the ready list, and items
 * handed out by getAd move to a used list. hasAd and getAd first promote ready pending items and
 * prune invalid, expired or already-installed entries through removeFiltered, then read the lists
 * under each list's own monitor. Trimming to readyLimit and usedLimit runs on the shared thread
 * pool through two Runnables that are created once and then reused. setLimits must run before
 * addAd, promoteReady or clear, because it creates the counter they use.
 */
package com.cmcm.ad.data.cache;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.core.api.AdStore;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.ThreadPools;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.utils.PackageQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AdCacheManager implements AdStore {
    public static final String TAG = "a";
    /**
     * Each of the three lists is also the monitor that guards it, and code touching a list takes
     * that list's lock. The refresh tasks take the same locks from pool threads.
     */
    private ArrayList<AdItem> readyItems = new ArrayList();
    /**
     * Landing-page items parked until their ad entity is ready; promoteReady moves them to
     * readyItems.
     */
    private ArrayList<AdItem> pendingItems = new ArrayList();
    /**
     * Items already returned by getAd, kept so getAd(true) can serve them again and getAds can
     * report them.
     */
    private ArrayList<AdItem> usedItems = new ArrayList();
    /**
     * These defaults hold until setLimits overwrites all three: minSize is hasAd's threshold, and
     * the two limits cap readyItems and usedItems in the trim tasks.
     */
    private int minSize = 3;
    private int readyLimit = 10;
    private int usedLimit = 20;
    /**
     * Created on the first scheduleRefresh and reused after that, so repeated scheduling submits
     * the same Runnable instance.
     */
    private Runnable readyRefreshTask = null;
    private Runnable usedRefreshTask = null;
    /**
     * Null until setLimits. It stamps an increasing view type on items as they enter readyItems,
     * and sortList uses that as its last tie-breaker, so earlier arrivals sort first.
     */
    private AtomicInteger requestCounter = null;

    @Override
    public final void setLimits(int aMin, int aReadyLimit, int aUsedLimit) {
        this.minSize = aMin;
        this.readyLimit = aReadyLimit;
        this.usedLimit = aUsedLimit;
        this.requestCounter = new AtomicInteger(0);
    }

    @Override
    public final void addAd(AdItem item) {
        if (item == null) {
            return;
        }
        // Landing-page items are neither stamped nor trimmed here; they wait in pendingItems until
        // promoteReady finds their entity ready.
        if (item.isLandingPage()) {
            AdCacheManager.addDeduped(this.pendingItems, item);
            return;
        }
        // Stamped before insertion so the new item sorts after earlier ready items when all other
        // keys tie.
        item.setViewType(this.requestCounter.getAndIncrement());
        AdCacheManager.addDeduped(this.readyItems, item);
        // Queues a trim of readyItems on the pool; the new item is already visible to callers
        // before that trim runs.
        AdCacheManager.this.scheduleRefresh(false);
    }

    // True when fewer than minSize ready items remain.
    @Override
    public final boolean hasAd() {
        // A successful promotion resets show counts on all ready items, which changes their order
        // in getAd.
        if (promoteReady()) {
            notifyItems();
        }
        boolean needRefresh;
        // Pruning runs before counting so invalid, expired or already-installed items don't count.
        // For example, with minSize 3 and four ready items of which two are expired, two remain
        // and the result is true.
        AdCacheManager.removeFiltered(this.readyItems, false);
        synchronized (this.readyItems) {
            if (this.readyItems.size() >= this.minSize) {
                needRefresh = false;
            } else {
                needRefresh = true;
            }
        }
        return needRefresh;
    }
    /**
     * Drops the entries shouldRemove rejects, under the list's lock. The installed-package list is
     * built once per call and shared by every check; all=true also drops items whose app is
     * reported not installed.
     */
    private static void removeFiltered(List<AdItem> items, boolean all) {
        if(items == null || items.isEmpty()) {
            return;
        }
        synchronized (items) {
            ListIterator<AdItem> iterator = items.listIterator();
            PackageQuery query = new PackageQuery(AdSdkCore.getInstance().getAppInfo().getContext().getPackageManager());
            List<ApplicationInfo> installedPacks = query.getInstalledApplications();
            List<String> installedPkgList = new ArrayList<>();
            for (ApplicationInfo appInfo : installedPacks) {
                installedPkgList.add(appInfo.packageName);
            }
            // When the installed-applications query returns nothing, the packages of activities
            // answering ACTION_MAIN take its place, deduplicated through a set.
            if (installedPkgList.size() == 0) {
                Set<String> apps = new HashSet<String>();
                List<ResolveInfo> intentInfoList = query.queryIntentActivities(new Intent(Intent.ACTION_MAIN), 0);
                for (ResolveInfo info : intentInfoList) {
                    if (info != null && info.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.packageName)) {
                        apps.add(info.activityInfo.packageName);
                    }
                }
                installedPkgList.addAll(apps);
            }
            // A failure on one item is logged and the loop continues, so one bad item does not
            // stop pruning of the rest.
            while (iterator.hasNext()) {
                try {
                    if(AdCacheManager.shouldRemove(all, iterator.next(), installedPkgList)) {
                        iterator.remove();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks run in this order: null, not installed (only when all is set), invalid, expired, then
     * a priority-1 item whose package appears in installedPkgList. The first match removes the
     * item; for example, a priority-1 item for package p is dropped once p is installed, while a
     * priority-2 item for p is kept.
     */
    private static boolean shouldRemove(boolean all, AdItem item, List<String> installedPkgList) {

        if(item == null) {
            return true;
        }

        if(all) {
            if(!item.isAppInstalled()) {
                return true;
            }
        }

        if(!item.isValid()) {
            return true;
        }

        if(item.isExpired()) {
            return true;
        }

        if(item.getPriority() == 1) {
            for(String pkg:installedPkgList) {
                if(TextUtils.equals(pkg, item.getPackageName())) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Iterates over a snapshot so moveItem can remove from pendingItems without disturbing the
     * loop. Returns true if at least one item moved.
     */
    private boolean promoteReady() {
        boolean flag = false;
        // Pruning first means stale pending items are never promoted.
        AdCacheManager.removeFiltered(this.pendingItems, false);

        if (this.pendingItems.isEmpty()) {
            return false;
        }

        ArrayList<AdItem> aPendingItems;
        synchronized (this.pendingItems) {
            aPendingItems = new ArrayList<>(this.pendingItems);
        }

        for (AdItem item : aPendingItems) {
            // Only PicksNativeAd items whose adEntity is non-null and ready move; other pending
            // items stay until pruned.
            if(item != null && item instanceof PicksNativeAd) {
                PicksNativeAd dataItem = (PicksNativeAd) item;
                if (dataItem.adEntity != null ? dataItem.adEntity.isReady() : false) {
                    // Numbered at promotion time, so a landing page that becomes ready late sorts
                    // after items added before it.
                    item.setViewType(this.requestCounter.getAndIncrement());
                    moveItem(this.pendingItems, this.readyItems, item);
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Clears the show count of every ready item, which puts them back on equal footing in
     * sortList's show-count key.
     */
    private void notifyItems() {
        synchronized (this.readyItems) {
            if (this.readyItems.isEmpty()) {
                return;
            }

            for (AdItem item : this.readyItems) {
                item.resetShowCount();
            }
        }
    }

    @Override
    public final AdItem getAd(boolean allowDuplicate) {
        if (promoteReady()) {
            notifyItems();
        }

        AdItem item;
        synchronized (this) {
            item = takeFirst(readyItems);
            if (item != null) {
                if (!item.isDeepLink() && !item.shouldRefresh()) {
                    // Ad index 1 marks items served from the ready list; getAds reports only used
                    // items carrying this index.
                    item.setAdIndex(1);
                    moveItem(readyItems, usedItems, item);
                    scheduleRefresh(true);
                } else {
                    item.resetState();
                }
                return item;
            }
        }

        if (allowDuplicate) {
            item = takeFirst(usedItems);
            if (item != null) {
                item.resetState();
                item.markClicked();
            }
        }
        return item;
    }

    /**
     * Adds to the destination, replacing any duplicate, before removing from the source, so the
     * item is never in neither list. The two locks are taken separately, so for a moment the item
     * sits in both.
     */
    private static void moveItem(List<AdItem> fromList, List<AdItem> toList, AdItem item) {
        synchronized (toList) {
            addDeduped(toList, item);
        }
        if (fromList != null && item != null) {
            synchronized (fromList) {
                fromList.remove(item);
            }
        }
    }

    /**
     * Returns the head without removing it, and callers decide whether to move it. Pruning and
     * sorting run under the list's lock so the head is the current best valid item.
     */
    private AdItem takeFirst(List<AdItem> items) {
        synchronized (items) {
            removeFiltered(items, false);
            if (items.size() > 0) {
                sortList(items, true);
                return items.get(0);
            }
            return null;
        }
    }

    /**
     * Before appending, removes existing entries of the same source type that match. Two
     * PicksNativeAd items match on an equal non-zero retry count, and any other pair matches on an
     * equal non-empty description. For example, a PicksNativeAd with retry count 2 replaces one
     * already holding 2, but two with retry count 0 are both kept.
     */
    private static void addDeduped(List<AdItem> items, AdItem item) {
        if (items == null) {
            return;
        }
        if (item != null) {
            synchronized (items) {
                for (Iterator<AdItem> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
                    AdItem dataItem = itemIterator.next();
                    if (dataItem != null && item != null && dataItem.getSourceType() == item.getSourceType()) {
                        if (dataItem instanceof PicksNativeAd && item instanceof PicksNativeAd) {
                            if (item.getRetryCount() != 0 && item.getRetryCount() == dataItem.getRetryCount()) {
                                itemIterator.remove();
                            }
                        } else {
                            String currentID = dataItem.getDescription();
                            if (!TextUtils.isEmpty(currentID) && currentID.equals(item.getDescription())) {
                                itemIterator.remove();
                            }
                        }
                    }
                }
                items.add(item);
            }
        }
    }

    @Override
    public final List<AdItem> getAds() {
        if (this.usedItems.isEmpty()) {
            return null;
        }
        List<AdItem> adItems = new ArrayList<>(3);
        synchronized (this.usedItems) {
            for (AdItem item : this.usedItems) {
                if (item != null && item instanceof PicksNativeAd) {
                    PicksNativeAd dataItem = (PicksNativeAd) item;
                    if (dataItem.adEntity != null && dataItem.getAdIndex() == 1) {
                        adItems.add(item);
                    }
                }
            }
        }
        return adItems;
    }

    /**
     * Sorts in place with deep-link items first, then items needing refresh, then preloads. With
     * lookCount, fewer shows come next. After that come lower assigned priority, skip-click items,
     * earlier click time and lower view type. For example, two plain items with show counts 2 and
     * 0 put the 0 first when lookCount is true; with false, show count is ignored and priority
     * decides.
     */
    private void sortList(List<AdItem> items, final boolean lookCount) {
        synchronized (items) {
            Collections.sort(items, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    AdItem l = (AdItem) lhs;
                    AdItem r = (AdItem) rhs;
                    if (l.isDeepLink() == r.isDeepLink() &&
                            l.getAssignedPriority() == r.getAssignedPriority() &&
                            l.getShowCount() == r.getShowCount() &&
                            l.getClickTime() == r.getClickTime() &&
                            l.shouldRefresh() == r.shouldRefresh() &&
                            l.isPreload() == r.isPreload() &&
                            l.isSkipClick() == r.isSkipClick() &&
                            l.getViewType() == r.getViewType()) {
                        return 0;
                    } else if (lookCount) {
                        if (l.isDeepLink() != r.isDeepLink()) {
                            if (r.isDeepLink()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.shouldRefresh() != r.shouldRefresh()) {
                            if (r.shouldRefresh()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.isPreload() != r.isPreload()) {
                            if (r.isPreload()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.getShowCount() != r.getShowCount()) {
                            if (l.getShowCount() > r.getShowCount()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.getAssignedPriority() != r.getAssignedPriority()) {
                            if (l.getAssignedPriority() > r.getAssignedPriority()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.isSkipClick() != r.isSkipClick()) {
                            if (l.isSkipClick()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else if (l.getClickTime() != r.getClickTime()) {
                            if (l.getClickTime() > r.getClickTime()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (l.getViewType() > r.getViewType()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.isDeepLink() != r.isDeepLink()) {
                        if (r.isDeepLink()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.shouldRefresh() != r.shouldRefresh()) {
                        if (r.shouldRefresh()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.isPreload() != r.isPreload()) {
                        if (r.isPreload()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.getAssignedPriority() != r.getAssignedPriority()) {
                        if (l.getAssignedPriority() > r.getAssignedPriority()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.isSkipClick() != r.isSkipClick()) {
                        if (l.isSkipClick()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else if (l.getClickTime() != r.getClickTime()) {
                        if (l.getClickTime() > r.getClickTime()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else if (l.getViewType() > r.getViewType()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    @Override
    public final void clear() {
        // pendingItems is left as it is; only the ready and used lists are emptied, and numbering
        // restarts at zero.
        this.requestCounter.set(0);
        synchronized (this.readyItems) {
            this.readyItems.clear();
        }
        synchronized (this.usedItems) {
            this.usedItems.clear();
        }
    }

    /**
     * refreshUsed picks which list to trim. Each task prunes the list, with all=true for the used
     * list so items for uninstalled apps go too, sorts only when over the limit, then removes head
     * items until the size fits. For example, usedLimit 20 with 23 used items removes the first
     * three after sorting.
     */
    private void scheduleRefresh(boolean refreshUsed) {
        if (this.usedRefreshTask == null) {
            this.usedRefreshTask = new Runnable() {
                @Override
                public final void run() {
                    AdCacheManager.removeFiltered(usedItems, true);
                    List<AdItem> loadList = usedItems;
                    int loadedLimits = usedLimit;
                    synchronized (loadList) {
                        if (loadList.size() > loadedLimits) {
                            AdCacheManager.this.sortList(loadList, false);
                        }

                        // Deep links sort to the head, so the loop stops as soon as one reaches
                        // index 0, and the list can then stay above the limit.
                        while (loadList.size() > loadedLimits) {
                            AdItem adItem = loadList.get(0);
                            if (adItem.isDeepLink()) {
                                break;
                            }
                            loadList.remove(0);
                        }
                    }
                }
            };
        }
        if (this.readyRefreshTask == null) {
            this.readyRefreshTask = new Runnable() {
                @Override
                public final void run() {
                    AdCacheManager.removeFiltered(readyItems, false);
                    List<AdItem> loadList = readyItems;
                    int loadedLimits = readyLimit;
                    synchronized (loadList) {
                        if (loadList.size() > loadedLimits) {
                            AdCacheManager.this.sortList(loadList, false);
                        }

                        while (loadList.size() > loadedLimits) {
                            AdItem adItem = loadList.get(0);
                            if (adItem.isDeepLink()) {
                                break;
                            }
                            loadList.remove(0);
                        }
                    }
                }
            };
        }
        if (refreshUsed) {
            // Runs asynchronously, so the list may still exceed its limit when the caller returns.
            ThreadPools.getInstance().execute(this.usedRefreshTask);
        } else {
            ThreadPools.getInstance().execute(this.readyRefreshTask);
        }
    }

}
