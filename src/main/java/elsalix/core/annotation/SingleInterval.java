/*
 * Holds one genomic interval as a reference name with a start and an end, prints it as
 * chr:start-end, and orders intervals so that sorted sets of them iterate by reference, then
 * start, then end.
 */
package elsalix.core.annotation;

/**
 * A genomic interval: reference name (chromosome), start and end. Ordered by reference name, then
 * start, then end.
 */
public class SingleInterval implements Comparable<SingleInterval>{

	String refName;
	int start;
	int end;
	
	public SingleInterval(String refName, int start, int end){
		this.refName=refName;
		this.start=start;
		this.end=end;
	}
	
	public String getReferenceName(){
		return refName;
	}
	
	/**
	 * Gives the interval as chr1:1000-2000.
	 */
	public String toUCSC(){
		return refName+":"+start+"-"+end;
	}

	@Override
	public int compareTo(SingleInterval other){
		// Reference names compare as plain strings, so chr10 sorts before chr2.
		int rtrn=refName.compareTo(other.refName);
		if(rtrn==0){rtrn=Integer.compare(start, other.start);}
		if(rtrn==0){rtrn=Integer.compare(end, other.end);}
		return rtrn;
	}
}
