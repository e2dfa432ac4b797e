/*
 * Runs EnumerateAllClusters over nine fixed barcodes at resolution 1000 and checks the files it
 * writes. The tests expect bins on each line in Cluster order. They also expect main to write the
 * save path together with .collapsed and .interchromosomal files beside it.
 */
package elsalix.core.barcoding.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnumerateAllClustersTest {

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	static final String[] INPUT={
		"BC1\tchr1:1500\tchr1:5200\tchr2:3100\tchr3:900",
		"BC2\tchr1:1700\tchr1:5900\tchr2:3800\tchr3:900\tchr4:100",
		"BC3\tchr1:1100\tchr1:5100\tchr2:3300\tchr3:1500",
		"BC4\tchr1:1200\tchr1:5300\tchr2:3500\tchr5:7000",
		"BC5\tchr1:1200\tchr1:9300\tchr2:3500",
		"BC6\tchr1:1200\tchr1:5300\tchr2:3500\tchr3:100\tchr6:100",
		"BC7\tchr7:100\tchr7:2100\tchr7:4100",
		"BC8\tchr7:150\tchr7:2150\tchr7:4150\tchr7:9100",
		"BC9\tchr7:190\tchr7:2190\tchr7:4190\tchr8:10"};

	private File input(String... lines) throws IOException {
		File file=folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	@Test
	public void rewriteWritesEveryCandidateWithItsCount() throws IOException {
		String save=new File(folder.getRoot(), "out").getPath();
		new EnumerateAllClusters(new BarcodingDataStreaming(input(INPUT), 1000), save, true);
		List<String> lines=Files.readAllLines(new File(save).toPath());
		// BC1 to BC6 all have a chr1 read that floors to bin 1000 and a chr2 read that floors to
		// 3000, so six barcodes share this pair, while only BC5 reaches chr1 bin 9000, giving that
		// pair a count of 1.
		assertTrue(lines.contains("6\tchr1:1000-2000\tchr2:3000-4000"));
		assertTrue(lines.contains("3\tchr7:0-1000\tchr7:2000-3000\tchr7:4000-5000"));
		assertTrue(lines.contains("1\tchr1:1000-2000\tchr1:9000-10000"));
	}

	@Test
	public void mainWritesTheGroupsTheirCollapseAndTheInterchromosomal() throws IOException {
		String save=new File(folder.getRoot(), "out").getPath();
		EnumerateAllClusters.main(new String[]{input(INPUT).getPath(), "1000", save});
		// BC5's chr1:9300 leaves the first triple to five barcodes. chr3:900, 900 and 100 put BC1,
		// BC2 and BC6 in bin 0-1000, while BC3's chr3:1500 falls in bin 1000-2000. A set is listed
		// before its extension.
		String[] all={
			"chr1:1000-2000\tchr1:5000-6000\tchr2:3000-4000\t5\t[BC1, BC2, BC3, BC4, BC6]",
			"chr1:1000-2000\tchr1:5000-6000\tchr2:3000-4000\tchr3:0-1000\t3\t[BC1, BC2, BC6]",
			"chr1:1000-2000\tchr1:5000-6000\tchr3:0-1000\t3\t[BC1, BC2, BC6]",
			"chr1:1000-2000\tchr2:3000-4000\tchr3:0-1000\t3\t[BC1, BC2, BC6]",
			"chr1:5000-6000\tchr2:3000-4000\tchr3:0-1000\t3\t[BC1, BC2, BC6]",
			"chr7:0-1000\tchr7:2000-3000\tchr7:4000-5000\t3\t[BC7, BC8, BC9]"};
		assertEquals(Arrays.asList(all), Files.readAllLines(new File(save).toPath()));
		// The expected collapsed lines drop the three triples whose barcodes match those of the
		// four-bin set that contains them.
		assertEquals(Arrays.asList(all[0], all[1], all[5]), Files.readAllLines(new File(save+".collapsed").toPath()));
		// The expected interchromosomal lines are the collapsed ones that span more than one
		// reference, which leaves out the chr7 set.
		assertEquals(Arrays.asList(all[0], all[1]), Files.readAllLines(new File(save+".interchromosomal").toPath()));
	}

	@Test
	public void clustersThatShareTooFewBarcodesAreNotJoined() throws IOException {
		String save=new File(folder.getRoot(), "out").getPath();
		EnumerateAllClusters.main(new String[]{input("BC1\tchr1:0\tchr1:1000\tchr1:2000\tchr1:3000",
				"BC2\tchr1:0\tchr1:1000\tchr1:2000\tchr1:3000", "BC3\tchr1:0\tchr1:1000\tchr1:2000",
				"BC4\tchr1:0\tchr1:1000\tchr1:3000").getPath(), "1000", save});
		// Only BC1 and BC2 hold all four bins, and likewise the triples 0,2000,3000 and
		// 1000,2000,3000, so none of those sets is written. Each triple that is written gains BC3
		// or BC4 as a third barcode.
		assertEquals(Arrays.asList("chr1:0-1000\tchr1:1000-2000\tchr1:2000-3000\t3\t[BC1, BC2, BC3]",
				"chr1:0-1000\tchr1:1000-2000\tchr1:3000-4000\t3\t[BC1, BC2, BC4]"),
				Files.readAllLines(new File(save).toPath()));
	}
}
