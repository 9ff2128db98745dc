/*
 * Shows a consent screen whose message, yes/no labels, exit behaviour and ad use come from an XML
 * file that XmlStructure fetches synchronously during onCreate. readXmlStructure fills the fields,
 * and they keep their defaults when the fetch fails or the file lacks exactly one element of a
 * kind. onCreate then applies the Spanish or English texts according to the device language and
 * wires both buttons. Both buttons lead to MainActivity, optionally after an Appnext interstitial,
 * except that No closes the screen when forceExit is 1. setStricMode runs before the fetch so the
 * network call is allowed on the UI thread.
 */
package com.braravia.calendariomenstrual.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.rewsat.mydays.R;

import java.util.List;
import java.util.Locale;

public class SplashScreen extends Activity {

    // variables de producto, arbol del servidor donde se ubican los xml
    private String _folderId = "maybebaby";
    /**
     * Created lazily by readXmlStructure.
     */
    XmlStructure _xmlStructure;

    // el ad se va a llamar cada vez que se creeo este activity
    // y cada vez que se cierre
    Interstitial interstitial_Ad = null;

    // tipos de variables que suceptibles de asignarse al leer el xml
    private int forceExit = -1;
    /**
     * Only 1 turns the interstitial off; the default -1, kept when the config is not read, leaves
     * it on.
     */
    private int admob = -1;
    private int appnext = -1;
    /**
     * Empty strings mean no override, so the layout's own text stays.
     */
    private String messageEn = "";
    private String messageEs = "";
    private String buttonYesEn = "";
    private String buttonNoEn = "";
    private String buttonYesEs = "";
    private String buttonNoEs = "";
    /**
     * Language code of the default locale. Only "es" selects the Spanish texts; any other language
     * selects the English ones.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Must come before readXmlStructure, which downloads on this thread.
        setStricMode();

        language = Locale.getDefault().getLanguage();

        readXmlStructure();

        // The config writes line breaks as a backslash followed by n, and this turns them into
        // real newlines, so A\nB in the file shows A and B on separate lines.
        messageEn = messageEn.replace("\\n", "\n");
        messageEs = messageEs.replace("\\n", "\n");

        //cargamos el texto
        TextView eula = (TextView) findViewById(R.id.eulaText);
        if(language.equals("es") && !messageEs.equals("")) {
            eula.setText(messageEs);
        }
        else if (!language.equals("es") && !messageEn.equals("")) {
            eula.setText(messageEn);
        }

        Button button = (Button) findViewById(R.id.yesButton);
        if(language.equals("es") && !buttonYesEs.equals("")) {
            button.setText(buttonYesEs);
        }
        else if (!language.equals("es") && !buttonYesEn.equals("")) {
            button.setText(buttonYesEn);
        }

        // al oprimir el boton SI
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // interstitial_Ad exists exactly when admob is not 1, because it is created under
                // the same test at the end of onCreate, before any tap can arrive.
                if (admob != 1){
                    if (interstitial_Ad.isAdLoaded()){
                        interstitial_Ad.showAd();
                    } else {
                        // Without a loaded ad no close will come, so the app goes on at once.
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    }
                    // es donde se invoca el interstitial ad, cuando se haya cerrado
                    // el ad, este método se invocara
                    // en la cual creara un nuevo ad para poder ser invocado nuevamente
                    interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {

                        @Override
                        public void onAdClosed() {
                            // This activity is not finished, so reloading prepares an ad for the
                            // next tap if the user comes back here.
                            interstitial_Ad.loadAd();
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                }

            }

        });

        // boton NO
        button = (Button) findViewById(R.id.noButton);
        if(language.equals("es") && !buttonNoEs.equals("")) {
            button.setText(buttonNoEs);
        }
        else if (!language.equals("es") && !buttonNoEn.equals("")) {
            button.setText(buttonNoEn);
        }

        //al oprimir el boton NO
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only forceExit 1 makes No close the screen; otherwise No does the same as Yes.
                if (forceExit == 1) {
                    finish();
                } else {
                    if (admob != 1){
                        if (interstitial_Ad.isAdLoaded()){
                            interstitial_Ad.showAd();
                        } else {
                            startActivity(new Intent(SplashScreen.this, MainActivity.class));
                        }
                        interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {

                            @Override
                            public void onAdClosed() {
                                interstitial_Ad.loadAd();
                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    }
                }
            }

        });

        // Created after the listeners are wired, which works because they only run on later taps.
        if (admob != 1){
            interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
            interstitial_Ad.loadAd();
        }
    }

    /**
     * Copies values only after a successful read. Layout values are used only when there is
     * exactly one layout element, and ad values only when there is exactly one adtype element,
     * each checked separately. Zero or several elements of a kind leave that kind's defaults.
     */
    public void readXmlStructure(){
        if(_xmlStructure == null)
            _xmlStructure = new XmlStructure();

        // The folder id selects which product's config file is fetched.
        final String ruta = "https://apps.example/wp-content/uploads/apps/"+_folderId+"/xmlstructure.xml";

        try
        {
            if(_xmlStructure.read(this, ruta))
            {
                List<XmlStructure.XmlInfo> xml_layouts = _xmlStructure.layoutTypes();
                List<XmlStructure.XmlInfo> xml_adtypes = _xmlStructure.adTypes();

                if( xml_layouts != null && xml_layouts.size() == 1){
                    XmlStructure.XmlInfo layouts = xml_layouts.get(0);
                    messageEn = layouts.messageEn;
                    messageEs = layouts.messageEs;
                    buttonYesEn = layouts.buttonYesEn;
                    buttonYesEs = layouts.buttonYesEs;
                    buttonNoEn = layouts.buttonNoEn;
                    buttonNoEs = layouts.buttonNoEs;
                    forceExit = layouts.forceExit;
                }

                if ( xml_adtypes != null && xml_adtypes.size() == 1){
                    XmlStructure.XmlInfo adtypes = xml_adtypes.get(0);
                    admob = adtypes.admob;
                    appnext = adtypes.appnext;
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure is only logged, and the defaults stay in place.
            ex.printStackTrace();
        }
    }

    /**
     * GINGERBREAD is API 9. On later versions the permit-all thread policy lifts StrictMode's
     * checks, including the one against network access on the main thread.
     */
    public void setStricMode() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
}
