/*
 * Copies a cluster and attaches a count, which toString prints after the intervals, for example
 * chr1:0-1000 followed by 6.
 */
package elsalix.core.barcoding.analysis;

/**
 * A cluster with a score, the number of barcodes that support it. Ordered as a Cluster.
 */
public class ClusterWithScore extends Cluster{

	int score;
	
	public ClusterWithScore(Cluster cluster, int score){
		super(cluster);
		this.score=score;
	}
	
	/**
	 * The intervals, then the score, tab separated.
	 */
	@Override
	public String toString(){
		return toString(false)+"\t"+score;
	}
}
