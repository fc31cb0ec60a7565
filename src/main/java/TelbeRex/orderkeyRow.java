package TelbeRex;

import java.util.Date;

// A build-side row: the order key and its date.
public class orderkeyRow {
	  int o_orderkey;
	  Date o_orderdate;

	  public orderkeyRow(TelbeRex_2 parent, int o_orderkey, Date o_orderdate) {
		  this.o_orderkey = o_orderkey;
		  this.o_orderdate = o_orderdate;
	  }
}
