package transport.backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.time.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendRegistryTest {

    @Test
    public void backendsDeclaredInTheManifestAreCreatedOnceAndUnknownNamesGiveNull() {
        Clock clock = System::currentTimeMillis;
        BackendRegistry registry = new BackendRegistry(RuntimeEnvironment.getApplication(),
                new BackendFactoryContext(RuntimeEnvironment.getApplication(), clock, clock));
        TransportBackend cct = registry.getBackend("cct");
        assertNotNull(cct);
        assertSame(cct, registry.getBackend("cct"));
        assertNull(registry.getBackend("none"));
    }
}
