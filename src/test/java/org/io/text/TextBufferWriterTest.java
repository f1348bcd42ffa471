/*
 * Checks that TextBufferWriter collects text written both through a PrintWriter and through its
 * own append and write calls. Traced: "Bike " + "42" + "/" + "rent" + "!" gives "Bike 42/rent!",
 * with the null string adding nothing.
 */
package org.io.text;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;

import org.junit.Test;

public class TextBufferWriterTest {

    @Test
    public void capturesWrittenAndAppendedText() throws Exception {
        TextBufferWriter writer = new TextBufferWriter(16);
        PrintWriter out = new PrintWriter(writer);
        out.print("Bike ");
        out.printf("%d", 42);
        out.flush();
        writer.append('/').append("rented", 0, 4).write(new char[] {'!', '?'}, 0, 1);
        writer.write((String) null);
        assertEquals("Bike 42/rent!", writer.toString());
    }
}
