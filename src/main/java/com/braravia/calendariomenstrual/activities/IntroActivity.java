/*
 * Five slides are added in init. onDonePressed reaches four of them by position to save their
 * input, then hands control to MainActivity. An interstitial created in init is shown once it
 * finishes loading after Done.
 */
package com.braravia.calendariomenstrual.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.braravia.calendariomenstrual.AdManager;
import com.braravia.calendariomenstrual.DatabaseHelper;
import com.braravia.calendariomenstrual.fragments.intro.IntroFifthFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroFirstFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroFourthFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroSecondFragment;
import com.braravia.calendariomenstrual.fragments.intro.IntroThirdFragment;

import java.util.List;

/**
 * Onboarding slides. It owns a writable database that the slides can reach through getDB, and
 * closes it when the flow moves on to MainActivity or the activity is destroyed.
 */
public class IntroActivity extends AppIntro2 {
    private SQLiteDatabase db;

    /**
     * Closes the database, then starts MainActivity and finishes, so this activity leaves the back
     * stack.
     */
    private void loadMainActivity() {
        db.close();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also left without Done, for example with Back
        db.close();
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Opened before any slide is added, so getDB already returns this database when the slides
        // use it.
        db = new DatabaseHelper(this, null).getWritableDatabase();

        addSlide(new IntroFirstFragment());
        addSlide(new IntroSecondFragment());
        addSlide(new IntroThirdFragment());
        addSlide(new IntroFourthFragment());
        addSlide(new IntroFifthFragment());

        AdManager.createInterstitialAd(new InterstitialAd(this));
    }

    @Override
    public void onDonePressed() {
        // Indices follow the addSlide order in init, with 1 to 4 being the second to fifth slides.
        // Reordering the slides breaks these casts, and a ClassCastException is not caught here.
        List fragments = getSlides();

        // Each save sits in its own try, so a NullPointerException or IllegalStateException from
        // one slide still lets the later slides save.
        try {
            IntroSecondFragment fragment = (IntroSecondFragment) fragments.get(1);
            fragment.saveData();
        } catch (NullPointerException|IllegalStateException e) {
        }

        try {
            IntroThirdFragment fragment = (IntroThirdFragment) fragments.get(2);
            fragment.saveData();
        } catch (NullPointerException|IllegalStateException e) {
        }

        try {
            IntroFourthFragment fragment = (IntroFourthFragment) fragments.get(3);
            fragment.saveData();
        } catch (NullPointerException|IllegalStateException e) {
        }

        try {
            IntroFifthFragment fragment = (IntroFifthFragment) fragments.get(4);
            fragment.saveData();
        } catch (NullPointerException|IllegalStateException e) {
        }

        // The listener is set just before loadMainActivity runs, so the ad can appear over
        // MainActivity once loading completes.
        AdManager.getInterstitialAd().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdManager.getInterstitialAd().isLoaded()) {
                    AdManager.getInterstitialAd().show();
                }
            }
        });

        loadMainActivity();
    }
}
