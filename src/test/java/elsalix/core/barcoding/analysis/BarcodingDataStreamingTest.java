/*
 * Writes small barcoding files to a temporary folder and checks binning at resolution 1000 and the
 * k-subset counting of BarcodingDataStreaming.
 */
package elsalix.core.barcoding.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BarcodingDataStreamingTest {

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	private BarcodingDataStreaming stream(String... lines) throws IOException {
		File file=folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return new BarcodingDataStreaming(file, 1000);
	}

	@Test
	public void readsFallInTheIntervalOfTheirBin() throws IOException {
		// chr1:1999 and chr1:1000 share bin 1000-2000, which is printed once, and chr2:5 lands in
		// bin 0-1000.
		BarcodingDataStreaming data=stream("BC1\tchr1:1999\tchr1:1000\tchr1:2000\tchr2:5");
		assertEquals("BC1\tchr1:1000-2000\tchr1:2000-3000\tchr2:0-1000", data.next().toString(true));
	}

	@Test
	public void enumerateAllKmersSkipsLargeClustersAndLeavesTheStream() throws IOException {
		BarcodingDataStreaming data=stream("BC1\tchr1:0\tchr1:1000\tchr1:2000",
				"BC2\tchr1:0\tchr1:1000\tchr1:2000\tchr1:3000");
		// With maxClusterSize 3, only BC1's three bins qualify, giving a single 3-set, while BC2's
		// four bins exceed the limit.
		Map<Cluster, Set<String>> kmers=data.enumerateAllKmers(3, 3);
		assertEquals(1, kmers.size());
		Cluster kmer=kmers.keySet().iterator().next();
		assertEquals("chr1:0-1000\tchr1:1000-2000\tchr1:2000-3000", kmer.toString(false));
		assertEquals("[BC1]", kmers.get(kmer).toString());
		// Raising the limit to 4 lets BC2 in: its four bins give four 3-sets, one of them equal to
		// BC1's, so there are four keys.
		assertEquals(4, data.enumerateAllKmers(3, 4).size());
		// The enumeration read the file in its own pass, so this stream still starts at BC1.
		assertEquals("BC1", data.next().getBarcode());
		assertTrue(data.hasNext());
	}
}
