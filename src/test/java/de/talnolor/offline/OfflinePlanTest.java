/*
 * Checks the offline timetable: loading the included or an external plan, joining split part
 * files, station lookup, deciding whether a request can be served offline, and the connection,
 * board and train searches. start() resets the static initialized flag, the private planDir field
 * by reflection and the known locations, then builds the activity, whose startup loads the
 * included plan. graz() replaces that plan with a small one written to external storage and
 * reinitializes. The helpers turn results into comma-ended strings of names or minutes so that
 * each check is a single string comparison.
 */
package de.talnolor.offline;

import static org.junit.Assert.*;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.b.KernelResult;
import de.talnolor.b.OfflineStatus;
import de.talnolor.main.JourneyRequest;
import de.talnolor.main.Location;
import de.talnolor.main.LocationResolver;
import de.talnolor.main.RequestProfile;
import de.talnolor.main.Talnolor;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlanTest {
	AppContextHolder app;

	@Before
	public void start() throws Exception {
		// initialized and planDir are static, so both are reset before the activity starts;
		// startup then locates and loads the plan afresh.
		OfflinePlan.initialized = false;
		Field dir = OfflinePlan.class.getDeclaredField("planDir");
		dir.setAccessible(true);
		dir.set(null, null);
		// Locations that canServeOfflineBranches adds would otherwise stay known in later tests.
		LocationResolver.known.clear();
		app = Robolectric.buildActivity(AppContextHolder.class).setup().get();
	}

	static Location st(String name, int id) {
		Location l = new Location(name);
		l.setType(1);
		l.setStationId(id);
		return l;
	}

	static JourneyRequest req(int mode, Location dep, Location dest, int hour) {
		JourneyRequest r = new JourneyRequest(mode);
		if (dep != null) r.start = dep;
		if (dest != null) r.destination = dest;
		r.profile = new RequestProfile();
		// Only the hour and minute are set; the date and seconds keep whatever RequestProfile's
		// time holds.
		r.profile.getTime().set(Calendar.HOUR_OF_DAY, hour);
		r.profile.getTime().set(Calendar.MINUTE, 0);
		return r;
	}

	static String names(Vector v) {
		String s = "";
		for (Object l : v) s += ((Location) l).getName() + ",";
		return s;
	}

	/** departure minutes of a result */
	static String deps(KernelResult r) {
		String s = "";
		// The minute of the day at the stop where each result's trip departs, for example 480 for
		// 8:00.
		for (int i = 0; i < r.a(); i++) s += r.getTrip(i).minutes[r.getDepartureStop(i)] + ",";
		return s;
	}

	/** a plan with a later, faster RJ 72, several starts and a pool without release end */
	static void graz() throws Exception {
		File ext = new File(Environment.getExternalStorageDirectory(), "talnolor");
		ext.mkdirs();
		// Trip lines list stop@hhmm pairs that results report as minutes of the day, so 1@0625
		// comes back as 385; the V line ends with an empty field.
		Files.write(new File(ext, "planb").toPath(), ("S|1|Graz Hbf|0|0\nS|2|Leoben Hbf|0|0\nS|3|Köflach|0|0\nS|4|Flughafen Graz|0|0\n"
				+ "S|5|Lieboch|0|0\nS|6|Wundschuh|0|0\nT|R 4411|3|1@0615|2@0715\nT|RJ 72|0|1@0625|2@0708\nT|RJ 74|0|1@0825|2@0908\n"
				+ "T|Bus 630|6|1@0610|4@0700|6@0720\nT|S 7|2|3@0648|5@0705|6@0730\nV|2025|2025-01-01 - 2025-12-31|2024-11-15|\n").getBytes("UTF-8"));
		OfflinePlan.initialized = false;
		assertTrue(OfflinePlan.initialize());
	}

	/** minutes of a board */
	static String board(OfflineStatus b) {
		String s = "";
		// The minute at the board's stop for each entry, in the board's own order.
		for (int i = 0; i < b.count(); i++) s += b.getTrip(i).minutes[b.getStop(i)] + ",";
		return s;
	}

	@Test
	public void startJoinsIncludedPlan() throws Exception {
		// Startup joins the asset parts into a single files/included-plan/planb, byte for byte in
		// asset list order, and the offline info names that directory.
		assertTrue(OfflinePlan.isInitialized());
		File dir = new File(app.getFilesDir(), "included-plan");
		assertArrayEquals(new String[] { "planb" }, dir.list());
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		for (String p : app.getAssets().list("included-plan")) {
			InputStream in = app.getAssets().open("included-plan/" + p);
			parts.write(in.readAllBytes());
			in.close();
		}
		assertArrayEquals(parts.toByteArray(), Files.readAllBytes(new File(dir, "planb").toPath()));
		assertTrue(OfflinePlan.getOfflineInfo().contains(dir.getPath() + "/\n"));
	}

	@Test
	public void externalPlanDirWinsAndUnreadablePlanFails() throws Exception {
		File ext = new File(Environment.getExternalStorageDirectory(), "talnolor");
		ext.mkdirs();
		Files.write(new File(ext, "planb").toPath(), "S|1|Ext|0|0\n".getBytes());
		OfflinePlan.initialized = false;
		assertTrue(OfflinePlan.initialize());
		assertTrue(OfflinePlan.getOfflineInfo().contains(ext.getPath() + "/\n"));
		assertEquals("Ext", names(OfflinePlan.findStations(st("x", 1), 1)).replace(",", ""));
		Files.write(new File(ext, "planb").toPath(), "S|x|Bad|0|0\n".getBytes());
		OfflinePlan.initialized = false;
		assertFalse(OfflinePlan.initialize());
		boolean logged = false;
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("TalnolorCore"))
			logged |= i.msg.contains(Kernel.g()) && Kernel.g().contains("line 1");
		assertTrue(logged);
	}

	@Test
	public void splitPartsJoinInOrder() throws Exception {
		File dir = new File(app.getFilesDir(), "split");
		dir.mkdirs();
		// Parts join in suffix order 001, 002, 010 whatever their creation order; the parts are
		// removed and other.txt stays, which leaves two files.
		String[][] files = { { "planb.010", "C" }, { "planb.001", "A" }, { "planb.002", "B" }, { "other.txt", "O" } };
		for (String[] f : files) Files.write(new File(dir, f[0]).toPath(), f[1].getBytes());
		Method join = OfflinePlan.class.getDeclaredMethod("joinSplitFiles", String.class);
		join.setAccessible(true);
		join.invoke(null, dir.getPath() + "/");
		assertEquals("ABC", new String(Files.readAllBytes(new File(dir, "planb").toPath())));
		assertEquals(2, dir.list().length);
	}

	@Test
	public void languageIndexFollowsLangKey() throws Exception {
		// The default gives 0, i gives 3 and an unknown letter falls back to 0; d is put back at
		// the end because texts is static.
		assertEquals(0, OfflinePlan.languageIndex());
		Field f = TextResources.class.getDeclaredField("texts");
		f.setAccessible(true);
		Hashtable<String, String> texts = (Hashtable<String, String>) f.get(null);
		texts.put("CNF_LANG_KEY", "i");
		assertEquals(3, OfflinePlan.languageIndex());
		texts.put("CNF_LANG_KEY", "x");
		assertEquals(0, OfflinePlan.languageIndex());
		texts.put("CNF_LANG_KEY", "d");
	}

	@Test
	public void stationLookup() {
		// A station id wins over the name, as id 104 returns Södertälje C; "S" also returns
		// Uppsala C and Märsta, so names match anywhere in the name, without regard to case. The
		// limited form caps at 2, mode 2 finds none, and findOfflineStation needs the id and the
		// name to agree.
		assertEquals("Solna,", names(OfflinePlan.findStations(new Location("Solna"), 1)));
		assertEquals("Södertälje C,", names(OfflinePlan.findStations(st("whatever", 104), 1)));
		assertEquals("Stockholm C,Södertälje C,Solna,Sundbyberg,Slussen,Uppsala C,Märsta,Flemingsberg,",
				names(OfflinePlan.findStations(new Location("S"), 1)));
		assertEquals(2, OfflinePlan.findStationsLimited(new Location("S"), 1, true, 2).size());
		assertEquals(0, OfflinePlan.findStations(new Location("Solna"), 2).size());
		assertEquals(59330200, OfflinePlan.findOfflineStation(100, "Stockholm C").getLatitude());
		assertNull(OfflinePlan.findOfflineStation(100, "Solna"));
	}

	@Test
	public void canServeOfflineBranches() {
		// A via is accepted by its plan name alone, a destination named Märsta only once
		// LocationResolver knows it with id 103, and a start with id 100 but the name Stockholm is
		// refused.
		JourneyRequest r = req(0, st("Uppsala C", 101), st("Stockholm C", 100), 8);
		assertTrue(OfflinePlan.canServeOffline(r));
		r.via = new Location("Arlanda C");
		assertTrue(OfflinePlan.canServeOffline(r));
		r.via = new Location("Arlanda");
		assertFalse(OfflinePlan.canServeOffline(r));
		LocationResolver.known.add(st("Arlanda", 102));
		assertFalse(OfflinePlan.canServeOffline(r));
		r.via = null;
		r.destination = new Location("Märsta");
		assertFalse(OfflinePlan.canServeOffline(r));
		LocationResolver.known.add(st("Märsta", 103));
		assertTrue(OfflinePlan.canServeOffline(r));
		r.start = st("Stockholm", 100);
		assertFalse(OfflinePlan.canServeOffline(r));
		// Boards need no destination; train searches accept an empty start or none, but not a
		// start of type 2; once initialized is cleared, nothing is served.
		assertTrue(OfflinePlan.canServeOffline(req(1, st("Solna", 105), null, 8)));
		assertTrue(OfflinePlan.canServeOffline(req(2, new Location(""), new Location("IC 50"), 8)));
		r = req(2, new Location("Solna"), new Location("IC 50"), 8);
		r.start.setType(2);
		assertFalse(OfflinePlan.canServeOffline(r));
		r.start = null;
		assertTrue(OfflinePlan.canServeOffline(r));
		OfflinePlan.initialized = false;
		assertFalse(OfflinePlan.canServeOffline(req(1, st("Solna", 105), null, 8)));
	}

	@Test
	public void connectionSearchPages() {
		// From 8:00 the search gives three departures, and the departure page extends them to
		// seven; the arrival page returns 10 on both calls, so a repeated call does not grow it.
		JourneyRequest r = req(0, st("Uppsala C", 101), st("Stockholm C", 100), 8);
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("480,540,600,", deps(OfflinePlan.getSearchResult()));
		assertEquals("480,540,600,660,720,780,840,", deps(OfflinePlan.getDepartureResult()));
		assertEquals(10, OfflinePlan.getArrivalResult().a());
		assertEquals(10, OfflinePlan.getArrivalResult().a());
		// With a via at Arlanda C and the mask 1 nothing qualifies; the arrive-by search with a
		// via at Flemingsberg returns J 41 at 330, 390 and 450.
		r.via = st("Arlanda C", 102);
		r.categories = "1";
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals(0, OfflinePlan.getSearchResult().a());
		r.start = st("Stockholm C", 100);
		r.destination = st("Södertälje C", 104);
		r.via = st("Flemingsberg", 108);
		r.categories = "";
		r.departure = false;
		assertTrue(OfflinePlan.runOfflineSearch(r));
		KernelResult res = OfflinePlan.getSearchResult();
		assertEquals("J 41 330,390,450,", res.getTrip(0).name + " " + deps(res));
	}

	@Test
	public void productFilterAndStationSlots() {
		JourneyRequest r = req(0, st("Stockholm C", 100), st("Uppsala C", 101), 8);
		// This mask keeps only IC 50, 01 keeps the trips at 500, 560 and 620, and an empty mask
		// merges both by time.
		r.categories = "1000000000001";
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("IC 50 510,630,750,", OfflinePlan.getSearchResult().getTrip(0).name + " " + deps(OfflinePlan.getSearchResult()));
		r.categories = "01";
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("500,560,620,", deps(OfflinePlan.getSearchResult()));
		r.categories = "";
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("500,510,560,", deps(OfflinePlan.getSearchResult()));
		Location arlanda = st("Arlanda C", 102);
		// With two starts, result 1 departs from station 102 at 558 and is listed between 480 and
		// 540, so results are not ordered by departure minute.
		arlanda.setOffset(30);
		r.start = null;
		r.destination = st("Stockholm C", 100);
		r.starts = new Location[] { st("Uppsala C", 101), arlanda };
		assertTrue(OfflinePlan.runOfflineSearch(r));
		KernelResult res = OfflinePlan.getSearchResult();
		assertEquals("480,558,540,", deps(res));
		assertEquals(102, res.getTrip(1).stations[res.getDepartureStop(1)]);
		// A destination given only by name makes the search fail.
		r.destination = new Location("Stockholm C");
		assertFalse(OfflinePlan.runOfflineSearch(r));
	}

	@Test
	public void stationBoard() {
		// The board from Stockholm C toward Uppsala C at 8:00 holds 28 entries, RE 40 at 500 and
		// then IC 50 at 510; arrivals at 22:00 with mask 001 hold 38, the fourth at 1410.
		JourneyRequest r = req(1, st("Stockholm C", 100), null, 8);
		r.directions = new Location[] { st("Uppsala C", 101) };
		assertTrue(OfflinePlan.canRunPoolSearch(r));
		OfflineStatus s = OfflinePlan.getOfflineStatus();
		assertEquals(28, s.count());
		assertEquals("RE 40 500 IC 50 510", s.getTrip(0).name + " " + s.getTrip(0).minutes[s.getStop(0)] + " " + s.getTrip(1).name + " "
				+ s.getTrip(1).minutes[s.getStop(1)]);
		r.directions = null;
		r.departure = false;
		r.categories = "001";
		r.profile.getTime().set(Calendar.HOUR_OF_DAY, 22);
		assertTrue(OfflinePlan.canRunPoolSearch(r));
		assertEquals(38, s.count());
		assertEquals(1410, s.getTrip(3).minutes[s.getStop(3)]);
	}

	@Test
	public void trainSearch() {
		// The lowercase j 41 still finds its session of 38 from Solna but fails from Uppsala C; an
		// empty start with IC 50 reuses the same session object, which now holds 9 entries.
		JourneyRequest r = req(2, st("Solna", 105), new Location("j 41"), 8);
		assertTrue(OfflinePlan.runOfflineQuery(r));
		assertEquals(38, OfflinePlan.getCurrentSession().count());
		Object session = OfflinePlan.getCurrentSession();
		r.start = st("Uppsala C", 101);
		assertFalse(OfflinePlan.runOfflineQuery(r));
		r.start = new Location("");
		r.destination = new Location("IC 50");
		assertTrue(OfflinePlan.runOfflineQuery(r));
		assertSame(session, OfflinePlan.getCurrentSession());
		assertEquals(9, OfflinePlan.getCurrentSession().count());
	}

	@Test
	public void offlineInfo() {
		// The info opens with a bold heading and ends with the pool version, the timetable period
		// and the release range of the included plan.
		String info = OfflinePlan.getOfflineInfo();
		assertTrue(info, info.startsWith("<b>Offline data</b>\nKernel version:\nV"));
		assertTrue(info, info.endsWith("\nPool version:\n2024.1\nTimetable period:\n2024-01-01 - 2024-12-31\nData release:\n2023-11-15 - 2023-12-01\n"));
		// USE_OFFLINE_STATIONS_ONLY ends the info with the plan file's size and refuses offline
		// serving while lookup still works; USE_OFFLINE_DATA 0 empties the info.
		Talnolor.config.put("USE_OFFLINE_STATIONS_ONLY", "1");
		OfflinePlan.initialized = false;
		assertTrue(OfflinePlan.initialize());
		assertTrue(OfflinePlan.getOfflineInfo().endsWith("planb: " + new File(app.getFilesDir(), "included-plan/planb").length()));
		assertFalse(OfflinePlan.canServeOffline(req(1, st("Solna", 105), null, 8)));
		assertEquals("Solna,", names(OfflinePlan.findStations(new Location("Solna"), 1)));
		Talnolor.config.put("USE_OFFLINE_DATA", "0");
		assertEquals("", OfflinePlan.getOfflineInfo());
	}

	@Test
	public void arriveByFindsLaterFasterTrip() throws Exception {
		graz();
		// R 4411 reaches Leoben at 7:15, after the 7:10 limit, so only RJ 72, leaving 6:25 (385)
		// and arriving 7:08, fits.
		JourneyRequest r = req(0, st("Graz Hbf", 1), st("Leoben Hbf", 2), 7);
		r.profile.getTime().set(Calendar.MINUTE, 10);
		r.departure = false;
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("385,", deps(OfflinePlan.getSearchResult()));
	}

	@Test
	public void startListTakesOnlyThisRequestsEntries() throws Exception {
		graz();
		// The first list gives Bus 630 at 6:10 (370) and S 7 from Köflach at 6:48 (408). The
		// second gives Flughafen Graz at 7:00 (420) and Lieboch at 7:05 (425). The name-only Lieb
		// adds nothing in either list, and nothing from the first list carries into the second.
		JourneyRequest r = req(0, null, st("Wundschuh", 6), 6);
		r.starts = new Location[] { st("Graz Hbf", 1), st("Köflach", 3), new Location("Lieb") };
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("370,408,", deps(OfflinePlan.getSearchResult()));
		r.starts = new Location[] { st("Flughafen Graz", 4), new Location("Lieb"), st("Lieboch", 5) };
		assertTrue(OfflinePlan.runOfflineSearch(r));
		assertEquals("420,425,", deps(OfflinePlan.getSearchResult()));
	}

	@Test
	public void boardIgnoresCategoriesPastKernels() throws Exception {
		graz();
		JourneyRequest r = req(1, st("Graz Hbf", 1), null, 6);
		// A mask longer than the plan uses keeps only RJ 72 and RJ 74 (385, 505), while null keeps
		// all four departures from Graz Hbf.
		r.categories = "10000000000001";
		assertTrue(OfflinePlan.canRunPoolSearch(r));
		assertEquals("385,505,", board(OfflinePlan.getOfflineStatus()));
		r.categories = null;
		assertTrue(OfflinePlan.canRunPoolSearch(r));
		assertEquals("370,375,385,505,", board(OfflinePlan.getOfflineStatus()));
	}

	@Test
	public void boardWindowPassesMidnight() throws Exception {
		graz();
		// From 8:00 the board lists 505 and then 370, 375 and 385, so the window wraps past
		// midnight into the next day's morning trips.
		assertTrue(OfflinePlan.canRunPoolSearch(req(1, st("Graz Hbf", 1), null, 8)));
		assertEquals("505,370,375,385,", board(OfflinePlan.getOfflineStatus()));
	}

	@Test
	public void poolWithEmptyFieldLoads() throws Exception {
		graz();
		// The V line's empty last field leaves the info ending at the timetable period, with no
		// release line.
		assertTrue(OfflinePlan.getOfflineInfo().endsWith("\nPool version:\n2025\nTimetable period:\n2025-01-01 - 2025-12-31\n"));
	}

	@Test
	public void deleteIncludedPlan() {
		assertTrue(OfflinePlan.deleteIncludedPlan());
		assertFalse(new File(app.getFilesDir(), "included-plan").exists());
	}

	@Test
	public void interruptedCopyIsCopiedAgain() throws Exception {
		File dir = new File(app.getFilesDir(), "included-plan");
		OfflinePlan.deleteIncludedPlan();
		dir.mkdirs();
		// A leftover part from an unfinished copy is replaced by a full copy, so afterwards the
		// directory holds only planb.
		Files.write(new File(dir, "planb.001").toPath(), "S|1|Half".getBytes());
		OfflinePlan.initialized = false;
		assertTrue(OfflinePlan.initialize());
		assertArrayEquals(new String[] { "planb" }, dir.list());
	}
}
