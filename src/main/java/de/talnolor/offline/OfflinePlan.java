package de.talnolor.offline;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import de.talnolor.b.Kernel;
import de.talnolor.b.KernelQuery;
import de.talnolor.b.KernelResult;
import de.talnolor.b.KernelResults;
import de.talnolor.b.KernelSession;
import de.talnolor.b.KernelStationList;
import de.talnolor.b.KernelTime;
import de.talnolor.b.KernelVersion;
import de.talnolor.b.KernelProduct;
import de.talnolor.b.OfflineEngine;
import de.talnolor.b.OfflineStatus;
import de.talnolor.b.StationHandle;
import de.talnolor.android.KernelConverter;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.main.Talnolor;
import de.talnolor.main.JourneyRequest;
import de.talnolor.main.Location;
import de.talnolor.main.RequestProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Handling of offline plan data.
 */
public class OfflinePlan {
	/**
	 * Initialization state.
	 * @see #initialize()
	 */
	public static boolean initialized = false;
	/**
	 * Where the plan data files are handled
	 * @see #chooseplanDir()
	 */
	private static String planDir;
	/**
	 * Size of planb
	 */
	private static long planBSize = -2;
	
	/**
	 * Initialize library an plan data.
	 */
	public static synchronized boolean initialize() {
		if (!initialized) {
			// The native library has to be loaded before any Kernel call. Assets are copied before
			// the directory is chosen, because the included directory only passes isPlanDir once
			// its files exist.
			System.loadLibrary("talnolor");
			copyPlansFromAssets();
			chooseplanDir();
			if(planDir != null && (new File(planDir)).exists()){
				Kernel.a(planDir);
				Kernel.b(2);
				Kernel.a(1);
				// Select default language
				final boolean forceOffline = Talnolor.config.containsKey("USE_OFFLINE_STATIONS_ONLY") && Talnolor.config.get("USE_OFFLINE_STATIONS_ONLY").equals("1");
				// initialized becomes true only when this call succeeds. If no plan directory is
				// found or it fails, the flag stays false and a later call tries the whole
				// sequence again.
				if (Kernel.a(languageIndex(), forceOffline)) {
					initialized = true;
					// -2 means never initialized and -1 means initialized but the size could not
					// be read. If neither directory qualifies, planDir keeps its previous value,
					// which is null on the first run.
					planBSize = -1;
					OfflineEngine.a();
					// try to determine the size of the planb file
					try {
						planBSize = (new File(planDir, "planb")).length();
					} catch (Exception e) {
					}
				} else
					Log.e("TalnolorCore", "Error initializing Kernel: " + Kernel.g());
			}
		}
		return initialized;
	}
	
	/**
	 * Chooses the directory for unpacking/using plan data at runtime. Order:
	 * <ol>
	 * <li>{@link #externalPlanDir()}
	 * <li>{@link #includedPlanDir()}
	 * </ol>
	 * 
	 * @see #externalPlanDir()
	 * @see #includedPlanDir()
	 */
	private static void chooseplanDir() {
		// The external directory wins whenever it holds plan data.
		if (isPlanDir(externalPlanDir())) {
			planDir = externalPlanDir();
		} else if (isPlanDir(includedPlanDir())) {
			planDir = includedPlanDir();
		}
	}
	
	/**
	 * Checks a directory for plan data content.
	 * 
	 * @param dir
	 *            the directory to check
	 * @return <code>true</code> if there is plan data in the given directory,
	 *         else <code>false</code>
	 */
	private static boolean isPlanDir(String dir) {
		File f = new File(dir);
		// Either a "planb" file or a "pooldir" entry is enough.
		return f.isDirectory()
				&& (new File(f.getAbsolutePath() + File.separator
						+ "planb").exists() || new File(f
						.getAbsolutePath() + File.separator + "pooldir")
						.exists());
	}

	private static String includedPlanDir() {
		// The path ends with a separator, so callers append file names directly.
		return AppContextHolder.context.getFilesDir()
				+ File.separator + "included-plan" + File.separator;
	}

	private static boolean copyPlansFromAssets() {
		final String includedDir = includedPlanDir();
		boolean success = true;
		try {
			// A directory that holds plan data is not copied again. One left by an interrupted
			// copy is copied again, and one whose copy failed is removed.
			if (!isPlanDir(includedDir)) {
				new File(includedDir).mkdirs();
				copyAssets("included-plan", includedDir);
				joinSplitFiles(includedDir);
			}
		} catch (IOException e) {
			Log.e("TalnolorCore", "copyPlansFromAssets: "+Log.getStackTraceString(e));
			deleteIncludedPlan();
			success = false;
		}
		return success;
	}

	private static String[] copyAssets(String src, String dest)
			throws IOException {
		AssetManager assets = AppContextHolder.context.getAssets();
		// Only a flat listing is handled; each entry is opened as a file.
		String[] files = assets.list(src);
		for (int i = 0; i < files.length; i++) {
			String source = src + File.separator + files[i];
			String target = dest + files[i];
			new File(target).createNewFile();
			try (InputStream is = assets.open(source); OutputStream os = new FileOutputStream(target)) {
				byte[] buffer = new byte[65535];
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.flush();
			}
		}
		return files;
	}

	private static void joinSplitFiles(final String baseDir) throws IOException {
		File dir = new File(baseDir);
		if (dir.isDirectory()) {
			FilenameFilter firstSplitFilter = new SplitPartFilter();
			final String[] splitFilesFirstPartsNames = dir.list(firstSplitFilter);
			for(int i = 0; i < splitFilesFirstPartsNames.length; i++){
				String firstPartName = splitFilesFirstPartsNames[i];
				// For example, "planb.001" gives the target "planb", and every "planb.<digits>"
				// part is appended to it.
				String fileNameToNext = firstPartName.substring(0, firstPartName.indexOf(".001"));
				try (FileOutputStream os = new FileOutputStream(baseDir + fileNameToNext)) {
			
					// The name is put into the regex as is, and find() accepts a match anywhere in a
					// file name.
					FilenameFilter nextSplitFilter = new PatternFileFilter(Pattern.compile(fileNameToNext + "[.][0-9]+"));
					String[] splitFilesNames = dir.list(nextSplitFilter);
					// Lexicographic order, so the suffixes must have equal width: ".010" sorts after
					// ".009", but ".10" would sort before ".2".
					Arrays.sort(splitFilesNames);
					for(int i2 = 0; i2 < splitFilesNames.length; i2++){
						String fName = splitFilesNames[i2];
						try (FileInputStream is = new FileInputStream(baseDir + fName)) {
							byte[] buffer = new byte[65535];
							int len;
							while ((len = is.read(buffer)) > 0) {
								os.write(buffer, 0, len);
							}
							os.flush();
						}
						(new File(baseDir + fName)).delete();
					}
				}
			}
		}
	}
	
	private static String externalPlanDir() {
		return Environment.getExternalStorageDirectory() + File.separator + Talnolor.config.get("OFFLINE_PLAN_DIR") + File.separator;
	}
	
	/**
	 * Remove included plan data from the internal storage
	 * @return true if the job succeeded, else false
	 */
	public static boolean deleteIncludedPlan() {
		return deleteRecursively(new File(includedPlanDir()));
	}
	
	/**
	 * Recursively delete files and directories.
	 * 
	 * @param dir the directory/file to delete
	 * @return <code>true</code> deletion successful, else <code>false</code>
	 */
    private static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                // Stops at the first failure, leaving the remaining entries in place.
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
	
	/**
	 * Gets the language to be used for showing plan data
	 * @return the language index in the kernel
	 */
	public static int languageIndex(){
		HashMap<String, Integer> ind = new HashMap<String, Integer>();
		ind.put("d", 0);
		ind.put("e", 1);
		ind.put("f", 2);
		ind.put("i", 3);
		// match kernel language index with application language
		final String userLang = TextResources.getText("CNF_LANG_KEY");
		if(ind.containsKey(userLang)){
			return ind.get(userLang).intValue();
		}
		else {
			// Unknown or missing language keys fall back to index 0, the same as "d".
			return 0;
		}
	}
	
	/**
	 * Checks whether a plan request for a connection can be served
	 * using plan data, that is, whether the data is initialized and the
	 * stations are (effectively exactly) contained in plan b
	 * @param req the request to check
	 * @return <code>true</code> if the request can be served with local
	 * plan data, else <code>false</code>
	 */
	public static boolean canServeOffline(JourneyRequest req){
		// Returns false when USE_OFFLINE_STATIONS_ONLY is "1", when not initialized, or when getMode()
		// is not 0, 1 or 2.
		if(
			((!Talnolor.config.containsKey("USE_OFFLINE_STATIONS_ONLY") || !Talnolor.config.get("USE_OFFLINE_STATIONS_ONLY").equals("1")) && initialized) &&
			(req.getMode() == 0 || req.getMode() == 1 || req.getMode() == 2) 
		){
			boolean ok = true;
			Location dep = req.getStart();
			Location dest = req.getDestination();
			// Resolve
			if(dep != null && dep.getType() == 0)
				dep = de.talnolor.main.LocationResolver.resolve(dep.getName());
			if(dest != null && dest.getType() == 0)
				dest = de.talnolor.main.LocationResolver.resolve(dest.getName());
			if(req.getMode() == 0){
				if(dep == null || dest == null || dep.getType() != 1 || dest.getType() != 1)
					ok = false;
			} else if(req.getMode() == 1){
				if(dep == null || dep.getType() != 1)
					ok = false;
			} else if(req.getMode() == 2){
				// With getMode() == 2 and no dep, or an empty dep.getName(), the request is accepted without
				// any station check.
				if(dep == null || dep.getName().equals(""))
					return true;
				else if(dep.getType() != 1)
					ok = false;
			}
			if(!ok) return false;
			
			// Check stations
			int id = dep.getStationId();
			de.talnolor.b.StationHandle handle = new de.talnolor.b.StationHandle(id);
			// A station counts only if handle.a() is true and the converted handle.d() equals the
			// location's getName() exactly. Every handle is released with g() after use.
			boolean dep_ok = handle.a() && dep.getName().equals(KernelConverter.toString(handle.d()));
			handle.g();
			boolean dest_ok = false;
			if(req.getMode() == 0){
				id = dest.getStationId();
				handle = new de.talnolor.b.StationHandle(id);
				dest_ok = handle.a() && dest.getName().equals(KernelConverter.toString(handle.d()));
				handle.g();
			}
			else if(req.getMode() == 1 || req.getMode() == 2)
				dest_ok = true;
			
			boolean via_ok = true;
			Location via = null;
			if (req.getMode() == 0) {
				via = req.getVia();
			}
			else if (req.getMode() == 1) {
				// With getMode() == 0 the via comes from getVia(); with getMode() == 1 it is the first entry of
				// getDirections(), if there is one.
				via = req.getDirections() != null && req.getDirections().length > 0 ? req.getDirections()[0] : null;
			}
			if(via != null){
				Location resolved = via;
				if (via.getType() == 0) {
					resolved = de.talnolor.main.LocationResolver.resolve(via.getName());
				}
				if (resolved == null) {
					// try to find the station by its name with the kernel
					Location loc = new Location(via.getName());
					loc.setType(1);
					Vector<Location> stations = findStations(loc, 1, true);
					// The via is accepted only if the first hit's getName() equals the via's getName()
					// exactly.
					via_ok = (stations.size() >= 1 && stations.firstElement().getName() != null && stations.firstElement().getName().equals(via.getName()));
				} else {
					if (resolved.getType() != 1)
						return false;
					
					id = resolved.getStationId();
					handle = new de.talnolor.b.StationHandle(id);
					via_ok = handle.a() && resolved.getName().equals(KernelConverter.toString(handle.d()));
					handle.g();
				}
			}
			
			return dep_ok && dest_ok && via_ok;
		} else
			return false;
	}
	
	/**
	 * Runs an offline connection search.
	 * @param req the journey request
	 * @return <code>true</code> when the offline search ran successfully,
	 * else <code>false</code>
	 * @see #getSearchResult()
	 */
	public static boolean runOfflineSearch(JourneyRequest req) {
		if (!prepareOfflineRequest(req))
			return false;
		
		// prepareOfflineRequest runs first and may already reject the request; only getMode() == 0 goes
		// on from here.
		if (req.getMode() != 0)
			return false;
		
		if ((req.getStarts() == null && !Kernel.e()) || (req.getStarts() != null && !Kernel.f()))
			return false;
		
		final long timeout = 5000;
		long start = System.currentTimeMillis();
		// check current status
		while (Kernel.d().a() < 3 && start + timeout > System.currentTimeMillis()) {
			if (!Kernel.a(req.isDeparture())) {
				break;
			}
		}
		return true;
	}

	public static KernelResult getSearchResult() {
		return Kernel.d();
	}
	
	public static boolean canRunPoolSearch(JourneyRequest req) {
		return prepareOfflineRequest(req) && req.getMode() == 1 && OfflineEngine.d();
	}
	
	public static OfflineStatus getOfflineStatus() {
		return OfflineEngine.c();
	}

	private static KernelSession session = null;
	
	public static boolean runOfflineQuery(JourneyRequest req) {
		// A single session is reused across queries; an existing one has b() called on it before
		// reuse.
		if (session != null) {
			session.b();
		}
		else {
			session = new KernelSession();
		}
		
		StationHandle curLoc = null;
		if (req.getStart() != null)
			curLoc = KernelConverter.toStation(req.getStart());
		else
			curLoc = new StationHandle();
		
		KernelTime initialTime = null;
		if (req.getInitialTime() != null)
			initialTime = KernelConverter.toTime(req.getInitialTime());
		else
			initialTime = new KernelTime();
		
		KernelProduct profile = null;
		if (req.getProfile() != null)
			profile = KernelConverter.toProduct(req.getProfile());
		else
			profile = new KernelProduct();
		
		KernelVersion language = null;
		if (req.getLanguage() != null)
			language = KernelConverter.toKernelString(req.getLanguage());
		else
			language = new KernelVersion();
		
		KernelVersion passLists = null;
		if (req.getPassLists() != null)
			passLists = KernelConverter.toKernelString(req.getPassLists());
		else
			passLists = new KernelVersion();
		
		// req.getDestination() must be non-null here.
		boolean result = session.a(KernelConverter.toKernelString(req.getDestination().getName()), curLoc, initialTime, profile, language, passLists, 1000);
		
		// Every converted kernel object is released after the call; only curLoc can be null.
		if (curLoc != null)
			curLoc.g();
		initialTime.e();
		profile.e();
		language.d();
		passLists.d();
		return result;
	}
	
	public static KernelSession getCurrentSession() {
		return session;
	}
	
	public static boolean prepareOfflineRequest(JourneyRequest req) {
		// without a request profile, a default one is used for the preparation
		boolean setProfileNull = false;
		// The default profile is reset to null only at the end of a successful getMode() == 0 path. On
		// the getMode() == 1 path, or after an early false return, it stays on req.
		if (req.getProfile() == null && !(req.getMode() == 2)) {
			req.setProfile(new RequestProfile());
			setProfileNull = true;
		}

		if (req.getMode() == 1) {
			// set up the offline pool query
			KernelQuery q = OfflineEngine.b();
			StationHandle loc = KernelConverter.toStation(req.getStart());
			q.a(loc);
			if (loc != null)
				loc.g();
	
			if (req.getDirections() == null || !(req.getDirections().length > 0)) {
				q.a(false);
			} else {
				StationHandle via = KernelConverter.toStation(req.getDirections()[0]);
				q.b(via);
	
				if (via != null)
					via.g();
	
				q.a(true);
			}
	
			q.c(req.isDeparture());
			int n = KernelStationList.b();
			String selectedCategories = req.getCategories();
			// All categories are cleared first. A null or empty string then enables all n;
			// otherwise character i (i < n) set to '1' enables category i.
			for (int i = 0; i < n; i++)
				q.a(i, false);
	
			if (selectedCategories == null || "".equals(selectedCategories)) {
				for (int i = 0; i < n; i++)
					q.a(i, true);
	
			} else {
				for (int i = 0; i < Math.min(n, selectedCategories.length()); i++)
					q.a(i, selectedCategories.charAt(i) == '1');
	
			}
			q.b(true);
			KernelProduct profile = KernelConverter.toProduct(req.getProfile());
			KernelTime t = KernelConverter.toTime(req.getProfile());
	
			// 1439 min, i.e. the whole day
			q.a(t, profile, 1439);
	
			t.e();
			profile.e();
	
		} else if (req.getMode() == 0) {
			KernelStationList list = Kernel.c();
			list.a();
			applyProductFilter(req.getCategories());
			// Slot 1 takes getDestination() and slot 2 takes getVia(). Slot 0 takes getStart(), or the
			// getStarts() list when one is given.
			setStationSlot(1, req.getDestination());
			setStationSlot(2, req.getVia());
			if (req.getStarts() != null) {
				applyStationList(req.getStarts());
			} else {
				setStationSlot(0, req.getStart());
			}
			if (req.x()) {
				// Runs for index 0 only without getVia(), and for 0 and 1 with it.
				for (int i = 0; i < (req.getVia() == null ? 1 : 2); i++)
					list.b(i, 3, true);
			}
	
			KernelTime t = KernelConverter.toTime(req.getProfile());
			boolean ok = list.a(t);
			t.e();
			if (!ok)
				return false;
	
			KernelProduct profile = KernelConverter.toProduct(req.getProfile());
			ok = list.a(profile);
	
			profile.e();
			if (!ok)
				return false;
			list.b(!req.isDeparture());
			if (setProfileNull)
				req.setProfile(null);
		}
		return true;
	}
	
	/**
	 * Sets the given stations as start stations, up to the kernel's limit
	 * @param stations list of stations
	 */
	private static void applyStationList(Location[] stations){
		if(stations != null){
			// Capped at KernelStationList.a(0); extra stations are ignored.
			int realMax = Math.min(stations.length, KernelStationList.a(0));
			for(int i = 0; i < realMax; i++){
				setStationAtIndex(stations[i], i);
			}
		}
	}
	
	private static void applyProductFilter(String filter) {
		// Produktefilterung setzen
		int n = KernelStationList.b();
		KernelStationList list = Kernel.c();

		if (filter == null || filter.equals("")) {
			// All n categories 0 to n - 1 are set. With n = 10 and filter "101",
			// indices 0 to 2 are set; a 15-character filter sets 0 to 9.
			for (int i = 0; i < n; i++) {
				list.a(0, i, true);
			}
		} else {
			int realMax = Math.min(n, filter.length());
			for (int i = 0; i < realMax; i++) {
				list.a(0, i, filter.charAt(i) == '1');
			}
		}
	}
	
	private static void setStationSlot(int index, Location l) {
		KernelStationList list = Kernel.c();
		if (l == null || l.getType() != 1) {
			// A null location, or one with getType() != 1, resets the slot with 0.
			list.a(index, 0);
		} else {
			StationHandle station = KernelConverter.toStation(l);
			list.a(index, station);
	
			if (station != null)
				station.g();
		}
	}

	private static void setStationAtIndex(Location l, int index) {
		KernelStationList list = Kernel.c();
		if (l == null || l.getType() != 1) {
			// An unusable location resets through list.a(0, 0), whatever index was passed.
			list.a(0, 0);
		} else {
			StationHandle station = KernelConverter.toStation(l);
			list.a(0, station, l.getOffset()+KernelStationList.a(station), index);
	
			if (station != null)
				station.g();
		}
	}

	public static KernelResult getArrivalResult() {
		return fetchResult(1);
	}

	public static KernelResult getDepartureResult() {
		return fetchResult(0);
	}
	
	/**
	 * Gets (and loads further elements if necessary) the results of a departure or arrival query.
	 * @param queryType the query type, either 0 for departures, else arrivals
	 * @return the result
	 */
	private static KernelResult fetchResult(final int queryType){
		boolean departure;
		if (queryType == 0)
			departure = true;
		else
			departure = false;

		if(Kernel.a(departure)){
			final int initStatus = Kernel.d().a();
			final long timeout = 5000;
			long start = System.currentTimeMillis();
			// wait for up to three status changes or until the timeout
			while (Kernel.d().a() - initStatus < 3 && start + timeout > System.currentTimeMillis()) {
				// stop waiting if the kernel call fails
				if (!Kernel.a(departure)) {
					break;
				}
			}
		}
		return Kernel.d();
	}

	/**
	 * Finds stations for a given location.
	 */
	public static Vector findStations(de.talnolor.main.Location loc, int type) {
		return findStations(loc, type, true);
	}
	
	/**
	 * Finds stations for a given location.
	 * @param loc the location
	 * @param type the location type
	 * @param checkFirst whether to try the quick lookup before the full search
	 * @return a list of Locations
	 */
	public static Vector findStations(Location loc, int type, boolean checkFirst){
		return findStationsLimited(loc, type, checkFirst, -1);
	}
	
	/**
	 * Synchronized because KernelResults is static shared state between query and read-out.
	 */
	public static synchronized Vector findStationsLimited(Location loc, int type, boolean checkFirst, int limit) {
		Vector locList = new Vector();

		int t;
		// Type 2 maps to 1, type 7 maps to 2, and anything else maps to 0.
		switch (type) {
		case 2:
			t = 1;
			break;
		case 7:
			t = 2;
			break;
		default:
			t = 0;
		}

		KernelVersion kernVers = KernelConverter
				.toKernelString(loc.getStationId() != 0 ? String.valueOf(loc.getStationId()) : loc.getName());

		// With checkFirst, the full search runs only when the quick lookup b() fails.
		if (!checkFirst || !KernelResults.b(kernVers, t)) {
			KernelResults.a(kernVers, t);
		}
		kernVers.d();

		if(limit == -1){
			// default limit
			limit = 30;
		}

		for (int i = 0, n = (int) Math.min(KernelResults.a(), limit); i < n; i++) {
			StationHandle handle = KernelResults.a(i);

			locList.add(KernelConverter.toLocation(handle));
			handle.g();
		}
		return locList;
	}
	
	/**
	 * Returns offline data information
	 * @return HTML string
	 */
	public static String getOfflineInfo() {
		String info = "";
		// Returns "" unless USE_OFFLINE_DATA is "1", and only the header while not initialized.
		if (!(Talnolor.config.containsKey("USE_OFFLINE_DATA") && Talnolor.config.get("USE_OFFLINE_DATA").equals("1")))
			return info;
		
		info += "<b>" + TextResources.getText("CORE_OFFLINE_DATA") + "</b>\n";
		if (!initialized)
			return info;
			
		KernelVersion kernelVersion = Kernel.a();
		if (!kernelVersion.a() || kernelVersion.b()) {
			kernelVersion.d();
		} else {
			// show the kernel version with description
			info += TextResources.getText("CORE_VERSION_KERNEL") + ":\nV" + KernelConverter.toString(kernelVersion);
			kernelVersion.d();
		}
		info += "\n\n";
		
		info += TextResources.getText("CORE_PLAN_DIR") + ":\n"+planDir+"\n";
			
		boolean planbmode = Talnolor.config.containsKey("USE_OFFLINE_STATIONS_ONLY") && Talnolor.config.get("USE_OFFLINE_STATIONS_ONLY").equals("1");
		if (planbmode)
			info += "planb: "+getPlanBSize();
		else
			for(int i = 0; i < Kernel.b(); i++) {
				info += "\n";
				// show the pool version with description
				kernelVersion = Kernel.a(0, i);
				if (!kernelVersion.a() || kernelVersion.b()) {
					kernelVersion.d();
				} else {
					info += TextResources.getText("CORE_VERSION_POOLS") + ":\n" + KernelConverter.toString(kernelVersion) + "\n";
					kernelVersion.d();
				}
				kernelVersion = Kernel.a(1, i);
				if (!kernelVersion.a() || kernelVersion.b()) {
					kernelVersion.d();
				} else {
					// show the planning time range with description
					info += TextResources.getText("CORE_VERSION_SCHEDULE_DURATION") + ":\n" + KernelConverter.toString(kernelVersion) + "\n";
					kernelVersion.d();
				}
				KernelVersion kernelVersion2 = Kernel.a(2, i);
				KernelVersion kernelVersion3 = Kernel.a(3, i);
				if (!kernelVersion2.a() || kernelVersion2.b() || !kernelVersion3.a() || kernelVersion3.b()) {
					kernelVersion2.d();
					kernelVersion3.d();
				} else {
					// show the collection time range with description
					info += TextResources.getText("CORE_VERSION_DATA_RELEASE") + ":\n"
							+ KernelConverter.toString(kernelVersion2) + " - "
							+ KernelConverter.toString(kernelVersion3) + "\n";
					kernelVersion2.d();
					kernelVersion3.d();
				}
			}
		return info;
	}
	
	private static long getPlanBSize() {
		return planBSize;
	}

	/**
	 * Tries to find a station with a given (kernel-)id in the offline plan. 
	 * @param id kernel id
	 * @param name station name
	 * @return a Location or null
	 */
	public static Location findOfflineStation(int id, String name) {
		Location l = null;
		if (!initialized)
			return l;
		
		de.talnolor.b.StationHandle handle = new de.talnolor.b.StationHandle(id);
		// name must be non-null. Returns null when not initialized, when the handle is invalid, or
		// when the names differ.
		if (handle.a() && name.equals(KernelConverter.toString(handle.d()))) {
			l = KernelConverter.toLocation(handle);
		}
		handle.g();

		return l;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
}
