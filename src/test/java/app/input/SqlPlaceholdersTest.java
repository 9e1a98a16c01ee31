package app.input;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlPlaceholdersTest {
    @Test
    public void writesOneCommaSeparatedPlaceholderPerValue() {
        StringBuilder sql = new StringBuilder("IN (");
        SqlPlaceholders.appendPlaceholders(3, sql);
        assertEquals("IN (?,?,?", sql.toString());
        StringBuilder none = new StringBuilder();
        SqlPlaceholders.appendPlaceholders(0, none);
        assertEquals("", none.toString());
    }
}
