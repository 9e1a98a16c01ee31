package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import app.bridge2.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopierTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyKeepsItsReserveAndRejectsWrongSizes() throws Exception {
        byte[] data = new byte[100];
        File out = new File(folder.getRoot(), "copy");
        FileCopier.copyStreamToFile(new ByteArrayInputStream(data), out, 100, () -> 10_000_000L);
        assertEquals(100, out.length());

        DecodeException full = assertThrows(DecodeException.class,
                () -> FileCopier.copyStreamToFile(new ByteArrayInputStream(data), out, 100, () -> 2_097_199L));
        assertEquals("storage_unavailable", full.reason);
        assertFalse(out.exists());
        DecodeException shorter = assertThrows(DecodeException.class,
                () -> FileCopier.copyStreamToFile(new ByteArrayInputStream(data), out, 101, () -> 10_000_000L));
        assertEquals("source_unreadable", shorter.reason);
        assertFalse(out.exists());
    }
}
