package lookup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

/**
 * Finds a factory by name. Kind 14 finds transport backend factories: the manifest entry of
 * TransportBackendDiscovery carries meta-data "backend:<factory class>" whose value lists the
 * backend names (comma-separated) that factory serves.
 */
public final class FactoryLookup {
    public final int kind;
    public final Context context;

    public FactoryLookup(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    // The factory for the backend name, or null when none is declared or it cannot be made.
    public CctBackendFactory lookup(String name) {
        Bundle metadata = discoveryMetadata();
        if (metadata == null) {
            return null;
        }
        for (String key : metadata.keySet()) {
            Object value = metadata.get(key);
            if (!(value instanceof String) || !key.startsWith("backend:")) {
                continue;
            }
            for (String backend : ((String) value).split(",", -1)) {
                if (backend.trim().equals(name)) {
                    return create(key.substring("backend:".length()));
                }
            }
        }
        return null;
    }

    private Bundle discoveryMetadata() {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            ServiceInfo info = packageManager.getServiceInfo(
                    new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
            return info == null ? null : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static CctBackendFactory create(String className) {
        try {
            Object factory = Class.forName(className).getDeclaredConstructor().newInstance();
            return factory instanceof CctBackendFactory ? (CctBackendFactory) factory : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
