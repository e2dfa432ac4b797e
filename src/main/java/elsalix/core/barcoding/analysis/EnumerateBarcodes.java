/*
 * Builds every six-base DNA string, drops those with a run of four identical bases, keeps those
 * with as many A/T as G/C bases, and prints the count and each survivor to standard error.
 */
package elsalix.core.barcoding.analysis;

import java.util.Collection;
import java.util.TreeSet;

public class EnumerateBarcodes {

	/**
	 * 4^6 = 4096 strings are built before filtering.
	 */
	static int length=6;
	
	public static void main(String[] args) {
	
		Collection<String> barcodes=enumerate(length);
		barcodes=filterHomopolymers(barcodes);
		barcodes=filterAT(barcodes);
		
		System.err.println(barcodes.size());
		for(String barcode: barcodes){
			System.err.println(barcode);
		}
		
	}

	/**
	 * Keeps the barcodes with as many A/T bases as G/C bases.
	 */
	private static Collection<String> filterAT(Collection<String> barcodes) {
		Collection<String> rtrn=new TreeSet<String>();
		for(String barcode: barcodes){
			// "AATGCC" has 3 A/T among 6 bases and passes; a string of odd length never passes.
			if(countAT(barcode)*2==barcode.length()){
				rtrn.add(barcode);
			}
		}
		return rtrn;
	}

	private static int countAT(String barcode) {
		int rtrn=0;
		for(char base: barcode.toCharArray()){
			if(base=='A' || base=='T'){
				rtrn++;
			}
		}
		return rtrn;
	}

	private static Collection<String> filterHomopolymers(Collection<String> barcodes) {
		Collection<String> rtrn=new TreeSet<String>();
		for(String barcode: barcodes){
			// "AAAAGC" is dropped, while "AAAGCC", with a run of only three, stays.
			boolean homo=barcode.contains("AAAA") || barcode.contains("GGGG") || barcode.contains("CCCC") || barcode.contains("TTTT");
			if(homo==false){
				rtrn.add(barcode);
			}
		}
		return rtrn;
	}

	private static Collection<String> enumerate(int length) {
		Collection<String> rtrn=new TreeSet<String>();
		
		// Each pass appends each of the four bases to every string so far; the first pass, from
		// the empty set, yields the four single bases.
		for(int i=0; i<length; i++){
			Collection<String> temp=new TreeSet<String>();
			temp.addAll(addToEach(rtrn, "A"));
			temp.addAll(addToEach(rtrn, "T"));
			temp.addAll(addToEach(rtrn, "C"));
			temp.addAll(addToEach(rtrn, "G"));
			rtrn=temp;
		}
		
		return rtrn;
	}

	private static Collection<String> addToEach(Collection<String> list, String base) {
		Collection<String> rtrn=new TreeSet<String>();
		//if empty then return the base
		if(list.isEmpty()){
			rtrn.add(base);
			return rtrn;
		}
		
		for(String seq: list){
			String newSeq=seq+base;
			rtrn.add(newSeq);
		}
		
		return rtrn;
	}
}
