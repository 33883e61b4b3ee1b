/*
 * Lays out the current AppState screen stack and a row of tab toggle buttons, either as a
 * scrolling window of equal columns (scrollTabs) or as one screen at a time (showView).
 * setCurrentScreen records the requested screen and starts a ScreenChangeStarter on a new thread;
 * ScreenSwitchTask, which reaches this controller through that starter, hides the visible screen
 * and shows the new one through scrollTabs or showView. Those two inflate the nav bar layout when
 * needed and call initTabs once per layout, and onFling turns horizontal swipes into scrollTabs
 * steps over the window held in firstVisible and stackTop.
 */
package de.talnolor.android.navbar;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import de.talnolor.android.EmptyScreen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.map.MapScreen;
import de.talnolor.android.samtrafiken.R;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.AppState;
import de.talnolor.offline.FullWidthBaseScreen;
import de.talnolor.offline.TextResources;

import java.util.Stack;

/**
 * The NavBarController handles all tab navigation, side changes, etc.
 *
 */
public final class NavBarController
        extends GestureDetector.SimpleOnGestureListener {
    /**
     * The buttons for tab switching
     */
    ToggleButton[] tabButtons;
    /**
     * The navigation bar view
     */
    ViewGroup navBar;
    /**
     * Screen last put on display by ScreenSwitchTask; it lags behind currentScreen until that task
     * has run.
     */
    Screen visibleScreen = null;
    /**
     * Screen most recently requested by setCurrentScreen; isCurrentShown is true once both fields
     * match.
     */
    Screen currentScreen = null;
    /**
     * Started on its own thread once the next screen is shown while Talnolor.config.active, then
     * cleared so it runs once.
     */
    Runnable pendingAction = null;
    /**
     * Root view given to the activity: the inflated nav bar layout, or in nav mode 0 the bare
     * screen view; null makes scrollTabs and showView inflate the layout again.
     */
    public View navBarView = null;
    public boolean navBarInitialized = false;
    private static NavBarController instance = null;
    /**
     * Exclusive end of the shown window over the current stack, kept between scrollTabs calls;
     * onFling reads it to find the rightmost shown screen.
     */
    private int stackTop;
    private int firstVisible;

    /**
     * Returns the NavBarController held by the given context holder.
     *
     * @return The NavBarController of the context holder.
     */
    public static NavBarController getInstance(AppContextHolder contextHolder) {
        return contextHolder.getNavBar();
    }

    /**
     * Records screen as current and starts the switch on a new thread, so the caller returns
     * before the screen appears; the same screen again still triggers a switch while navBarView is
     * null.
     */
    public void setCurrentScreen(Screen screen) {

        if (screen != currentScreen || navBarView == null) {

            currentScreen = screen;
            new Thread(
                    new ScreenChangeStarter(this)
            ).start();
        }
    }

    /**
     * Rebuilds the content field as equal-width columns showing screens firstVisible to stackTop -
     * 1; scroll_mode picks the case below for moving that window, and values outside 0 to 4 reset
     * it.
     */
    @SuppressWarnings("deprecation")
    void scrollTabs(int scroll_mode) {
        if (navBarView == null) {
            createNavBar();
        }

        if (!navBarInitialized) {
            initTabs();
        }
        // The stack must hold at least one screen, since peek at the end throws
        // EmptyStackException on an empty stack.
        Stack<Screen> screenStack = AppState.screenStacks
                .get(AppState.currentStackKey);
        int visibleTabs = screenStack.size();
        int screenW = getScreenWidth();
        // Each column is at least 300 px wide, so a 1080 px display gives 3 columns of 360 px
        // each. A narrower display still gets one column.
        int maxVisibleTabs = Math.max(1, screenW / 300);
        // set number of tabs displayed on screen
        int maxTabsToShow = Math.min(maxVisibleTabs, visibleTabs);
        // All columns share one width whether or not they are filled: 720 px gives 2 columns of
        // 360, 500 px one column of 500.
        int tabWidth = (screenW / maxVisibleTabs);

        boolean showMap = false;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                tabWidth, LinearLayout.LayoutParams.FILL_PARENT);

        switch (scroll_mode) {
            // show the newest screen
            case 0: {
                // Example with 3 columns and 5 screens: stackTop becomes 5 and firstVisible 2, so
                // screens 2 to 4 are shown.
                stackTop = visibleTabs;
                if (stackTop - firstVisible > maxVisibleTabs) {
                    firstVisible = stackTop - maxVisibleTabs;
                }

                // For a map or full-width current screen the left edge only moves as far as needed
                // to keep at most maxVisibleTabs columns; other screens always get the last
                // maxTabsToShow screens.
                if (!(currentScreen instanceof MapScreen)
                        && !(currentScreen instanceof FullWidthBaseScreen)) {
                    firstVisible = (stackTop - maxTabsToShow < 0)
                            ? 0 : (stackTop - maxTabsToShow);
                }

                break;
            }
            // scroll one screen forward
            case 1: {
                // Example with 5 screens, 3 columns and window 1 to 3: stackTop goes from 4 to 5
                // and firstVisible from 1 to 2.
                stackTop = stackTop + 1 < visibleTabs
                        ? stackTop + 1
                        : visibleTabs;

                if (!(visibleScreen instanceof MapScreen)
                        && !(visibleScreen instanceof FullWidthBaseScreen)) {
                    // Normal visible screens cap the left edge at visibleTabs - maxTabsToShow; a
                    // map or full-width visible screen lets it advance up to stackTop - 1, the
                    // last shown screen.
                    firstVisible = firstVisible < visibleTabs
                            - maxTabsToShow ? firstVisible + 1 : visibleTabs
                            - maxTabsToShow;
                } else {
                    firstVisible = firstVisible < stackTop - 1
                            ? firstVisible + 1
                            : (stackTop - 1);
                }

                // If that leaves only the last screen shown while the visible screen is a map or
                // full-width one, the edge steps back so two screens show; with 4 screens, 3
                // becomes 2.
                if (firstVisible == visibleTabs - 1 && visibleTabs > 1
                        && (visibleScreen instanceof MapScreen
                        || visibleScreen instanceof FullWidthBaseScreen)) {
                    firstVisible -= 1;
                }

                break;
            }
            // scroll one screen back
            case 2: {
                // Example with 3 columns and window 2 to 4: firstVisible drops to 1, and since 5 -
                // 1 = 4 exceeds 3, stackTop drops to 4, showing screens 1 to 3.
                firstVisible = firstVisible > 0 ? firstVisible - 1 : 0;
                stackTop = (stackTop - firstVisible > maxVisibleTabs)
                        ? stackTop - 1 : stackTop;

                break;
            }
            // show the last screens of the stack
            case 3: {
                // Example: 2 screens and 3 columns give maxTabsToShow 2, so firstVisible 0 and
                // stackTop 2.
                firstVisible = visibleTabs - maxTabsToShow;
                stackTop = visibleTabs;

                break;
            }
            // show the first screens of the stack
            case 4: {
                firstVisible = 0;
                stackTop = maxTabsToShow;

                break;
            }
            // initialize tab view
            default: {
                // Shows the newest maxVisibleTabs screens, clamped at 0 for a shorter stack: 2
                // screens and 3 columns give -1, then 0.
                stackTop = visibleTabs;
                firstVisible = stackTop - maxVisibleTabs;

                if (firstVisible < 0) {

                    firstVisible = 0;

                }

                break;
            }
        }

        LinearLayout content_field = (LinearLayout) navBarView
                .findViewById(R.id.content_field);
        // Clearing first detaches the screen views added last time; addView throws
        // IllegalStateException for a view that still has a parent.
        content_field.removeAllViews();

        for (int i = firstVisible; i < stackTop; i++) {
            View v = (screenStack.get(i)).getView();

            // A map or full-width screen takes all remaining width only as the rightmost shown
            // screen; earlier in the window it keeps the column width. Any such screen in the
            // window suppresses the empty filler.
            if ((screenStack.get(i) instanceof MapScreen)
                    || (screenStack.get(i) instanceof FullWidthBaseScreen)) {
                if (i == stackTop - 1) {
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                }
                showMap = true;
            }

            content_field.addView(v, params);
        }

        // With fewer screens than columns, e.g. one screen and 3 columns, an EmptyScreen takes the
        // rest so the screen keeps its one-column width.
        if ((stackTop - firstVisible < maxVisibleTabs) && !showMap) {
            Screen emptyScreen = new EmptyScreen();
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            content_field.addView(emptyScreen.getView(), params);
        }

        (screenStack.peek()).getView().requestFocus();
        content_field.requestLayout();
    }

    /**
     * Inflates the nav bar layout, attaches NavBarLayoutListener to show or hide the bar on each
     * layout pass, and sets the layout as the activity content; only scrollTabs calls it.
     */
    private void createNavBar() {
        navBarView = (LinearLayout) AppContextHolder.activity
                .getLayoutInflater().inflate(R.layout.nav_bar, null);
        navBar = (ViewGroup) navBarView.findViewById(R.id.navBar);

        ViewTreeObserver viewTreeObserver = navBar.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new NavBarLayoutListener(this));

        if (navBar instanceof HorizontalScrollView) {
            ((HorizontalScrollView) navBar).setFillViewport(true);
        }

        navBar.setScrollContainer(false);
        AppContextHolder.activity.setContentView(navBarView);
    }

    /**
     * Shows one screen view below the tab bar when the nav mode is not 0, inflating the layout as
     * createNavBar does but with SubNavBarLayoutListener; in nav mode 0 the view becomes the whole
     * activity content.
     */
    @SuppressWarnings("deprecation")
    void showView(View view) {
        if (AppState.getNavMode() != 0) {
            if (navBarView == null) {
                navBarView = (LinearLayout) AppContextHolder.activity
                        .getLayoutInflater().inflate(R.layout.nav_bar, null);
                navBar = (ViewGroup) navBarView.findViewById(R.id.navBar);
                ViewTreeObserver viewTreeObserver = navBar
                        .getViewTreeObserver();
                viewTreeObserver
                        .addOnGlobalLayoutListener(new SubNavBarLayoutListener(this));

                if (navBar instanceof HorizontalScrollView) {
                    ((HorizontalScrollView) navBar).setFillViewport(true);
                }

                navBar.setScrollContainer(false);

                AppContextHolder.activity.setContentView(navBarView);
            }

            if (!navBarInitialized) {
                initTabs();
            }

            LinearLayout content_field = (LinearLayout) navBarView
                    .findViewById(R.id.content_field);
            content_field.removeAllViews();

            // A view can have only one parent, so its old parent is cleared first; this removes
            // that parent's other children as well.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }

            content_field.addView(view);
            content_field.postInvalidate();
        } else {
            navBarView = view;
            AppContextHolder.activity.setContentView(navBarView);
        }
    }

    /**
     * Runs once per inflated layout: localizes button texts, attaches a click listener chosen by
     * tag, hides buttons beyond the configured limit, gives all buttons one minimum width and
     * refreshes the checked state.
     */
    private void initTabs() {
        if (!navBarInitialized) {
            navBarInitialized = true;
            ViewGroup navBarGroup;
            // Buttons sit in the bar's first child when it has one, such as the single child of a
            // HorizontalScrollView; otherwise directly in the bar.
            if (navBar.getChildCount() > 0) {
                navBarGroup = (ViewGroup) navBar.getChildAt(0);
            } else {
                navBarGroup = navBar;
            }
            int buttonCount = navBarGroup.getChildCount();

            tabButtons = new ToggleButton[buttonCount];

            for (int i = 0; i < buttonCount; i++) {
                tabButtons[i] = (ToggleButton) navBarGroup.getChildAt(i);

                // Each button's on and off texts from the layout serve as TextResources keys and
                // are replaced by the looked-up text.
                tabButtons[i].setTextOn(TextResources
                        .getText(tabButtons[i].getTextOn().toString()));
                tabButtons[i].setTextOff(TextResources
                        .getText(tabButtons[i].getTextOff().toString()));

                if (tabButtons[i].getTag().equals("connection")) {
                    tabButtons[i].setOnClickListener(
                            new ConnectionClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("location")) {
                    tabButtons[i].setOnClickListener(
                            new LocationClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("departure")) {
                    tabButtons[i].setOnClickListener(
                            new DepartureClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("favorites")) {
                    tabButtons[i].setOnClickListener(
                            new FavoritesClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("push")) {
                    // Push gets a listener only when AppState reports it enabled; otherwise the
                    // button is hidden with GONE.
                    if (AppState.isPushEnabled()) {
                        tabButtons[i].setOnClickListener(
                                new PushClickListener(this)
                        );
                    } else {
                        tabButtons[i].setVisibility(View.GONE);
                    }
                } else if (tabButtons[i].getTag().equals("news")) {
                    tabButtons[i].setOnClickListener(
                            new NewsClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("tickets")) {
                    tabButtons[i].setOnClickListener(
                            new TicketsClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("livemap")) {
                    tabButtons[i]
                            .setOnClickListener(new LiveMapClickListener(this));
                } else if (tabButtons[i].getTag().equals("home")) {
                    tabButtons[i].setOnClickListener(
                            new HomeClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("ontime")) {
                    tabButtons[i].setOnClickListener(
                            new OnTimeClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("trainsearch")) {
                    tabButtons[i].setOnClickListener(
                            new TrainSearchClickListener(this)
                    );
                } else if (tabButtons[i].getTag().equals("main")) {
                    tabButtons[i]
                            .setOnClickListener(new MainClickListener(this));
                }
            }

            Paint paint = new Paint();
            int textWidth;
            int maxTabWidth = 0;
            // Without the maxTabs.DEFAULT integer resource the limit stays Integer.MAX_VALUE, so
            // every button is measured and none is hidden or width-capped.
            int maxDynamicTabs = Integer.MAX_VALUE;
            try {
                maxDynamicTabs = AppContextHolder.activity.getResources()
                        .getInteger(R.maxTabs.DEFAULT);
            } catch (Resources.NotFoundException ignored) {
            }

            for (int i = 0; i < tabButtons.length; i++) {
                if (i >= maxDynamicTabs) {
                    continue;
                }
                paint.set(tabButtons[i].getPaint());
                textWidth = (int) paint.measureText(tabButtons[i]
                        .getTextOn().toString());
                maxTabWidth = Math.max(maxTabWidth, textWidth);
                textWidth = (int) paint.measureText(tabButtons[i]
                        .getTextOff().toString());
                maxTabWidth = Math.max(maxTabWidth, textWidth);
            }

            // With a limit the width is capped at the shorter display side over the tab count,
            // minus 2: on 1080x1920 with 5 tabs and a widest text of 250 px, min(250, 216) - 2 =
            // 214, the same in either orientation.
            if (maxDynamicTabs < Integer.MAX_VALUE) {
                DisplayMetrics metrics = AppContextHolder.activity
                        .getResources().getDisplayMetrics();

                maxTabWidth = Math.min(maxTabWidth,
                        Math.min(metrics.widthPixels, metrics.heightPixels)
                                / maxDynamicTabs
                ) - 2;
            }
            // Hidden buttons at index maxDynamicTabs and above still receive the minimum width.
            for (int i = 0; i < tabButtons.length; i++) {
                tabButtons[i].setMinimumWidth(maxTabWidth);
                if (i >= maxDynamicTabs) {
                    tabButtons[i].setVisibility(View.GONE);
                }
            }
            refreshTabState();

        }
    }

    /**
     * Posts an UpdateTabStateTask through Talnolor.post only when a current tab and the buttons
     * exist, since that task reads both without null checks.
     */
    public void refreshTabState() {
        if ((AppState.getCurrentTab() != null) && (tabButtons != null)) {
            Talnolor.post(new UpdateTabStateTask(this));
        }
    }

    public Screen getVisibleScreen() {
        return visibleScreen;
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void postPendingAction() {
        AppContextHolder.activity.runOnUiThread(new PendingActionTask(this));
    }

    public boolean isCurrentShown() {
        return visibleScreen == currentScreen;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Gives 0 when no activity is set, which scrollTabs turns into one column of width 0.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        int width = 0;
        if (AppContextHolder.activity != null) {
            AppContextHolder.activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            width = metrics.widthPixels;
        }
        return width;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view
     * .MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Treats a swipe starting near the rightmost shown screen as a scroll: leftward moves the
        // window forward, rightward back. Returns true only when it scrolled; any exception yields
        // false.
        try {
            Stack<Screen> screenStack = AppState.screenStacks
                    .get(AppState.currentStackKey);
            // Select the current Screen for tracking motion events
            Screen screen = null;
            // With no window yet (stackTop 0) there is no screen and the fling is ignored.
            if (stackTop > 0) {
                screen = screenStack.elementAt(stackTop - 1);
            }
            if ((screen == null) || (screen.getView() == null)) {
                return false;
            }
            // Calculate x position
            final int[] loc = new int[2];
            screen.getView().getLocationOnScreen(loc);
            // Normal screens accept flings starting up to their left edge plus the visible
            // screen's width; a map or full-width screen only up to its left edge, so swipes over
            // it are not taken.
            final int offsetToScreen = loc[0];
            // Maximal distance to the left edge of the current Screen where
            // fling events are handled
            final int flingEventMaxDelta = ((!(screen instanceof MapScreen)) && (!(screen instanceof FullWidthBaseScreen)))
                    ? offsetToScreen + visibleScreen.getView().getWidth()
                    : offsetToScreen;

            // Don't handle events outside this range
            if (e1.getX() > flingEventMaxDelta) {
                return false;
            }
            // Maximal vertical displacement
            int maxDeltaY = 250;
            if (Math.abs(e1.getY() - e2.getY()) > maxDeltaY) {
                return false;
            }
            // A swipe needs over 120 px horizontal travel and over 200 px/s horizontal speed; from
            // x 400 to 250 is 150 px, a left swipe if fast enough.
            float minDeltaX = 120;
            float minVelocityX = 200;
            // Now check for left/right motion.
            if (e1.getX() - e2.getX() > minDeltaX
                    && Math.abs(velocityX) > minVelocityX) {
                // Left swipe
                scrollTabs(1);
                return true;
            } else if (e2.getX() - e1.getX() > minDeltaX
                    && Math.abs(velocityX) > minVelocityX) {
                // Right swipe
                scrollTabs(2);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Counts a view as visible when its visibility is VISIBLE or its drawing rectangle intersects
     * the nav bar's; UpdateTabStateTask uses this to decide which button matches the tab.
     */
    final boolean isViewVisible(View view) {
        Rect vRect = new Rect();
        view.getDrawingRect(vRect);
        Rect container = new Rect();
        navBar.getDrawingRect(container);

        return view.getVisibility() == View.VISIBLE || vRect.intersect(container);
    }

}
