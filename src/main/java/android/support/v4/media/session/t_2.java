package android.support.v4.media.session;

import android.content.Context;

import clock.IndexedClock;

import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import di.scoped.ScopedProvider;

import javax.inject.Provider;

/**
 * A provider in the transport runtime's object graph, picked by kind: kind 15 provides the work
 * scheduler (context, event store and scheduler config providers), any other kind the transport
 * runtime (scheduler, uploader and work initializer providers). The same merged name also serves
 * other library roles that nothing in the app starts: the track outputs m (ChannelHandler's caption
 * reader) and the completion callback c (PluginHandler's secure-storage kinds).
 */
public final class t_2 implements ScopedProvider {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;
    public androidx.media3.extractor.TrackOutput[] m;

    public t_2(int kind, Object first, Object second, Object third, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    @Override
    public Object get() {
        if (kind == 15) {
            return SchedulingModule_WorkSchedulerFactory.workScheduler((Context) ((Provider) first).get(),
                    (EventStore) ((Provider) second).get(), (SchedulerConfig) ((Provider) third).get(), new IndexedClock(10));
        }
        return TransportRuntime_Factory.newInstance(new IndexedClock(0), new IndexedClock(10),
                (Scheduler) ((Provider) first).get(), (Uploader) ((Provider) second).get(),
                (WorkInitializer) ((Provider) third).get());
    }

    /** The secure-storage role's completion callback, whose library body is not in this tree. */
    public void c(Object value) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
