/*
 * Writes the orders and lineitem text into the fixed directory, runs main with System.out
 * redirected into a buffer, and checks the printed report with regular expressions. Each test
 * overwrites the same two files.
 */
package TelbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

// Runs TelbeRex_2.main on .tbl files written to the path fixed in TelbeRex_2.
public class TelbeRex_2IT {
	  static final String DIR = "/Users/user/Downloads/tpch_2_17_0/dbgen/TPCH/";

	  /**
	   * The old System.out is put back in finally, so a main that throws does not leave later
	   * output captured, and the exception still reaches the test.
	   */
	  static String run(String orders, String lineitem) throws Exception {
		  Files.createDirectories(Paths.get(DIR));
		  Files.writeString(Paths.get(DIR + "orders.tbl"), orders);
		  Files.writeString(Paths.get(DIR + "lineitem.tbl"), lineitem);
		  PrintStream out = System.out;
		  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		  System.setOut(new PrintStream(buffer, true));
		  try {
			  TelbeRex_2.main(new String[0]);
		  } finally {
			  System.setOut(out);
		  }
		  return buffer.toString();
	  }

	  /**
	   * Requires exactly 16 Hash1 lines and returns the sum of their counts.
	   */
	  static int bucketTotal(String report) {
		  Matcher m = Pattern.compile("Hash1: \\d+ has count of (\\d+)").matcher(report);
		  int lines = 0, total = 0;
		  while (m.find()) {
			  lines++;
			  total += Integer.parseInt(m.group(1));
		  }
		  assertEquals(16, lines);
		  return total;
	  }

	  @Test
	  public void sampleReport() throws Exception {
		  String report = run(Files.readString(Paths.get("stubs/dbgen/orders.tbl")),
				  Files.readString(Paths.get("stubs/dbgen/lineitem.tbl")));
		  assertTrue(report.contains(" Qualifying rows from orders 4\n"));
		  assertTrue(report.contains(" Qualifying rows from Bloom filter 5\n"));
		  assertTrue(report.contains(" Qualifying rows from lineitem 5\n"));
		  assertEquals(8, bucketTotal(report));
		  // Two find calls require two size lines, each naming the BloomFilter or HashMap class
		  // with a size of at least 1 byte.
		  Matcher m = Pattern.compile("'class (com.google.common.hash.BloomFilter|java.util.HashMap)' has size of [1-9]\\d* bytes").matcher(report);
		  assertTrue(m.find() && m.find());
	  }

	  @Test
	  public void moreOrdersThanOneBatch() throws Exception {
		  StringBuilder orders = new StringBuilder();
		  // Writes keys 1 to 1001, all with the same date. The single lineitem row uses key 1001,
		  // the last order read, and the bucket counts must total all 1001 orders.
		  for (int key = 1; key <= 1001; key++) {
			  orders.append(key).append("|1|O|1.00|1995-02-10|\n");
		  }
		  String report = run(orders.toString(), "1001|1|1|1|1|\n");
		  assertTrue(report.contains("Build side elapsed 1001 rows"));
		  assertEquals(1001, bucketTotal(report));
		  assertTrue(report.contains(" Qualifying rows from lineitem 1\n"));
	  }

	  /**
	   * A date written with slashes must make main throw ParseException.
	   */
	  @Test(expected = ParseException.class)
	  public void orderDateNotInIsoFormat() throws Exception {
		  run("1|1|O|1.00|1995/02/10|\n", "1|1|1|1|1|\n");
	  }
}
