/*
 * Captures System.err while EnumerateBarcodes.main runs and restores it in the finally block so
 * later tests print normally. It expects a count line of 1280 followed by that many barcodes, the
 * first of which is AAACCC.
 */
package elsalix.core.barcoding.analysis;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EnumerateBarcodesTest {

	@Test
	public void printsTheBarcodesWithAsManyATAsGC() {
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		PrintStream err=System.err;
		System.setErr(new PrintStream(out));
		try{
			EnumerateBarcodes.main(new String[0]);
		}finally{
			System.setErr(err);
		}
		String[] lines=out.toString().split("\n");
		assertEquals("1280", lines[0]);
		assertEquals(1281, lines.length);
		assertEquals("AAACCC", lines[1]);
		for(int i=1; i<lines.length; i++){
			// Removing G and C must leave exactly three characters in each barcode.
			assertEquals(lines[i], 3, lines[i].replaceAll("[GC]", "").length());
		}
	}
}
