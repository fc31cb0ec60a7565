/*
 * Keeps one line read ahead, so HasNext answers without touching the stream. The constructor reads
 * that first line, GetNextBatch hands it out and reads the next one for each line it adds, and
 * closefile releases the reader when callers are done.
 */
package TelbeRex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// Reads a .tbl flat file line by line, in batches of parent.numberOfValues lines.
public class FileReader {
	  TelbeRex_2 parent;
	  BufferedReader reader;
	  String nextLine;

	  public FileReader(TelbeRex_2 parent, String path) {
		  this.parent = parent;
		  try {
			  reader = Files.newBufferedReader(Paths.get(path));
			  // Reads the first line up front, so an empty file leaves nextLine null and HasNext
			  // false from the start.
			  nextLine = reader.readLine();
		  } catch (IOException e) {
			  throw new UncheckedIOException("Cannot read " + path, e);
		  }
	  }

	  public boolean HasNext() {
		  return nextLine != null;
	  }

	  public List<String> GetNextBatch() {
		  List<String> batch = new ArrayList<String>();
		  try {
			  // Each batch holds at most numberOfValues lines; the last batch may hold fewer.
			  while (nextLine != null && batch.size() < parent.numberOfValues) {
				  batch.add(nextLine);
				  nextLine = reader.readLine();
			  }
		  } catch (IOException e) {
			  throw new UncheckedIOException(e);
		  }
		  return batch;
	  }

	  public void closefile() {
		  try {
			  reader.close();
		  } catch (IOException e) {
			  throw new UncheckedIOException(e);
		  }
	  }
}
