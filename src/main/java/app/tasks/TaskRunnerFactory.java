/*
 * Builds TaskRunner instances from four providers: create stores the providers, and get pulls one
 * value from each and passes them to newInstance, which calls the package-private TaskRunner
 * constructor.
 */
package app.tasks;

import factory.InstanceFactory;
import provider.InstanceProvider;
import store.TaskStore;
import sync.Dispatcher;

import java.util.concurrent.Executor;

public final class TaskRunnerFactory implements InstanceFactory<TaskRunner> {
    private final InstanceProvider<Executor> executorProvider;
    private final InstanceProvider<TaskStore> storeProvider;
    private final InstanceProvider<TaskScheduler> processorProvider;
    private final InstanceProvider<Dispatcher> dispatcherProvider;

    public TaskRunnerFactory(InstanceProvider<Executor> executorProvider,
            InstanceProvider<TaskStore> storeProvider,
            InstanceProvider<TaskScheduler> processorProvider,
            InstanceProvider<Dispatcher> dispatcherProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.processorProvider = processorProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static TaskRunnerFactory create(InstanceProvider<Executor> executorProvider,
            InstanceProvider<TaskStore> storeProvider,
            InstanceProvider<TaskScheduler> processorProvider,
            InstanceProvider<Dispatcher> dispatcherProvider) {
        return new TaskRunnerFactory(executorProvider, storeProvider, processorProvider, dispatcherProvider);
    }

    /**
     * Static path for callers that already hold the four dependencies; the arguments go to the
     * constructor in the same order.
     */
    public static TaskRunner newInstance(Executor executor, TaskStore store, TaskScheduler processor,
            Dispatcher dispatcher) {
        return new TaskRunner(executor, store, processor, dispatcher);
    }

    /**
     * Each call asks every provider again and builds a new TaskRunner, so whether runners share an
     * executor, store, scheduler or dispatcher depends only on the providers.
     */
    @Override
    public TaskRunner get() {
        return newInstance(executorProvider.get(), storeProvider.get(), processorProvider.get(), dispatcherProvider.get());
    }
}
