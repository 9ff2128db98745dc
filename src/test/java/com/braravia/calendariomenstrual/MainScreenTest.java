/*
 * Robolectric tests that drive MainActivity on a database prepared by AppFixture.wizardDone and
 * then check what the screen shows. They click tabs and drawer rows, rebuild pages with
 * refreshFragments and check the ad banner. They also cover the chooser that Utils.share builds,
 * Utils.getBuildConfigValue, and XmlStructure reading documents from a local HTTP server. The
 * helper shown finds the single page the pager displays, drawerRow finds a drawer row by its
 * label, sender registers another app's ACTION_SEND activity in the shadow package manager, and
 * serve mounts a fixed response on the server.
 */
package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.activities.XmlStructure;
import com.braravia.calendariomenstrual.fragments.CalendarFragment;
import com.braravia.calendariomenstrual.fragments.ConfigurationFragment;
import com.braravia.calendariomenstrual.fragments.DashboardFragment;
import com.braravia.calendariomenstrual.fragments.NoteFragment;
import com.google.android.gms.ads.AdView;
import com.rewsat.mydays.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Main screen (tabs, drawer, refresh, banner), Utils.share and the remote splash settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * PAGES and TITLES are parallel arrays: index i is the pager position, the tab index and the
     * tab's expected content description, so index 2 is NoteFragment shown as "Notas".
     */
    private static final Class<?>[] PAGES = {DashboardFragment.class, CalendarFragment.class,
            NoteFragment.class, ConfigurationFragment.class};
    private static final String[] TITLES = {"Inicio", "Calendario", "Notas", "Ajustes"};

    @Test
    public void tabsAndDrawerShowTheFourSectionsUnderTheBanner() {
        AppFixture.wizardDone(28, 5, 10, 6);
        // The argument of AppFixture.main is the pager page the activity opens on; 0 is the
        // dashboard.
        MainActivity main = AppFixture.main(0);
        assertSame(DashboardFragment.class, shown(main).getClass());

        // The tab views are the children of the SlidingTabLayout's first child, one per page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        // Going from 3 down to 0 moves the selection to a different tab on every click, so every
        // step really changes page. The inner loop then checks that exactly tab i is selected.
        for (int i = 3; i >= 0; i--) {
            strip.getChildAt(i).performClick();
            AppFixture.idle();
            assertSame(TITLES[i], PAGES[i], shown(main).getClass());
            assertEquals(TITLES[i], strip.getChildAt(i).getContentDescription());
            for (int t = 0; t < 4; t++) assertEquals(t == i, strip.getChildAt(t).isSelected());
        }

        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        // n % 4 visits pages 1, 2, 3 and then 0. The tab loop left page 0 shown, so every drawer
        // click changes page, and the last one returns to "Inicio".
        for (int n = 1; n <= 4; n++) {
            int i = n % 4;
            int row = drawerRow(drawer, TITLES[i]);
            // performItemClick needs a row view, so a fresh one is taken from the adapter, with
            // the row passed as both position and id.
            drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
            AppFixture.idle();
            assertSame(TITLES[i], PAGES[i], shown(main).getClass());
            assertTrue(strip.getChildAt(i).isSelected());
        }

        // The banner holds exactly one child: the same AdView instance that AdManager.getBannerAd
        // returns.
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        assertSame(AdManager.getBannerAd(), banner.getChildAt(0));
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNotNull(AdManager.getBannerAd().getAdUnitId());
    }

    @Test
    public void tabsGivenThePagerAgainReportEachPageChangeOnce() {
        AppFixture.wizardDone(28, 5, 10, 6);
        MainActivity main = AppFixture.main(0);
        SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        final List<Integer> selected = new ArrayList<>();
        // The listener goes on the tab layout, not on the pager, so it only hears page changes
        // that the tabs forward.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // The test name says the tabs are given the pager again. If that left a second forwarding
        // listener, position 2 would be recorded twice and the single-element list would not
        // match.
        tabs.setViewPager(pager);
        // With smooth scrolling off, the page change is reported before setCurrentItem returns.
        pager.setCurrentItem(2, false);
        assertEquals(Arrays.asList(2), selected);
    }

    @Test
    public void refreshShowsThePageWithFreshFragmentsThatReadTheDatabaseAgain() {
        SQLiteDatabase db = AppFixture.wizardDone(28, 5, 10, 6);
        MainActivity main = AppFixture.main(2);
        Fragment before = shown(main);
        assertSame(NoteFragment.class, before.getClass());
        // On the wizard-only database the notes page shows its empty-list warning.
        assertEquals(View.VISIBLE, before.getView().findViewById(R.id.emptyNoteListWarning).getVisibility());

        // The note is written straight to the database after the page was built, so only a page
        // that reads the database again can list it.
        AppFixture.note(db, AppFixture.daysAgo(1), "Dolor de cabeza");
        // refreshFragments(2) replaces the fragments and keeps page 2 in view, so the old fragment
        // is no longer added.
        main.refreshFragments(2);
        AppFixture.idle();
        Fragment after = shown(main);
        assertNotSame(before, after);
        assertFalse(before.isAdded());
        assertSame(NoteFragment.class, after.getClass());
        assertEquals(View.GONE, after.getView().findViewById(R.id.emptyNoteListWarning).getVisibility());
        assertEquals(2, ((ListView) after.getView().findViewById(R.id.noteList)).getAdapter().getCount());
        // A view built again on the same fragment still lists the note once, not twice.
        View again = after.onCreateView(main.getLayoutInflater(), null, null);
        assertEquals(2, ((ListView) again.findViewById(R.id.noteList)).getAdapter().getCount());

        // A refresh with another position also moves the pager there and drops the fragment made
        // by the previous refresh.
        main.refreshFragments(3);
        AppFixture.idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertSame(ConfigurationFragment.class, shown(main).getClass());
        assertFalse(after.isAdded());
    }

    @Test
    public void shareTargetsOnlyTheSocialAppsAndIsEmptyWithoutThem() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // With no app that takes ACTION_SEND, share returns an intent that has no action.
        assertNull("no ACTION_SEND app", Utils.share(app).getAction());

        // The mail app accepts plain-text sends but is not one of the social packages share
        // accepts, so the result is still an empty intent with no extras.
        sender("com.example.mail", "com.example.mail.ComposeActivity");
        Intent none = Utils.share(app);
        assertNull("only an unrelated app", none.getAction());
        assertNull(none.getExtras());

        // Once the twitter package can send, share wraps an ACTION_SEND aimed at that package in a
        // chooser. It is the only match, so EXTRA_INITIAL_INTENTS is empty.
        sender("com.twitter.android", "com.twitter.composer.ComposerActivity");
        Intent chooser = Utils.share(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartir", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals("com.twitter.android", target.getPackage());
        assertEquals("Mis Días", target.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Llevo mi calendario menstrual con Mis Días. "
                        + "http://play.google.com/store/apps/details?id=com.rewsat.mydays",
                target.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void buildConfigValueIsTheManifestsAndNullForAMissingName() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The value read by reflection must equal the versionName the package manager reports, and
        // an unknown field name gives null instead of an exception.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                Utils.getBuildConfigValue(app, "VERSION_NAME"));
        assertNull(Utils.getBuildConfigValue(app, "NO_SUCH_FIELD"));
    }

    @Test
    public void remoteSplashSettingsAreReadOnlyFromACompleteDocumentServedWith200() throws Exception {
        String layout = "<layout messageEs=\"Hola\" messageEn=\"Hello\" buttonYesEs=\"Vale\""
                + " buttonNoEs=\"Salir\" buttonYesEn=\"Ok\" buttonNoEn=\"Quit\" forceExit=\"1\"/>";
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/ok", 200, "<xml>" + layout + "<adtype admob=\"1\" appnext=\"0\"/></xml>");
        // Answered with 404 even though the body holds a full layout: read returns false and
        // layoutTypes stays empty, so the body of a non-200 response is not parsed.
        serve(server, "/gone", 404, "<xml>" + layout + "</xml>");
        // Status 200 but no layout element: read still returns false.
        serve(server, "/partial", 200, "<xml><adtype admob=\"1\"/></xml>");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            XmlStructure ok = new XmlStructure();
            assertTrue(ok.read(app, base + "/ok"));
            List<XmlStructure.XmlInfo> layouts = ok.layoutTypes();
            assertEquals(1, layouts.size());
            XmlStructure.XmlInfo l = layouts.get(0);
            // All seven layout attributes are joined with "|" so one assertion compares them in
            // order.
            assertEquals("Hola|Hello|Vale|Salir|Ok|Quit|1", l.messageEs + "|" + l.messageEn + "|"
                    + l.buttonYesEs + "|" + l.buttonNoEs + "|" + l.buttonYesEn + "|" + l.buttonNoEn + "|" + l.forceExit);
            List<XmlStructure.XmlInfo> ads = ok.adTypes();
            assertEquals(1, ads.size());
            assertEquals(1, ads.get(0).admob);
            assertEquals(0, ads.get(0).appnext);

            XmlStructure gone = new XmlStructure();
            assertFalse(gone.read(app, base + "/gone"));
            assertTrue(gone.layoutTypes().isEmpty());

            assertFalse(new XmlStructure().read(app, base + "/partial"));
        } finally {
            // The finally block stops the server even when an assertion fails; stop(0) does not
            // wait for open exchanges.
            server.stop(0);
        }
    }

    /** The page that the pager shows: of the fragments in the pager, the primary item. */
    private static Fragment shown(MainActivity main) {
        // A fragment counts as shown when it is added, its view's direct parent is the pager, and
        // its user-visible hint is set.
        View pager = main.findViewById(R.id.pager);
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && f.getView() != null && f.getView().getParent() == pager
                    && f.getUserVisibleHint()) {
                // A second match fails the test, which catches a stale fragment left in the pager
                // after a refresh.
                assertNull("one page shown", shown);
                shown = f;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    /**
     * Builds each row view fresh and compares its textViewName text. If no row matches, it throws
     * an AssertionError that names the missing title.
     */
    private static int drawerRow(ListView drawer, String title) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) return i;
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** An activity of another app that takes plain-text ACTION_SEND. */
    private static void sender(String pkg, String activity) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName name = new ComponentName(pkg, activity);
        // addActivityIfNotPresent keeps a repeated call for the same component from adding it
        // twice.
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents only resolve to filters with CATEGORY_DEFAULT, so without it the
        // activity would never match share's query.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(name, filter);
    }

    private static void serve(HttpServer server, String path, final int status, String body) {
        // The body is encoded once. Content-Length is its UTF-8 byte count, not its character
        // count, and closing the stream ends the exchange.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }
}
