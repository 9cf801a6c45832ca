package com.dravenex.arlib.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Gestisce i banner resi disponibili dalle diverse reti pubblicitarie */
public class arAd3 extends Thread
{
  private boolean show_banner_at_start; 
  private String company;
  private String banner_id;
  private String interstitial_id;
  private int banner_layout_id;
  private AdView ad_view;
  private InterstitialAd interstitial = null;
  private Context context;
  private arAdHandler handler;
  private boolean use_external_id;
  private boolean send_package;
  private String xml_url;
  private AdRequest ad_request = null;

  /** Crea un nuovo gestore di elementi pubblicitari per mostrare i banner attraverso i diversi circuiti disponibili */ 
  public arAd3(Context context, String banner_id, String interstitial_id, int banner_layout_id, String company, String xml_url, boolean use_external_id, boolean send_package)
  {
    this.context = context;
    this.banner_id = banner_id;
    this.interstitial_id = interstitial_id;
    this.show_banner_at_start = true;
    this.banner_layout_id = banner_layout_id;
    this.use_external_id = use_external_id;
    this.send_package = send_package;
    this.company = company;
    this.handler = new arAdHandler();
    this.xml_url = xml_url;
    System.out.println("arAd3: Init");
  }

  /** Crea un nuovo gestore di elementi pubblicitari per mostrare i banner attraverso i diversi circuiti disponibili */ 
  public arAd3(Context context, String banner_id, String interstitial_id, int banner_layout_id, String company, String xml_url)
  {
    this(context, banner_id, interstitial_id, banner_layout_id, company, xml_url, true, true);
  }

  /**
    Crea un nuovo gestore di elementi pubblicitari per mostrare i banner attraverso i diversi circuiti disponibili.
    Questo costruttore usa il circuito AdMob e cerca gli identificatori a partire dall'indirizzo del file XML esterno.
  */ 
  public arAd3(Context context, String banner_id, String interstitial_id, int banner_layout_id, String xml_url)
  {
    this(context, banner_id, interstitial_id, banner_layout_id, "admob", xml_url, true, true);
  }

  public void run()
  {
    try{sleep(200);}catch(InterruptedException e){}

    if (use_external_id)
    {
      // Cerca gli identificatori dei banner pubblicitari nel file XML esterno
      Document xml_doc;
      if (send_package)
        xml_doc = getXMLFromURL(xml_url+"?app="+context.getPackageName());
      else
        xml_doc = getXMLFromURL(xml_url);
      if (xml_doc != null)
      {
        // Estrae il nome del circuito e gli identificatori; i valori vuoti lasciano quelli locali
        String cname = xml_doc.getDocumentElement().getNodeName();
        Element el = xml_doc.getDocumentElement();
        String bn_id = el.getAttribute("banner_id");
        String it_id = el.getAttribute("interstitial_id");

        if (!cname.equals("")) company = cname;
        if (!bn_id.equals("")) banner_id = bn_id;
        if (!it_id.equals("")) interstitial_id = it_id;
        System.out.println("arAd3: REMOTE "+company);
      }
      else
        System.out.println("arAd3: LOCAL "+company);
    }
    notifyMessage(company, "ok");
  }

  private void notifyMessage(String company, String status)
  {
    Message msg = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putString(company, status);
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  public void showInterstitial()
  {
      if (company.equals("admob") && !interstitial_id.equals("0") )
      {
        System.out.println("arAd3: Show interstital "+company+" "+interstitial);
        if (interstitial != null)
        {
          interstitial.show((Activity)context);
        }
        else
        if (ad_request != null)
        {
          InterstitialAd.load(context, interstitial_id, ad_request, new InterstitialAdLoadCallback() 
          {
              @Override
              public void onAdLoaded(InterstitialAd ad) 
              {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                System.out.println("arAd3: onAdLoaded "+interstitial_id);
                interstitial = ad;
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() 
                {
                  @Override
                  public void onAdDismissedFullScreenContent() 
                  {
                    System.out.println("arAd3: onAdDismissedFullScreenContent");
                    interstitial = null;
                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) 
                  {
                    // Called when ad fails to show.
                    System.out.println("arAd3: onAdFailedToShowFullScreenContent "+adError.getMessage());
                  }

                  @Override
                  public void onAdShowedFullScreenContent() 
                  {
                    // Called when ad is shown.
                    System.out.println("arAd3: onAdShowedFullScreenContent");
                  }
                });
              }
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) 
              {
                System.out.println("arAd3: onAdFailedToLoad (interstitial) "+loadAdError.getMessage());
                interstitial = null;
              }
            });       
        }
      }
  }

  /** Permette di decidere se mostrare il banner sin dall'inizio */
  public void setShowBannerAtStart(boolean state)
  {
      this.show_banner_at_start = state;
  }

  /** Mostra un banner pubblicitario */
  public void showBanner()
  {
    //Mostra banner
    ad_view.setVisibility(View.VISIBLE);
    System.out.println("Arad3: showBanner");
  }

  /** Nasconde un banner pubblicitario */
  public void hideBanner()
  {
      ad_view.setVisibility(View.GONE);
      System.out.println("Arad3: hideBanner");
  }

  public Document getXMLFromURL(String url_string)
  {
    Document doc;
    try
    {
      // load a WWW doc
      URL url = new URL(url_string);
      System.out.println("arAd3: xml_url: "+url_string);
      // get the builder
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      // external entities are never resolved
      db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      // load the url
      try (InputStream stream = url.openStream())
      {
        InputSource is = new InputSource(stream);
        // parse the url
        doc = db.parse(is);
      }
      doc.getDocumentElement().normalize();
    }
    catch (Exception e)
    {
      System.out.println("arAd3: remote xml document not created "+e.toString());
      doc = null;
    }
    return doc;
  }

  //I messaggi servono per dare un ordine alla coda di richieste grafiche inviate
  public class arAdHandler extends Handler
  {
    public void handleMessage(Message msg) 
    {
      Bundle bundle = msg.getData();

      System.out.println("arAd3: Company: "+company+" banner_id:       "+banner_id     +" (banner_layout_id: "+banner_layout_id+")");
      System.out.println("arAd3: Company: "+company+" interstitial_id: "+interstitial_id+"");

      //Google admob
      if (bundle.containsKey("admob") == true && bundle.getString("admob") == "ok")
      {
        ad_request = new AdRequest.Builder().build();
        System.out.println("arAd3: Create AdRequest to use banner/interstitial");
          
       if (banner_layout_id != 0 && !banner_id.equals("0"))
       {
          //Prepara il banner e lo piazza
          System.out.println("arAd3: Create banner with id: "+banner_id+" (banner_layout_id: "+banner_layout_id+")");
          ad_view = new AdView(context); 
          ad_view.setAdSize(AdSize.BANNER);
          ad_view.setAdUnitId(banner_id);

          if (!show_banner_at_start)
            hideBanner();
          LinearLayout layout = ((Activity)context).findViewById(banner_layout_id);
          layout.addView(ad_view);

          // Initialize the Google Mobile Ads SDK.
          MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
              System.out.println("arAd3: onInitializationComplete status: "+ initializationStatus.toString());
            }
          });

          ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
              // Code to be executed when the user clicks on an ad.
              System.out.println("arAd3: onAdClicked");
            }

            @Override
            public void onAdClosed() {
              // Code to be executed when the user is about to return
              // to the app after tapping on an ad.
              System.out.println("arAd3: onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              // Code to be executed when an ad request fails.
              System.out.println("arAd3: onAdFailedToLoad (banner) "+adError.getMessage());
            }

            @Override
            public void onAdImpression() {
              // Code to be executed when an impression is recorded
              // for an ad.
              System.out.println("arAd3: onAdImpression");
            }

            @Override
            public void onAdLoaded() {
              // Code to be executed when an ad finishes loading.
              System.out.println("arAd3: onAdLoaded");
            }

            @Override
            public void onAdOpened() {
              // Code to be executed when an ad opens an overlay that
              // covers the screen.
              System.out.println("arAd3: onAdOpened");
            }
          });
          ad_view.loadAd(ad_request);
        }
      }
    }
  }
}
