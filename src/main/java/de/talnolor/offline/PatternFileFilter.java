/*
 * Filters directory listings by a regular expression applied to each file name.
 */
package de.talnolor.offline;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class PatternFileFilter implements FilenameFilter {
	final Pattern pattern;
	
	PatternFileFilter(Pattern pattern){
		this.pattern=pattern;
	}
	public boolean accept(File dir, String name) {
	    // find() accepts a match anywhere in the name, not only a whole-name match.
	    return pattern.matcher(name).find();
	}
}
