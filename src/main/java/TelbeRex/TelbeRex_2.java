/*
 * Runs a hash join of the pipe-delimited orders and lineitem files, filtered by an order-date
 * window, with a Bloom filter in front of the hash table. The build phase reads orders in batches.
 * It adds the keys of rows whose date lies between two bounds to both the Bloom filter and a
 * HashMap, and it counts every row's murmur3_32 bucket. The probe phase reads lineitem batches and
 * checks each order key against the filter, then the map. Timings, object sizes, match counts and
 * the bucket histogram are printed, then both readers are closed.
 */
package TelbeRex;

import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TelbeRex_2 {
	  HashFunction hasher_128 = Hashing.murmur3_128();
	  HashFunction hasher_32 = Hashing.murmur3_32();
	  int numberOfValues=1000;
	  /**
	   * Sets the length of the bucket histogram filled during the build phase; it is used nowhere
	   * else.
	   */
	  int numberOfHashBuckets=16;
	  int[] bucketsCount;
	  FileReader ordersFile;
	  FileReader lineItemsFile;
	  BloomFilter<Integer> bf ;
	  Object ob=bf;
	  /**
	   * Keyed by order key; a repeated key replaces the earlier row, so only the last one is kept.
	   */
	  HashMap<Integer,orderkeyRow> buildSideHashTable = new HashMap<Integer,orderkeyRow>(); 
	  public String lineitemFlatFilePath="//Users//user//Downloads//tpch_2_17_0//dbgen//TPCH//lineitem.tbl";
	  public String ordersFlatFilePath="//Users//user//Downloads//tpch_2_17_0//dbgen//TPCH//orders.tbl";

	  public TelbeRex_2() {
		  bucketsCount =new int[numberOfHashBuckets];
		  for(int i=0; i<numberOfHashBuckets ; i++){
			  bucketsCount[i]=0;
		  }
		  ordersFile= new FileReader(this, ordersFlatFilePath);
		  lineItemsFile=new FileReader(this, lineitemFlatFilePath);
		  // Sized for one million expected insertions, using Guava's default false-positive
		  // probability of 3%.
		  bf = BloomFilter.create(Funnels.integerFunnel(), 1000000);
		  }

	  
	  public static void printInstrumentationSize(final Object object){
	        System.out.println("Object of type '" + object.getClass() + "' has size of "
	                + InstrumentationAgent.getObjectSize(object) + " bytes.");
	    }
	
	  public void HashValues() throws ParseException {
		  int val1=100;
		
		  HashCode hc = hasher_128.hashInt(val1);
		  HashCode hc1 = hasher_32.hashInt(val1);
		  int h1 = hc.asInt();
		  int h2 = hc1.asInt();
		  int hashBucketID=0;
	  String myDateString;
      SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
      String minOrderDateString="1995-01-02";
      String maxOrderDateString="1995-04-02";
      Date minOrderDate= myFormat.parse(minOrderDateString);
      Date maxOrderDate= myFormat.parse(maxOrderDateString);
      int buildRowCount=0;
      int probeRowCount=0;
      long startBuildPhase=0;
      long startProbePhase=0;
      double elapsedTimeInMsecBuildSide=0;
      double elapsedTimeInMsecProbePhase=0;
      int buildQualifyingRows=0;
      int bloomQualifyingRows=0;
      int probeQualifyingRows=0;
      int l_orderkey=0;
      myDateString = String.format(minOrderDateString, Locale.getDefault());
	  startBuildPhase=System.nanoTime();
      while(this.ordersFile.HasNext()){
    	  
    	 
       List<String> o_rows = this.ordersFile.GetNextBatch();
       
       for (String row:o_rows){ 
    	 
    	   String[] columns = row.split("\\|");  // split row columns
    	   // Column 0 holds the order key and column 4 the date in yyyy-MM-dd; a malformed date
    	   // throws ParseException and ends the whole run.
    	   int o_orderkey = Integer.parseInt(columns[0]);
    	   Date o_orderdate=myFormat.parse(columns[4]);
    	   // mask the sign bit so the bucket index is never negative
    	   int h = hasher_32.hashInt(o_orderkey).asInt();
    	   // Example: a hash of -7 becomes 2147483641 after masking, and 2147483641 % 16 is 9.
    	   hashBucketID = (h & 0x7fffffff) % numberOfHashBuckets;
    	   // after and before are both strict, so an order dated exactly on either bound is
    	   // excluded.
    	   if((o_orderdate.after(minOrderDate)) & (o_orderdate.before( maxOrderDate))  ){
    		   
    		   bf.put(o_orderkey);
    		   orderkeyRow localOrderkeyRow =new orderkeyRow(this, o_orderkey, o_orderdate);
    		   this.buildSideHashTable.put(o_orderkey,  localOrderkeyRow);
    		   buildQualifyingRows++;
    	      }
    	   // Counted for every orders row, qualifying or not, so the histogram reflects all keys
    	   // read.
    	   this.bucketsCount[hashBucketID]++;
      }
       buildRowCount+=o_rows.size();

      }
       
     // Nanoseconds times 1e-6 gives milliseconds; the time covers file reading and parsing as well
     // as insertion.
     elapsedTimeInMsecBuildSide = (System.nanoTime()-startBuildPhase) *1e-6;
     System.out.println("Build side elapsed "+buildRowCount+" rows, in "+elapsedTimeInMsecBuildSide+" msec");
     startProbePhase=System.nanoTime();
      while(this.lineItemsFile.HasNext()){
       List<String> l_rows = this.lineItemsFile.GetNextBatch();
       probeRowCount+=l_rows.size();
       for (String row:l_rows){
    	   String[] columns = row.split("\\|");  // split row columns
    	   l_orderkey = Integer.parseInt(columns[0]);
    	   
    	   // A Bloom filter gives no false negatives, so a rejected key cannot be in the map. Its
    	   // false positives are removed by containsKey, so bloomQualifyingRows is never below
    	   // probeQualifyingRows.
    	   if( bf.mightContain(l_orderkey)){
    		   bloomQualifyingRows++;
    		   if(this.buildSideHashTable.containsKey(l_orderkey)){
        		   probeQualifyingRows++; 
    		   }
    	   }
       
      }
      }
      // These sizes are measured before the probe end time is taken, so the probe timing includes
      // them.
      printInstrumentationSize(bf);
      printInstrumentationSize(this.buildSideHashTable);
      elapsedTimeInMsecProbePhase = (System.nanoTime()-startProbePhase) *1e-6;
      System.out.println("Probe side elapsed "+probeRowCount+" rows, in "+elapsedTimeInMsecProbePhase+" msec");
      System.out.println(String.format(" Qualifying rows from orders "+buildQualifyingRows));
      System.out.println(String.format(" Qualifying rows from Bloom filter "+bloomQualifyingRows));
      System.out.println(String.format(" Qualifying rows from lineitem "+probeQualifyingRows));
      // Prints how many orders rows fell into each of the 16 buckets.
      for(int i=0; i<numberOfHashBuckets ; i++){
    	  System.out.println(String.format("Hash1: "+ i  +" has count of "+ this.bucketsCount[i]));    	  
      }
      lineItemsFile.closefile();
      ordersFile.closefile();
}
	  
	  
 /**
  * Construction opens both readers and creates the filter, so it must come before HashValues.
  */
 public static void main(String[] args) throws ParseException  {
	  TelbeRex_2 ht = new TelbeRex_2();
	  ht.HashValues();
  }
}
