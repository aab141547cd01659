/*
 * Supplies TaskService instances from nine providers: create captures them, and get resolves each
 * one in field order and passes the results to newInstance, which forwards them by position to the
 * TaskService constructor. Nothing is cached, so every get builds a new service.
 */
package app.tasks;

import android.content.Context;

import clock.Clock;
import config.ServiceSettings;
import factory.InstanceFactory;
import provider.InstanceProvider;
import store.EventSink;
import store.TaskStore;
import sync.Dispatcher;

import java.util.concurrent.Executor;

public final class TaskServiceFactory implements InstanceFactory<TaskService> {
    private final InstanceProvider<Context> context;
    private final InstanceProvider<ServiceSettings> settings;
    private final InstanceProvider<TaskStore> repository;
    private final InstanceProvider<TaskScheduler> scheduler;
    private final InstanceProvider<Executor> executor;
    /**
     * Holds the Dispatcher provider under the name listener.
     */
    private final InstanceProvider<Dispatcher> listener;
    /**
     * Both this field and the next are Clock providers despite their names; because they share a
     * type, swapping them still compiles but swaps which clock the service receives in each
     * position.
     */
    private final InstanceProvider<Clock> firstDispatcher;
    private final InstanceProvider<Clock> secondDispatcher;
    private final InstanceProvider<EventSink> eventSink;

    public TaskServiceFactory(InstanceProvider<Context> context, InstanceProvider<ServiceSettings> settings,
            InstanceProvider<TaskStore> repository, InstanceProvider<TaskScheduler> scheduler,
            InstanceProvider<Executor> executor, InstanceProvider<Dispatcher> listener,
            InstanceProvider<Clock> firstDispatcher, InstanceProvider<Clock> secondDispatcher,
            InstanceProvider<EventSink> eventSink) {
        this.context = context;
        this.settings = settings;
        this.repository = repository;
        this.scheduler = scheduler;
        this.executor = executor;
        this.listener = listener;
        this.firstDispatcher = firstDispatcher;
        this.secondDispatcher = secondDispatcher;
        this.eventSink = eventSink;
    }

    public static TaskServiceFactory create(InstanceProvider<Context> context,
            InstanceProvider<ServiceSettings> settings, InstanceProvider<TaskStore> repository,
            InstanceProvider<TaskScheduler> scheduler, InstanceProvider<Executor> executor,
            InstanceProvider<Dispatcher> listener, InstanceProvider<Clock> firstDispatcher,
            InstanceProvider<Clock> secondDispatcher, InstanceProvider<EventSink> eventSink) {
        return new TaskServiceFactory(context, settings, repository, scheduler, executor, listener,
                firstDispatcher, secondDispatcher, eventSink);
    }

    /**
     * The argument order must match the TaskService constructor exactly, above all for the two
     * Clock parameters, which the compiler cannot tell apart.
     */
    public static TaskService newInstance(Context context, ServiceSettings settings, TaskStore repository,
            TaskScheduler scheduler, Executor executor, Dispatcher listener, Clock firstDispatcher,
            Clock secondDispatcher, EventSink eventSink) {
        return new TaskService(context, settings, repository, scheduler, executor, listener, firstDispatcher,
                secondDispatcher, eventSink);
    }

    @Override
    public TaskService get() {
        // Providers are called left to right, one call each, so any provider with side effects
        // runs once per get.
        return newInstance(context.get(), settings.get(), repository.get(), scheduler.get(), executor.get(),
                listener.get(), firstDispatcher.get(), secondDispatcher.get(), eventSink.get());
    }
}
