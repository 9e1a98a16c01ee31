package factories;

import android.content.Context;

import clock.IndexedClock;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;

import di.scoped.ScopedProvider;

import javax.inject.Provider;

/**
 * Kind 13 provides datatransport's event database schema for the context in source; kind 12
 * provides the SQLite event store on the schema that source provides.
 */
public final class ProviderFactory implements ScopedProvider {
    public final int kind;
    public final Provider source;

    public ProviderFactory(int kind, Provider source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        if (kind == 13) {
            return SchemaManager_Factory.newInstance((Context) source.get(),
                    EventStoreModule_DbNameFactory.dbName(), EventStoreModule_SchemaVersionFactory.schemaVersion());
        }
        return SQLiteEventStore_Factory.newInstance(new IndexedClock(0), new IndexedClock(10),
                EventStoreModule_StoreConfigFactory.storeConfig(), source.get());
    }
}
