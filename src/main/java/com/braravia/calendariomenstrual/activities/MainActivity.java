/*
 * Opens the app database on creation and checks Params for a cycleDuration row. Without that row
 * it starts IntroActivity and finishes before inflating any layout. Otherwise it builds the
 * toolbar with a drawer toggle, a drawer list and a ViewPager with its tab strip, all from the
 * same four titles and icons. It then adds a banner ad, sends an analytics screen view and starts
 * NotificationService. Pages reach shared state through the public methods: getDB for the open
 * connection, refreshFragments, deleteDB, startConfigWizard, and notification helpers that
 * delegate to NotificationService.
 */
package com.braravia.calendariomenstrual.activities;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braravia.calendariomenstrual.AdManager;
import com.braravia.calendariomenstrual.DatabaseHelper;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.NotificationService;
import com.braravia.calendariomenstrual.SlidingTabLayout;
import com.braravia.calendariomenstrual.adapterItems.NavItem;
import com.braravia.calendariomenstrual.adapters.NavItemAdapter;
import com.braravia.calendariomenstrual.adapters.ViewPagerAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rewsat.mydays.R;

/**
 * Main screen: four tabs (dashboard, calendar, notes, settings) that the drawer opens too. Without
 * a saved cycle it hands over to the first-run wizard.
 */
public class MainActivity extends AppCompatActivity {

    // Iconos de las pestañas y del menú lateral, en el orden de ViewPagerAdapter
    private static final Integer[] TAB_ICONS = {R.drawable.ic_tab_dashboard, R.drawable.ic_tab_calendar,
            R.drawable.ic_tab_notes, R.drawable.ic_tab_settings};

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private CharSequence[] titles;
    private ViewPager pager;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenstruacionApplication.initialize(this);

        dbHelper = new DatabaseHelper(this, null);
        // The writable connection stays open in db for the activity's life and is handed to the
        // pages through getDB.
        db = dbHelper.getWritableDatabase();

        // Sin ciclo guardado se abre el asistente inicial
        Cursor c = db.rawQuery("SELECT value FROM Params WHERE key='cycleDuration'", null);
        // moveToFirst is true only when at least one matching row exists; the stored value itself
        // is not read here. The cursor is closed before branching, so the early exit does not
        // leave it open.
        boolean configured = c.moveToFirst();
        c.close();
        if (!configured) {
            startConfigWizard();
            // Returning here skips setContentView, so pager, titles and drawerLayout stay null on
            // this instance.
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        drawerToggle.syncState();

        titles = new CharSequence[]{getString(R.string.section_dashboard), getString(R.string.section_calendar),
                getString(R.string.section_notes), getString(R.string.section_settings)};

        // One drawer row per title. TAB_ICONS is indexed with the same i, so it must hold at least
        // as many entries as titles.
        NavItem[] navItems = new NavItem[titles.length];
        for (int i = 0; i < titles.length; i++) {
            navItems[i] = new NavItem(TAB_ICONS[i], titles[i].toString());
        }
        ListView drawerList = (ListView) findViewById(R.id.drawer);
        drawerList.setAdapter(new NavItemAdapter(this, R.layout.nav_item_row, navItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A drawer row's position is also a page index, because both lists are built from
                // titles in the same order. The listener only runs on a later click, after pager
                // has been assigned below.
                pager.setCurrentItem(position);
                drawerLayout.closeDrawers();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // The third argument is the page count, four here.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles, titles.length));

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setIconResourceArray(TAB_ICONS);
        // With a single colour, the strip's modulo lookup gives white under every tab.
        tabs.setSelectedIndicatorColors(Color.WHITE);
        for (int i = 0; i < titles.length; i++) {
            // Each tab gets its section title as its content description.
            tabs.setContentDescription(i, titles[i].toString());
        }
        tabs.setViewPager(pager);

        // El tamaño del anuncio solo puede fijarse una vez, así que el banner se crea aquí
        AdView bannerAd = new AdView(this);
        ((ViewGroup) findViewById(R.id.banner)).addView(bannerAd);
        AdManager.createBannerAd(bannerAd);

        Tracker tracker = ((MenstruacionApplication) getApplication()).getTracker();
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reached only when a cycle is stored, so the wizard path never starts the service.
        startService(new Intent(this, NotificationService.class));
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    /*
        Recrea las páginas con fragmentos nuevos y muestra la indicada
     */
    public void refreshFragments(int position) {
        // A new adapter makes the pager create its pages again. setAdapter moves the pager back to
        // its first page, so the requested position is set afterwards and must be a valid page
        // index (0 to 3).
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles, titles.length));
        pager.setCurrentItem(position);
    }

    public void deleteDB() {
        // Passes the activity's open connection, so the helper works on the same database the
        // pages read.
        dbHelper.deleteData(db);
    }

    public void startConfigWizard() {
        // finish() removes this activity, so leaving the wizard does not return to an empty main
        // screen.
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    public Notification getNotification(String title, String text, boolean sound, boolean vibration) {
        // Thin wrappers that supply this activity as the Context to NotificationService; arguments
        // are passed through unchanged.
        return NotificationService.getNotification(this, title, text, sound, vibration);
    }

    public void scheduleNotification(Notification notification, long delay) {
        NotificationService.scheduleNotification(this, notification, delay);
    }

    /*
        Cancela la alarma de scheduleNotification
     */
    public void removeNotification(Notification notification) {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(NotificationService.alarmIntent(this, notification));
    }
}
