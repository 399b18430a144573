/*
 * Wraps a delegate ExecutorService and also puts the Future returned by each submit and invokeAll
 * on an unbounded queue. The execute, invokeAny and lifecycle methods only delegate, so they add
 * nothing to the queue. Nothing here takes from the queue: a consumer must drain getFutures(), or
 * the queue grows by one entry per submitted task. Because LinkedBlockingQueue is thread-safe,
 * submitting threads and the consumer share it without further locking.
 */
package com.branerix.pim.synchronizer.utils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * {@link ExecutorService} decorator which puts every Future it hands out on a queue as well, so that one thread can
 * take them and handle their outcome.
 */
public class FutureCollectingExecutorService implements ExecutorService {
    private final ExecutorService executorService;
    /**
     * Unbounded, so adding a Future never blocks or fails for lack of capacity.
     */
    private final BlockingQueue<Future<?>> futures = new LinkedBlockingQueue<Future<?>>();

    /**
     * @param executorService the executor service running the tasks
     */
    public FutureCollectingExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * @return the queue of the Futures of all submitted tasks
     */
    public BlockingQueue<Future<?>> getFutures() {
        return futures;
    }

    /**
     * Returns the same Future it was given, and the type parameter F keeps each submit variant's
     * return type.
     */
    private <F extends Future<?>> F collect(F future) {
        futures.add(future);
        return future;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return collect(executorService.submit(task));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return collect(executorService.submit(task, result));
    }

    @Override
    public Future<?> submit(Runnable task) {
        return collect(executorService.submit(task));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        // invokeAll returns only after every task has completed, so all these futures are queued
        // at once, already done.
        List<Future<T>> result = executorService.invokeAll(tasks);
        futures.addAll(result);
        return result;
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        // When the timeout expires, unfinished tasks are cancelled; their futures are still queued
        // and report cancellation.
        List<Future<T>> result = executorService.invokeAll(tasks, timeout, unit);
        futures.addAll(result);
        return result;
    }

    /**
     * invokeAny returns a result rather than futures, so nothing is queued.
     */
    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return executorService.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return executorService.invokeAny(tasks, timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        // execute returns no Future, so its task never appears on the queue.
        executorService.execute(command);
    }

    @Override
    public void shutdown() {
        executorService.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executorService.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executorService.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executorService.awaitTermination(timeout, unit);
    }
}
