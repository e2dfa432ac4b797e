/*
 * Finds sets of genomic intervals that more than two barcodes share, and writes them to files. The
 * main constructor takes each 3-to-20-interval cluster with its barcode set from the data and
 * keeps those held by more than two barcodes. It then joins pairs that differ in one interval,
 * round by round, until no join is supported; every kept cluster goes into finalClusters, and each
 * cluster that joins nothing goes into mergeSet. merge then restates each mergeSet entry as the
 * intervals its barcodes' reads share, collapse folds clusters with equal barcode sets together,
 * and three files are written. The second constructor grows clusters from single intervals one
 * interval at a time and streams each candidate with its support count to one file.
 */
package elsalix.core.barcoding.analysis;

import elsalix.core.annotation.SingleInterval;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class EnumerateAllClusters{
	
	/**
	 * Upper size bound passed to enumerateAllKmers; the lower bound is fixed at 3.
	 */
	int maxClusterSize=20;
	/**
	 * Each kept cluster, scored by its barcode count, mapped to the barcodes that hold it; filled
	 * by cleanup, mergeClusters and merge, then read by collapse and write.
	 */
	Map<ClusterWithScore, Set<String>> finalClusters;
	/**
	 * Output of collapse: one cluster per distinct barcode set, mapped to that set's string form.
	 */
	Map<ClusterWithScore, String> filteredClusters;
	/**
	 * Clusters that no pair in mergeClusters grew from, with their barcodes; merge reads this
	 * after the loop.
	 */
	Map<Cluster, Set<String>> mergeSet;
	
	public EnumerateAllClusters(BarcodingDataStreaming data, String save) throws IOException{
		finalClusters=new TreeMap<ClusterWithScore, Set<String>>();
		filteredClusters=new TreeMap<ClusterWithScore, String>();
		mergeSet=new TreeMap<Cluster, Set<String>>();
		
		//For k=3 to maxClusterSize
		
		Map<Cluster, Set<String>> clusters=data.enumerateAllKmers(3, maxClusterSize);
		System.err.println("pre cleanup "+clusters.size());
		
		// The joining loop starts only from clusters held by more than two barcodes.
		clusters=cleanup(clusters);
		System.err.println("post cleanup "+clusters.size());
		
		int k=3;
		// Each pass yields only clusters one interval larger than its input, so the loop ends once
		// no pair shares more than two barcodes; k only counts passes for the log.
		while(clusters.size()>0){
			System.err.println(k+" "+clusters.size());
			//trim one read from each cluster: map trimmed to original cluster
			Map<Cluster, Collection<Cluster>> k1=trimOneFromCluster(clusters);
			
			// Clusters {r1,r2,r3} and {r1,r2,r4} both trim to {r1,r2}, so they are paired and, if
			// enough barcodes hold both, become {r1,r2,r3,r4}.
			clusters=mergeClusters(k1, clusters);
			k++;
		}
		
		// mergeSet is complete only after the last pass, so merge must come after the loop.
		merge(data);
		
		
		// collapse reads finalClusters, including the entries merge has just added.
		collapse();
		
		write(save, finalClusters);
		writeCollapsed(save+".collapsed", filteredClusters);
		writeInterchromosomal(save+".interchromosomal", filteredClusters);
	}
	
	
	
	public EnumerateAllClusters(BarcodingDataStreaming data, String save, boolean rewrite) throws IOException{
		
		Map<Cluster, Collection<Cluster>> kmerMap=new TreeMap<Cluster, Collection<Cluster>>();
		
		FileWriter writer=new FileWriter(save);
		
		//make map of intervals to containing clusters
		Map<SingleInterval, Collection<Cluster>> regionMap=getRegionMap(data);
		
		//Make a map from Cluster to containing clusters from above map
		kmerMap=makeClusterMap(regionMap);
		int level=0;
		
		// Each level tries one more interval per key and keeps only keys with more than two
		// supporting clusters, so the map shrinks to empty and the loop stops.
		while(!kmerMap.isEmpty()){
			System.err.println(level+" "+kmerMap.size());
			Map<Cluster, Collection<Cluster>> tmp=new TreeMap<Cluster, Collection<Cluster>>();
			for(Cluster kmer: kmerMap.keySet()){
				//For each intersection add 1 newKmer and write out nearby clusters to file (merge set)
				Map<Cluster, Collection<Cluster>> newKmers=extendKmers(kmer, kmerMap.get(kmer), regionMap, writer);
				tmp.putAll(newKmers);
			}
			// Keys from different parents that reach the same interval set overwrite each other in
			// tmp, and the last one's support is kept.
			kmerMap=tmp;
			level++;
		}
		writer.close();
	}
	
	/**
	 * Candidates are the intervals of kmer's supporting clusters that kmer lacks, and each
	 * candidate's support is that set cut down to the clusters also holding the new interval.
	 * Example: kmer {r1} backed by A={r1,r2}, B={r1,r2,r3}, C={r1,r2}, D={r1,r3}: adding r2 leaves
	 * {A,B,C}, size 3, kept; adding r3 leaves {B,D}, written but not kept.
	 */
	private Map<Cluster, Collection<Cluster>> extendKmers(Cluster kmer,
			Collection<Cluster> collection,
			Map<SingleInterval, Collection<Cluster>> regionMap, FileWriter writer) throws IOException {
		Collection<SingleInterval> regions=new TreeSet<SingleInterval>();
		Map<Cluster, Collection<Cluster>> rtrn=new TreeMap<Cluster, Collection<Cluster>>();
		for(Cluster c: collection){
			regions.addAll(c.getAllIntervals());
		}
		
		for(SingleInterval region: regions){
			if(!kmer.containsInterval(region)){
				Cluster newCluster=new Cluster(kmer);
				newCluster.addRead(region);
				Collection<Cluster> reads=intersection(collection, regionMap.get(region));
				if(reads.size()>2){
					rtrn.put(newCluster, reads);
				}
				// Every candidate is written, including those with two or fewer supporting
				// clusters.
				writer.write(reads.size()+"\t"+newCluster.toString(false)+"\n");
			}
		}
		writer.flush();
		return rtrn;
	}
	
	private Collection<Cluster> intersection(Collection<Cluster> c1, Collection<Cluster> c2){
		Collection<Cluster> rtrn=new TreeSet<Cluster>();
		
		for(Cluster c: c1){
			if(c2.contains(c)){
				rtrn.add(c);
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Reads the whole stream once, mapping each interval to the read clusters that contain it; the
	 * stream is left consumed.
	 */
	private Map<SingleInterval, Collection<Cluster>> getRegionMap(BarcodingDataStreaming data){
		Map<SingleInterval, Collection<Cluster>> map=new TreeMap<SingleInterval, Collection<Cluster>>();
		
		while(data.hasNext()){
			Cluster c=data.next();
			Collection<SingleInterval> intervals=c.getAllIntervals();
			for(SingleInterval interval: intervals){
				// A new set is stored only the first time an interval is seen; after that the
				// stored set grows in place.
				Collection<Cluster> clusters=new TreeSet<Cluster>();
				if(map.containsKey(interval)){
					clusters=map.get(interval);
				}
				clusters.add(c);
				map.put(interval, clusters);
			}
		}
		return map;
	}
	
	private Collection<SingleInterval> extend(Map<SingleInterval, Collection<Cluster>> map, Cluster cluster){
		Collection<SingleInterval> rtrn=new TreeSet<SingleInterval>();
		for(SingleInterval interval: cluster.getAllIntervals()){
			Collection<Cluster> clusters=map.get(interval);
			for(Cluster c: clusters){
				rtrn.addAll(c.getAllIntervals());
			}
		}
		return rtrn;
	}
	
	/**
	 * One seed cluster per distinct interval, named by toUCSC; its value is the same collection
	 * object held in the region map, not a copy.
	 */
	private Map<Cluster, Collection<Cluster>> makeClusterMap(Map<SingleInterval, Collection<Cluster>> map){
		Map<Cluster, Collection<Cluster>> rtrn=new TreeMap<Cluster, Collection<Cluster>>();
		for(SingleInterval i: map.keySet()){
			Cluster c=new Cluster(i.toUCSC());
			c.addRead(i);
			rtrn.put(c, map.get(i));
		}
		
		return rtrn;
	}
	
	private Collection<Cluster> intersect(Collection<Cluster> c1, Collection<Cluster> c2){
		Collection<Cluster> rtrn = new TreeSet<Cluster>();
		
		for(Cluster c: c1){
			if(c2.contains(c)){
				rtrn.add(c);
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Union of the intervals of all given clusters; duplicates fold together in the TreeSet.
	 */
	private Collection<SingleInterval> extend(Collection<Cluster> clusters){
		Collection<SingleInterval> rtrn=new TreeSet<SingleInterval>();
		for(Cluster c: clusters){
			rtrn.addAll(c.getAllIntervals());
		}
		return rtrn;
	}
	
	private void writeFreq(String save,
			Map<Cluster, Integer> clusters) throws IOException {
		FileWriter writer=new FileWriter(save);
		for(Cluster region: clusters.keySet()){
			int size=clusters.get(region);
			writer.write(region.toString(false)+"\t"+size+"\n");
		}
		writer.close();
		
	}

	/**
	 * Like writeCollapsed, but only for clusters on which containsMultipleChr returns true.
	 */
	private void writeInterchromosomal(String save,
			Map<ClusterWithScore, String> clusters) throws IOException {
		FileWriter writer=new FileWriter(save);
		for(ClusterWithScore cluster: clusters.keySet()){
			if(cluster.containsMultipleChr()){
				String name=clusters.get(cluster);
				writer.write(cluster.toString()+"\t"+name+"\n");
			}
		}
		writer.close();
	}

	private void writeCollapsed(String save, Map<ClusterWithScore, String> clusters) throws IOException {
		FileWriter writer=new FileWriter(save);
		for(ClusterWithScore cluster: clusters.keySet()){
			String name=clusters.get(cluster);
			writer.write(cluster.toString()+"\t"+name+"\n");
		}
		writer.close();
		
	}

	/**
	 * Groups finalClusters by the string form of their barcode sets, so clusters held by exactly
	 * the same barcodes fall together; a lone cluster is kept as is, and a larger group is
	 * replaced by the union of its intervals.
	 */
	private void collapse() {
		Map<String, Collection<ClusterWithScore>> rtrn=new TreeMap<String, Collection<ClusterWithScore>>();
		for(ClusterWithScore cluster: finalClusters.keySet()){
			Set<String> set=finalClusters.get(cluster);
			String name=set.toString();
			Collection<ClusterWithScore> clusters=new TreeSet<ClusterWithScore>();
			if(rtrn.containsKey(name)){
				clusters=rtrn.get(name);
			}
			clusters.add(cluster);
			rtrn.put(name, clusters);
		}
		
		for(String name: rtrn.keySet()){
			Collection<ClusterWithScore> clusters=rtrn.get(name);
			if(clusters.size()==1){
				filteredClusters.put(clusters.iterator().next(), name);
			}else{
				System.err.println(name+" "+clusters.size());
				ClusterWithScore union=getUnion(clusters);
				filteredClusters.put(union, name);
			}
		}
	}

	/**
	 * All intervals of the group, scored by the number of barcodes that the group shares.
	 */
	private ClusterWithScore getUnion(Collection<ClusterWithScore> collection) {
		// Group members were grouped by equal barcode-set strings, so the first member's set
		// stands for all. Example: {r1,r2,r3} and {r2,r3,r4}, both held by {x,y,z}, become
		// {r1,r2,r3,r4} with score 3.
		Set<String> barcodes=finalClusters.get(collection.iterator().next());
		Cluster rtrn=new Cluster(barcodes.toString());
		for(SingleInterval interval: extend(new ArrayList<Cluster>(collection))){
			rtrn.addRead(interval);
		}
		return new ClusterWithScore(rtrn, barcodes.size());
	}

	/**
	 * Records each cluster of mergeSet as the intervals that all its barcodes share.
	 */
	private void merge(BarcodingDataStreaming streaming) {
		// A later read with the same barcode replaces an earlier one in this map.
		Map<String, Cluster> data=new TreeMap<String, Cluster>();
		while(streaming.hasNext()){
			Cluster c=streaming.next();
			data.put(c.getBarcode(), c);
		}
		for(Cluster cluster: mergeSet.keySet()){
			Set<String> barcodes=mergeSet.get(cluster);
			// The new cluster holds the intervals common to every barcode's read, which can be
			// more than the joined set, and is scored by the barcode count.
			finalClusters.put(new ClusterWithScore(intersect(barcodes, data), barcodes.size()), barcodes);
		}
	}

	/**
	 * Keeps the clusters supported by more than two barcodes and records them in finalClusters.
	 */
	private Map<Cluster, Set<String>> cleanup(Map<Cluster, Set<String>> map) {
		Map<Cluster, Set<String>> rtrn=new TreeMap<Cluster, Set<String>>();
		for(Cluster cluster: map.keySet()){
			Set<String> barcodes=map.get(cluster);
			// Sets of two or fewer barcodes are dropped here and never reach finalClusters.
			if(barcodes.size()>2){
				rtrn.put(cluster, barcodes);
				finalClusters.put(new ClusterWithScore(cluster, barcodes.size()), barcodes);
			}
		}
		return rtrn;
	}

	/**
	 * Starts from the first cluster's intervals and keeps each one that every cluster contains;
	 * names must be non-empty or next() throws NoSuchElementException. Example: reads {r1,r2,r3},
	 * {r1,r2} and {r1,r2,r4} give {r1,r2}.
	 */
	private Cluster intersect(Set<String> names, Map<String, Cluster> data) {
		Cluster rtrn=new Cluster(names.toString());
		
		Collection<Cluster> clusters=getClustersWithBarcodes(data, names);
		
		Cluster cluster1=clusters.iterator().next();
		for(SingleInterval interval: cluster1.getAllIntervals()){
			boolean inAll=true;
			for(Cluster cluster: clusters){
				if(!cluster.containsInterval(interval)){
					inAll=false;
					break;
				}
			}
			if(inAll){
				rtrn.addRead(interval);
			}
		}
		
		
		return rtrn;
	}



	private Collection<Cluster> getClustersWithBarcodes(Map<String, Cluster> data, Set<String> names) {
		Collection<Cluster> rtrn=new TreeSet<Cluster>();

		for(String name: names){
			rtrn.add(data.get(name));
		}
		return rtrn;
	}

	private void write(String save, Map<ClusterWithScore, Set<String>> clusters) throws IOException {
		FileWriter writer=new FileWriter(save);
		for(ClusterWithScore cluster: clusters.keySet()){
			Set<String> list=clusters.get(cluster);
			writer.write(cluster.toString()+"\t"+list+"\n");
		}
		writer.close();
	}
	
	/**
	 * Keys are clusters with one interval removed, and values are the clusters that reduce to
	 * them, so any two clusters under one key differ in exactly one interval.
	 */
	private Map<Cluster, Collection<Cluster>> trimOneFromCluster(Map<Cluster, Set<String>> clusters) {
		Map<Cluster, Collection<Cluster>> rtrn=new TreeMap<Cluster, Collection<Cluster>>();
		
		for(Cluster cluster: clusters.keySet()){
			Collection<Cluster> set=trim(cluster);
			for(Cluster trim: set){
				Collection<Cluster> tmp=new TreeSet<Cluster>();
				if(rtrn.containsKey(trim)){
					tmp=rtrn.get(trim);
				}
				tmp.add(cluster);
				
				rtrn.put(trim, tmp);
			}
		}
		
		return rtrn;
	}

	/**
	 * One entry per interval: the cluster as removeRead returns it without that interval.
	 */
	private Collection<Cluster> trim(Cluster cluster) {
		Collection<Cluster> rtrn=new TreeSet<Cluster>();
		
		for(SingleInterval interval: cluster.getAllIntervals()){
			Cluster trim=cluster.removeRead(interval);
			rtrn.add(trim);
		}
		
		return rtrn;
	}

	/**
	 * Joins each pair of clusters listed under one trimmed cluster into a cluster one interval
	 * larger, kept when more than two barcodes hold both. Clusters that join into none go to
	 * mergeSet.
	 */
	private Map<Cluster, Set<String>> mergeClusters(Map<Cluster, Collection<Cluster>> map, Map<Cluster, Set<String>> clusters) {
		Map<Cluster, Set<String>> rtrn=new TreeMap<Cluster, Set<String>>();
		Collection<Cluster> joined=new TreeSet<Cluster>();
		for(Cluster trimmed: map.keySet()){
			for(Cluster c1: map.get(trimmed)){
				for(Cluster c2: map.get(trimmed)){
					// Requiring compareTo below zero visits each unordered pair once and never
					// pairs a cluster with itself.
					if(c1.compareTo(c2)<0){
						// Example: barcodes {w,x,y,z} and {x,y,z,v} share {x,y,z}; with size 3 the
						// pair is joined.
						Set<String> barcodes=intersection(c1, c2, clusters);
						if(barcodes.size()>2){
							Cluster merged=new Cluster(c1);
							for(SingleInterval interval: c2.getAllIntervals()){
								merged.addRead(interval);
							}
							rtrn.put(merged, barcodes);
							finalClusters.put(new ClusterWithScore(merged, barcodes.size()), barcodes);
							joined.add(c1);
							joined.add(c2);
						}
					}
				}
			}
		}
		// Runs after every key is scanned, so joined holds every cluster that took part in any
		// join.
		for(Cluster cluster: clusters.keySet()){
			if(!joined.contains(cluster)){
				mergeSet.put(cluster, clusters.get(cluster));
			}
		}
		return rtrn;
	}
	
	/**
	 * Both clusters are keys of clusterBarcodes, because the trimmed map's values come from those
	 * keys.
	 */
	private Set<String> intersection(Cluster c1, Cluster c2, Map<Cluster, Set<String>> clusterBarcodes){
		Set<String> barcodes1=clusterBarcodes.get(c1);
		Set<String> barcodes2=clusterBarcodes.get(c2);
		Set<String> rtrn=new TreeSet<String>();
		
		for(String barcode: barcodes1){
			if(barcodes2.contains(barcode)){
				rtrn.add(barcode);
			}
		}
		
		return rtrn;
	}


	/**
	 * Needs three arguments: input file, integer resolution, output path; with fewer, only the
	 * usage text is printed.
	 */
	public static void main(String[] args) throws IOException{
		
		if(args.length>2){
			File file=new File(args[0]);
			int resolution=Integer.parseInt(args[1]);
			String save=args[2];
			System.err.println("V2.0");
			new EnumerateAllClusters(new BarcodingDataStreaming(file, resolution), save);
			
		}else{System.err.println(usage);}
	}

	static String usage=" args[0]=barcoding file \n args[1]=resolution \n args[2]=save";
}
