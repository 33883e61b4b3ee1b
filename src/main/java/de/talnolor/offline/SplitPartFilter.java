package de.talnolor.offline;

import java.io.File;
import java.io.FilenameFilter;

final class SplitPartFilter implements FilenameFilter {
  // Accepts files whose names end with ".001", the first part of a split file
  public boolean accept(File dir, String name) {
    // Only the first part is matched, so each split file is joined once.
    return name.endsWith(".001");
  }
}
