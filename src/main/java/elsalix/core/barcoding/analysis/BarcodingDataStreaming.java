/*
 * Reads a tab-separated barcoding file one line at a time and turns each line into a Cluster of
 * the bins, each as wide as the resolution, that its reads fall in. It also counts which sets of k
 * bins occur together across clusters. next consumes one line per call. enumerateAllKmers opens
 * its own reader over the same file and recursively builds every k-subset of each small cluster's
 * bins. It keys a TreeMap by interval content, so that equal subsets from different barcodes share
 * one entry.
 */
package elsalix.core.barcoding.analysis;

import elsalix.core.annotation.SingleInterval;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Streams a barcoding file one cluster a line: a barcode, then its reads as chr:position, tab
 * separated. A read becomes the interval of its bin at the given resolution.
 */
public class BarcodingDataStreaming implements Iterator<Cluster>{

	File file;
	int resolution;
	Iterator<String> lines;
	
	public BarcodingDataStreaming(File file, int resolution) throws IOException{
		this.file=file;
		this.resolution=resolution;
		this.lines=Files.newBufferedReader(file.toPath()).lines().iterator();
	}
	
	@Override
	public boolean hasNext(){
		return lines.hasNext();
	}
	
	@Override
	public Cluster next(){
		String[] tokens=lines.next().split("\t");
		Cluster rtrn=new Cluster(tokens[0]);
		for(int i=1; i<tokens.length; i++){
			// lastIndexOf keeps any earlier colon inside the reference name.
			int colon=tokens[i].lastIndexOf(':');
			// Integer division floors the position to its bin: at resolution 1000, position 1999
			// gives start 1000 and interval 1000-2000, while position 2000 starts the next bin.
			int start=Integer.parseInt(tokens[i].substring(colon+1))/resolution*resolution;
			rtrn.addRead(new SingleInterval(tokens[i].substring(0, colon), start, start+resolution));
		}
		return rtrn;
	}
	
	/**
	 * Maps every set of k intervals that lie together in a cluster to the barcodes of the clusters
	 * that hold all k. Clusters with more than maxClusterSize intervals are skipped. Reads the file
	 * in a pass of its own, so this stream stays where it is.
	 */
	public Map<Cluster, Set<String>> enumerateAllKmers(int k, int maxClusterSize) throws IOException{
		Map<Cluster, Set<String>> rtrn=new TreeMap<Cluster, Set<String>>();
		BarcodingDataStreaming pass=new BarcodingDataStreaming(file, resolution);
		while(pass.hasNext()){
			Cluster c=pass.next();
			if(c.getAllIntervals().size()<=maxClusterSize){
				// The bins are already distinct, because the cluster's TreeSet drops repeats, so a
				// cluster of 3 bins with k=2 yields 3 pairs.
				addKmers(new Cluster(c.getBarcode()), new ArrayList<SingleInterval>(c.getAllIntervals()), 0, k, rtrn);
			}
		}
		return rtrn;
	}
	
	/**
	 * Extends kmer by each interval from index from on, until it holds k, then adds its barcode.
	 */
	private void addKmers(Cluster kmer, List<SingleInterval> intervals, int from, int k, Map<Cluster, Set<String>> rtrn){
		if(kmer.getAllIntervals().size()==k){
			Set<String> barcodes=new TreeSet<String>();
			// Cluster ordering ignores the barcode, so this lookup finds the entry made by any
			// earlier barcode and adds this barcode to its set.
			if(rtrn.containsKey(kmer)){
				barcodes=rtrn.get(kmer);
			}
			barcodes.add(kmer.getBarcode());
			rtrn.put(kmer, barcodes);
			return;
		}
		for(int i=from; i<intervals.size(); i++){
			Cluster next=new Cluster(kmer);
			next.addRead(intervals.get(i));
			addKmers(next, intervals, i+1, k, rtrn);
		}
	}
}
