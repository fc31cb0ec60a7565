package TelbeRex;

import java.lang.instrument.Instrumentation;

// Java agent (Premain-Class of the jar): measures object sizes for printInstrumentationSize.
public class InstrumentationAgent {
	  private static volatile Instrumentation instrumentation;

	  public static void premain(String agentArgs, Instrumentation inst) {
		  instrumentation = inst;
	  }

	  public static long getObjectSize(Object object) {
		  return instrumentation.getObjectSize(object);
	  }
}
