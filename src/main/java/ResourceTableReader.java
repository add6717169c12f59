/*
 * Loads a text resource into a table of strings. Bytes are read one at a time and split into
 * fields at delimiter1, and into rows at delimiter2 or at the end of the stream. Each field is
 * decoded as UTF-8. readTable uses a space and a newline as the delimiters.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceTableReader
{
    private static int readByte(InputStream is)
    {
        // A read error gives -1, so it ends parsing just like the end of the stream.
        int i = -1;
        try { i = is.read(); } catch (IOException e) {}
        return i;
    }

    public static final String[][] readTable(String file)
    {
        return readDelimited(file, ' ', '\n');
    }
    
    // custom delim-based list reader
    public static final String[][] readDelimited(String file, 
            char delimiter1, char delimiter2)
    {
        final InputStream in = new Object().getClass().getResourceAsStream(file);
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        final Vector rows = new Vector();
        Vector strings = new Vector();

        int data;
        while (true)
        {
            data = readByte(in);
            // Empty fields are skipped, so two delimiters in a row add nothing.
            if (data == delimiter1 || data == delimiter2 || data == -1) {
                if (buffer.size() > 0) try {
                    strings.addElement(new String(buffer.toByteArray(), "UTF-8"));
                } catch (Exception e) {}
                buffer.reset();
            }
            else {
                // Carriage returns are always dropped from field text, and so are newlines when
                // newline is not a delimiter.
                if (data != '\r' && data != '\n') buffer.write(data);
                continue;
            }
            
            // With readTable, "a b\nc" becomes {{"a", "b"}, {"c"}}, and a trailing newline adds a
            // final empty row.
            if (data != delimiter1) {
                final String[] row = new String[strings.size()];
                for (int i = 0; i < strings.size(); i++) 
                    row[i] = (String) strings.elementAt(i);
                
                rows.addElement(row);
                strings.removeAllElements();
                if (data == -1) break;
            }
        }
        try { in.close(); } catch (IOException e) {}
        
        final String[][] table = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) 
            table[i] = (String[]) rows.elementAt(i);
        return table;
    }
}
