/*
 * Drives the activity's navigation bar under Robolectric: tab buttons, show modes on the per-tab
 * screen stacks, dialogs and focus, menus and keys, large-screen columns, bar hiding and rotation.
 * start() clears the static stacks, config and log, builds the activity and waits for the first
 * screen. Stacks and config are static, so every test depends on that reset. Screens change
 * through AppState.show or tab clicks and are awaited with waitFor, which drains the main looper
 * so that posted work runs. Tracker events are read back from ShadowLog, and closeMap() destroys
 * any map left visible.
 */
package de.talnolor.android.navbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import de.talnolor.android.EmptyScreen;
import de.talnolor.android.map.MapScreen;
import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.main.PushScreen;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.AppState;
import de.talnolor.offline.ContentViewScreen;
import de.talnolor.offline.ScreenRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NavBarTest {

    ActivityController<AppContextHolder> controller;
    AppContextHolder app;
    NavBarController nav;

    @Before
    public void start() throws Exception {
        // The activity reads the stacks and config while it starts, so they must be empty before
        // it is built.
        AppState.screenStacks.clear();
        Talnolor.config.clear();
        // Cleared so that tests counting Tracker log lines see only their own events.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(AppContextHolder.class).setup();
        app = controller.get();
        nav = app.getNavBar();
        // Screens are shown asynchronously; this waits until the startup screen is the visible
        // one.
        waitFor(AppState.getCurrentScreen(false));
    }

    @After
    public void closeMap() {
        // A live map left on screen is destroyed after the test so that it does not outlive its
        // activity.
        if (nav.getVisibleScreen() instanceof MapScreen) {
            ((MapScreen) nav.getVisibleScreen()).destroy();
        }
    }

    void waitFor(Screen screen) throws Exception {
        // Loops while the screen is not yet visible, or while the first tab button is hidden even
        // though nav mode is not 0 and the screen is not a ContentViewScreen. At most 400 rounds
        // of 5 ms run, and afterwards only the visibility is asserted.
        for (int i = 0; i < 400 && (nav.getVisibleScreen() != screen || !nav.tabButtons[0].isShown()
                && AppState.getNavMode() != 0 && !(screen instanceof ContentViewScreen)); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(screen, nav.getVisibleScreen());
    }

    ToggleButton tab(String tag) {
        return (ToggleButton) nav.navBarView.findViewWithTag(tag);
    }

    /**
     * Waits for whatever screen AppState reports after the click, then drains the looper once more
     * for work posted after showing.
     */
    void click(String tag) throws Exception {
        tab(tag).performClick();
        waitFor(AppState.getCurrentScreen(false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A minimal screen whose root is a new EditText, used wherever only the screen's placement and
     * identity are checked.
     */
    static class TextScreen extends Screen {
        final View view = new EditText(AppContextHolder.context);

        @Override
        public View getRootView() {
            return view;
        }
    }

    @Test
    public void startShowsFirstTabWithBar() {
        // Startup activates the config, selects home, shows an EmptyScreen, and makes the bar's
        // view the parent of the content field.
        assertTrue(Talnolor.config.active);
        assertEquals("home", AppState.getCurrentTab());
        assertTrue(nav.getVisibleScreen() instanceof EmptyScreen);
        assertSame(nav.navBarView, app.findViewById(R.id.content_field).getParent());
        assertEquals("Home", tab("home").getText().toString());
        assertEquals("Train search", tab("trainsearch").getText().toString());
    }

    @Test
    public void tabButtonsSwitchTabsAndCheckOnlyTheCurrentOne() throws Exception {
        // Each click must make its tab current and leave exactly that tab's button checked; the
        // failure message names the tab and the button.
        for (String tag : new String[] {"connection", "location", "departure", "favorites", "news",
                "tickets", "trainsearch", "main", "home"}) {
            click(tag);
            assertEquals(tag, AppState.getCurrentTab());
            for (ToggleButton button : nav.tabButtons) {
                assertEquals(tag + " " + button.getTag(), button == tab(tag), button.isChecked());
            }
        }
        // Button 11 gets the same minimum width as button 0 and is visible.
        assertEquals(nav.tabButtons[0].getMinWidth(), nav.tabButtons[11].getMinWidth());
        assertEquals(View.VISIBLE, nav.tabButtons[11].getVisibility());
    }

    @Test
    public void liveMapTracksEventOnlyWhenComingFromAnotherTab() throws Exception {
        // Two clicks on livemap log Tracker event 9 only once, because the second click comes from
        // the map tab itself.
        click("livemap");
        assertTrue(nav.getVisibleScreen() instanceof MapScreen);
        click("livemap");
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.equals("event 9")).count());
    }

    @Test
    public void ontimeOpensInfoPageInsteadOfBarAndBackBringsBarBack() throws Exception {
        Screen home = nav.getVisibleScreen();
        click("ontime");
        assertTrue(nav.getVisibleScreen() instanceof ScreenRequest);
        assertEquals("ontime", AppState.getCurrentTab());
        // ontime shows a ScreenRequest without any bar, so navBarView is null and the first
        // Tracker line is event 4; Back returns to home and builds the bar again.
        assertNull(nav.navBarView);
        assertEquals("event 4", ShadowLog.getLogsForTag("Tracker").get(0).msg);
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(home);
        assertNotNull(nav.navBarView);
        assertTrue(nav.tabButtons[0].isShown());
    }

    @Test
    public void pushOpensPushScreenOrIsHidden() throws Exception {
        click("push");
        assertTrue(nav.getVisibleScreen() instanceof PushScreen);
        assertEquals("push", AppState.getCurrentTab());
        // Dropping navBarView and the init flag forces the bar to be rebuilt under PUSH_ENABLED 0;
        // the push button is then gone, and performClick returns false, meaning no click listener
        // is attached.
        Talnolor.config.put("PUSH_ENABLED", "0");
        nav.navBarView = null;
        nav.navBarInitialized = false;
        AppState.switchTab("home");
        waitFor(AppState.getCurrentScreen(false));
        assertEquals(View.GONE, tab("push").getVisibility());
        assertFalse(tab("push").performClick());
    }

    @Test
    public void showModesPushGoBackAndStartFreshStacks() throws Exception {
        Screen root = nav.getVisibleScreen();
        Screen a = new TextScreen(), b = new TextScreen(), c = new TextScreen();
        // Two pushes on home give a stack of three counting the root.
        AppState.show(a, null, AppState.PUSH);
        AppState.show(b, null, AppState.PUSH);
        waitFor(b);
        assertEquals(3, AppState.screenStacks.get("home").size());
        // BACK to a screen not on the stack keeps the size at three, so c takes the top's place;
        // BACK to the root pops down to one.
        AppState.show(c, null, AppState.BACK);
        waitFor(c);
        assertEquals(3, AppState.screenStacks.get("home").size());
        AppState.show(root, null, AppState.BACK);
        waitFor(root);
        assertEquals(1, AppState.screenStacks.get("home").size());
        // ROOT with the news key switches tab, starts that tab's stack with a alone and checks the
        // news button.
        AppState.show(a, null, "news", AppState.ROOT);
        waitFor(a);
        assertEquals("news", AppState.getCurrentTab());
        assertEquals(1, AppState.screenStacks.get("news").size());
        assertTrue(tab("news").isChecked());
    }

    @Test
    public void dialogScreenShowsDialogAndPreferredFocusIsFocused() throws Exception {
        final Dialog dialog = new Dialog(app);
        Screen withDialog = new TextScreen() {
            @Override
            public Dialog getDialog() {
                return dialog;
            }
        };
        // While the dialog screen is on top, the previous screen's view stays shown behind the
        // dialog.
        Screen before = nav.getVisibleScreen();
        AppState.show(withDialog, null, AppState.PUSH);
        waitFor(withDialog);
        assertTrue(dialog.isShowing());
        assertTrue(before.getView().isShown());
        final EditText field = new EditText(app);
        Screen focused = new Screen() {
            final LinearLayout view = new LinearLayout(app);
            { view.addView(new EditText(app)); view.addView(field); }

            @Override
            public View getRootView() {
                return view;
            }

            @Override
            public View getPreferredFocus() {
                return field;
            }
        };
        // Showing the next screen dismisses the earlier dialog and focuses the preferred view,
        // which is the second EditText and not the first.
        AppState.show(focused, null, AppState.PUSH);
        waitFor(focused);
        assertFalse(dialog.isShowing());
        assertTrue(field.isFocused());
    }

    @Test
    public void navModeZeroShowsScreenWithoutBar() throws Exception {
        // With NAV_MODE 0 the screen's own view becomes navBarView, and no view with the navBar id
        // is in the layout.
        Talnolor.config.put("NAV_MODE", "0");
        Screen s = new TextScreen();
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        assertSame(s.getView(), nav.navBarView);
        assertNull(app.findViewById(R.id.navBar));
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp-xlarge-mdpi")
    public void largeScreensShowLastScreensSideBySideAndFlingScrolls() throws Exception {
        // The xlarge 1000 dp qualifier turns on scroll tabs and columns: the content starts with
        // two children and holds three after three pushes, oldest first.
        assertTrue(Talnolor.useScrollTabs);
        LinearLayout content = (LinearLayout) app.findViewById(R.id.content_field);
        assertEquals(2, content.getChildCount());
        Screen a = new TextScreen(), b = new TextScreen(), c = new TextScreen();
        AppState.show(a, null, AppState.PUSH);
        AppState.show(b, null, AppState.PUSH);
        AppState.show(c, null, AppState.PUSH);
        waitFor(c);
        assertEquals(3, content.getChildCount());
        assertSame(a.getView(), content.getChildAt(0));
        content.layout(0, 0, 1000, 700);
        // Down at x 100 and up at x 600 50 ms later, with velocity 5000, is a rightward fling that
        // scrolls back until the stack's root is the first child.
        long t = SystemClock.uptimeMillis();
        assertTrue(nav.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 600, 300, 0), 5000, 0));
        assertSame(AppState.screenStacks.get("home").get(0).getView(), content.getChildAt(0));
        // A PushScreen is given MATCH_PARENT width, and the column count stays at three.
        PushScreen wide = new PushScreen(null);
        AppState.show(wide, null, AppState.PUSH);
        waitFor(wide);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, wide.getView().getLayoutParams().width);
        assertEquals(3, content.getChildCount());
    }

    @Test
    @Config(qualifiers = "w250dp-h800dp-xlarge-mdpi")
    public void largeScreenNarrowerThanAColumnShowsOneScreen() throws Exception {
        Screen a = new TextScreen();
        AppState.show(a, null, AppState.PUSH);
        waitFor(a);
        LinearLayout content = (LinearLayout) app.findViewById(R.id.content_field);
        assertSame(a.getView(), content.getChildAt(content.getChildCount() - 1));
        assertEquals(250, a.getView().getLayoutParams().width);
    }

    @Test
    public void navBarHidesWhileWindowFrameIsShorterThanRoot() throws Exception {
        // Laying the root out 500 taller hides the bar on the next global layout, and restoring
        // the height shows it again.
        View root = nav.navBar.getRootView();
        int height = root.getHeight();
        root.layout(0, 0, root.getWidth(), height + 500);
        nav.navBar.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, nav.navBar.getVisibility());
        root.layout(0, 0, root.getWidth(), height);
        nav.navBar.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, nav.navBar.getVisibility());
    }

    @Test
    public void pendingActionRunsOnceAfterNextScreen() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        // The action runs once after the next screen is shown, and the later postPendingAction
        // call must not run it a second time, so the count stays at 1.
        nav.setPendingAction(runs::incrementAndGet);
        Screen s = new TextScreen();
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        // Waits up to 100 rounds of 5 ms for the first run without draining the looper.
        for (int i = 0; i < 100 && runs.get() == 0; i++) {
            Thread.sleep(5);
        }
        nav.postPendingAction();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertEquals(1, runs.get());
    }

    @Test
    public void optionsMenuAndBackGoToTheCommandListener() throws Exception {
        final StringBuilder got = new StringBuilder();
        Screen s = new TextScreen();
        NavCommand back = new NavCommand("Back", NavCommand.BACK, 1);
        s.addCommand(new NavCommand("Other", NavCommand.SCREEN, 2));
        s.addCommand(back);
        s.setCommandListener((command, screen) -> got.append(command.getLabel()).append(screen == s));
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        // Menu item 0 is the Other command, and Back is consumed by onKeyDown and sent to the
        // listener as the Back command; both append their label and true for the same screen.
        shadowOf(app).clickMenuItem(0);
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("OthertrueBacktrue", got.toString());
    }

    @Test
    public void firstTabIsCheckedWhenTheStackKeyHasNoButton() throws Exception {
        // A stack key without a button falls back to checking only the first button, even though
        // news was current before.
        click("news");
        Screen s = new TextScreen();
        AppState.show(s, null, "elsewhere", AppState.ROOT);
        waitFor(s);
        shadowOf(Looper.getMainLooper()).idle();
        for (ToggleButton button : nav.tabButtons) {
            assertEquals(button.getTag().toString(), button == nav.tabButtons[0], button.isChecked());
        }
    }

    @Test
    public void backOnLiveMapRootKeepsTheMapForTheNextTap() throws Exception {
        click("livemap");
        Screen map = nav.getVisibleScreen();
        // Back on the map's root leaves the map on the livemap stack, so a later tap shows the
        // same instance and the stack size stays at one.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click("home");
        click("livemap");
        assertSame(map, nav.getVisibleScreen());
        assertEquals(1, AppState.screenStacks.get("livemap").size());
    }

    @Test
    public void keysReachTheScreenAndTheActivityMenuKeyPreparesTheMenu() throws Exception {
        final StringBuilder got = new StringBuilder();
        Screen s = new TextScreen() {
            @Override
            protected void onKey(int keyCode) {
                got.append(keyCode).append(' ');
            }

            @Override
            public java.util.Vector<NavCommand> getCommands() {
                got.append("menu ");
                return super.getCommands();
            }
        };
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        shadowOf(Looper.getMainLooper()).idle();
        // Reset after showing, so only what the key events below cause is recorded.
        got.setLength(0);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // 82 is KEYCODE_MENU: the screen receives the key first, and getCommands is then called
        // while the menu is prepared.
        assertTrue(got.toString(), got.toString().startsWith("82 menu "));
    }

    @Test
    public void actionBarMenuFollowsTheShownScreen() throws Exception {
        Screen s = new TextScreen();
        for (String label : new String[] {"A", "B", "C"}) {
            s.addCommand(new NavCommand(label, NavCommand.SCREEN, 1));
        }
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        shadowOf(Looper.getMainLooper()).idle();
        // The options menu lists the screen's three commands in order; after switching to ontime
        // it holds only a Back item.
        Menu menu = shadowOf(app).getOptionsMenu();
        assertEquals(3, menu.size());
        assertEquals("C", menu.getItem(2).getTitle().toString());
        click("ontime");
        menu = shadowOf(app).getOptionsMenu();
        assertEquals(1, menu.size());
        assertEquals("Back", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void rotationKeepsTheScreenAndReachesIt() throws Exception {
        click("news");
        final Configuration[] got = new Configuration[1];
        Screen s = new TextScreen() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                got[0] = newConfig;
            }
        };
        AppState.show(s, null, AppState.PUSH);
        waitFor(s);
        // A landscape configuration change keeps the same activity, tab and screen, and the new
        // configuration reaches the screen.
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        assertSame(app, controller.get());
        assertEquals("news", AppState.getCurrentTab());
        assertSame(s, nav.getVisibleScreen());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, got[0].orientation);
    }
}
