/*
 * Groups the distinct intervals that one barcode's reads fall in, keeps them sorted in a TreeSet,
 * and compares clusters by those intervals alone, so clusters can key sorted maps of interval
 * sets. The copy constructor and removeRead build fresh sets. addRead and getAllIntervals act on
 * the cluster's own set.
 */
package elsalix.core.barcoding.analysis;

import elsalix.core.annotation.SingleInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A barcode and the sorted set of intervals that its reads fall in. Clusters are ordered by their
 * intervals alone, never by their barcode.
 */
public class Cluster implements Comparable<Cluster>{

	String barcode;
	Collection<SingleInterval> intervals;
	
	public Cluster(String barcode){
		this.barcode=barcode;
		// A TreeSet drops an interval equal to one it already holds, so two reads in the same bin
		// count once.
		this.intervals=new TreeSet<SingleInterval>();
	}
	
	/**
	 * A copy: adding to or removing from it leaves the original as it is.
	 */
	public Cluster(Cluster cluster){
		this.barcode=cluster.barcode;
		this.intervals=new TreeSet<SingleInterval>(cluster.intervals);
	}
	
	public String getBarcode(){
		return barcode;
	}
	
	public void addRead(SingleInterval interval){
		intervals.add(interval);
	}
	
	/**
	 * Returns the backing set itself, so changes made through it change this cluster.
	 */
	public Collection<SingleInterval> getAllIntervals(){
		return intervals;
	}
	
	public boolean containsInterval(SingleInterval interval){
		return intervals.contains(interval);
	}
	
	/**
	 * Returns a new cluster without interval; this cluster stays whole.
	 */
	public Cluster removeRead(SingleInterval interval){
		Cluster rtrn=new Cluster(this);
		rtrn.intervals.remove(interval);
		return rtrn;
	}
	
	public boolean containsMultipleChr(){
		Collection<String> chromosomes=new TreeSet<String>();
		for(SingleInterval interval: intervals){
			chromosomes.add(interval.getReferenceName());
		}
		return chromosomes.size()>1;
	}
	
	/**
	 * The intervals' UCSC strings, tab separated, after the barcode if includeBarcode.
	 */
	public String toString(boolean includeBarcode){
		Collection<String> fields=new ArrayList<String>();
		if(includeBarcode){fields.add(barcode);}
		for(SingleInterval interval: intervals){
			fields.add(interval.toUCSC());
		}
		return String.join("\t", fields);
	}

	/**
	 * Compares the sorted intervals in turn; a cluster that is a prefix of the other comes first.
	 */
	@Override
	public int compareTo(Cluster other){
		// Walks both sorted sets in step: {a,b} against {a,c} is decided by b against c, and {a}
		// against {a,b} gives -1 because the other set has an interval left over.
		Iterator<SingleInterval> iter=other.intervals.iterator();
		for(SingleInterval interval: intervals){
			if(!iter.hasNext()){return 1;}
			int rtrn=interval.compareTo(iter.next());
			if(rtrn!=0){return rtrn;}
		}
		return iter.hasNext() ? -1 : 0;
	}
}
