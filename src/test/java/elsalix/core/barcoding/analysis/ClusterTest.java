/*
 * Checks that removeRead returns a trimmed copy and that the original cluster keeps both of its
 * intervals, printed in reference order after its barcode.
 */
package elsalix.core.barcoding.analysis;

import static org.junit.Assert.assertEquals;

import elsalix.core.annotation.SingleInterval;

import org.junit.Test;

public class ClusterTest {

	@Test
	public void removeReadLeavesTheOriginalWhole() {
		Cluster cluster=new Cluster("BC1");
		SingleInterval first=new SingleInterval("chr1", 0, 1000);
		cluster.addRead(first);
		cluster.addRead(new SingleInterval("chr2", 0, 1000));
		Cluster trimmed=cluster.removeRead(first);
		assertEquals("chr2:0-1000", trimmed.toString(false));
		assertEquals("BC1\tchr1:0-1000\tchr2:0-1000", cluster.toString(true));
	}
}
