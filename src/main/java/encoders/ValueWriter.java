package encoders;

import java.io.IOException;

/**
 * The context a value encoder writes its one bare value to.
 */
public interface ValueWriter {

    ValueWriter writeString(String value) throws IOException;

    ValueWriter writeBoolean(boolean value) throws IOException;
}
