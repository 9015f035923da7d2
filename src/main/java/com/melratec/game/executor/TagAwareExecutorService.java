/*
 * Runs tasks on a wrapped ThreadPoolExecutor, wrapping each task in a PriorityRunnable first. For
 * OkHttp async calls whose request tag is a RequestConfig, the wrapper's priority is set to that
 * config's retryCount. The lifecycle methods simply forward to the delegate. execute reads the
 * request by reflection on okhttp3.RealCall$AsyncCall. Any mismatch or reflection failure still
 * submits the wrapper, with its default priority, from the finally block, so each task is handed
 * to the delegate once.
 */
package com.melratec.game.executor;

import com.melratec.game.tag.RequestConfig;
import com.melratec.game.task.PriorityRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public final class TagAwareExecutorService extends AbstractExecutorService {

    /**
     * Receives every submitted task and every shutdown or termination call, so its state is this
     * service's state.
     */
    private ThreadPoolExecutor delegate;

    public TagAwareExecutorService(ThreadPoolExecutor delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void shutdown() {
        this.delegate.shutdown();
    }

    @Override
    public final List<Runnable> shutdownNow() {
        return this.delegate.shutdownNow();
    }

    @Override
    public final boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override
    public final boolean awaitTermination(long l, TimeUnit timeUnit) throws InterruptedException {
        return this.delegate.awaitTermination(l, timeUnit);
    }

    @Override
    public final void execute(Runnable runnable) {
        // The wrapper is built before any checks so that both the tagged path and the fallback in
        // finally submit the same object.
        PriorityRunnable<Runnable> priorityRunnableWrap = new PriorityRunnable<>(runnable);

        // 只有读到请求标签并已提交时才为 true, 否则在 finally 中直接提交
        boolean canCastToTagged = false;
        try {
            // The class is looked up by name on every call. If OkHttp's internal class is absent,
            // this ends in the ClassNotFoundException handler and then the fallback submit.
            Class runnableClass = Class.forName("okhttp3.RealCall$AsyncCall"); // AsyncCall

            // These early returns do not drop the task, because finally still submits it untagged.
            if (!Runnable.class.isAssignableFrom(runnableClass)) {
                return;
            }
            if (!runnableClass.isInstance(runnable)) {
                return;
            }

            // getDeclaredMethod only finds a request() declared on AsyncCall itself, not an
            // inherited one.
            Method getRequestMethod = runnableClass.getDeclaredMethod("request");
            // 若方法或字段为私有的，这行代码能够让你调用
            getRequestMethod.setAccessible(true);
            Object requestTag = getRequestMethod.invoke(runnable);
            if (!(requestTag instanceof Request)) {
                return;
            }
            requestTag = ((Request) requestTag).tag();

            if (!(requestTag instanceof RequestConfig)) {
                return;
            }
            RequestConfig request = (RequestConfig) requestTag;
            // The flag is set before delegate.execute, so if the delegate rejects the task by
            // throwing, finally does not submit it a second time.
            canCastToTagged = true;
            // A task whose request tag is a RequestConfig runs at its retryCount as priority.
            priorityRunnableWrap.priority = request.retryCount;

            delegate.execute(priorityRunnableWrap);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            if (!canCastToTagged) {
                delegate.execute(priorityRunnableWrap);
            }
        }
    }
}
