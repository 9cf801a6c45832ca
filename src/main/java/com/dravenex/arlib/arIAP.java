package com.dravenex.arlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.List;

public class arIAP implements PurchasesUpdatedListener
{
  Activity activity;
  BillingClient billing;
  List<QueryProductDetailsParams.Product> products;
  private SharedPreferences sharedPref;
  String key;

  public arIAP(Activity activity, String key)
  {
    this.activity = activity;
    this.key = key;
    //Registra il listener per gli acquisti
    billing = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    //Crea la lista dei prodotti con i codici da interrogare su Play Store
    products = new ArrayList<QueryProductDetailsParams.Product>();
    //Recupera il sistema di storage dati
    sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
  }  

  /** Permette di acquistare un prodotto in gioco */
  public void buy(String buy_product)
  {
    //Avvia la connessione a Play Store e poi interroga i prodotti in gioco per verificare se ce n'è uno da iniziare a pagare
    billing.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          //Crea la struttura con l'elenco dei prodotti in gioco
          QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
          //Interroga i prodotti in gioco e ne recupera la struttura completa
          billing.queryProductDetailsAsync(queryProductDetailsParams,
            new ProductDetailsResponseListener() {
              @Override
              public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult)
              {
                //Estrae l'elenco del prodotti in gioco con i rispettivi dati
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) 
                {
                  //Trova il codice di prodotto richiesto dentro l'elenco dei prodotti in gioco
                  int index = getProductIndex(buy_product, productDetailsList);
                  System.out.println("IAP: ProductDetails Len: "+productDetailsList.size()+" Buy product: "+buy_product+" Index: "+index);
                  if (index >= 0)
                  {
                    //Prepara la struttura per avviare l'acquisto
                    List<BillingFlowParams.ProductDetailsParams> productDetails_paramsList = List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                  .setProductDetails(productDetailsList.get(index))  
                                                                  .build() );
                    //Struttura finale
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetails_paramsList)
                                                            .build();
                    //Avvia l'acquisto
                    billing.launchBillingFlow(activity, billingFlowParams);
                  }
                  else 
                    PurchaseError();
                }
                else 
                  PurchaseError();
              }
            }
          );
        } 
        else 
          PurchaseError();
      }
      @Override
      public void onBillingServiceDisconnected()
      {
        PurchaseError();
      }
    });
  }

  /** Evento chiamato alla fine della procedura di acquisto. Può contenere uno o più prodotti */
  @Override
 	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
  {
    System.out.println("IAP: onPurchasesUpdated code: "+billingResult.getResponseCode()+" purchases: "+purchases);
 		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
			PurchaseComplete();
    else
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
    {
 			for (Purchase purchase : purchases)
  	  handlePurchase(purchase);
 		}
    else
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
    {
      PurchaseCanceled(); 
    }
    else
 			PurchaseError();
 	}

  /** Conferma l'acquisto */
  void handlePurchase(Purchase purchase)
  {
 		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) 
    {
 			//Solo gli acquisti conclusi vengono segnalati e confermati; quelli in sospeso non vanno confermati.
 			PurchaseComplete();
 			//Conferma l'acquisto se non ancora confermato
 			if (!purchase.isAcknowledged())
      {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billing.acknowledgePurchase(acknowledgePurchaseParams,
            new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
                  {
                    //La conferma dell'acquisto si è conclusa con successo
                    System.out.println("Purchase Ack OK!");
                  } 
                  else 
                  {
                    //Errore nella conferma acquisto
                    System.out.println("Purchase Ack FAIL!");
                  }
                }
            });
  		}
    }
  }

  /** Trova il prodotto richiesto tra i prodotti dispopnibili in Play Store.Tali prodotti sono registrati con il metodo addProduct() */
  int getProductIndex(String product_id, List<ProductDetails> productDetailsList)
  {
    int index = -1;
    for (int c=0; c<productDetailsList.size(); c++)
    {
      if (productDetailsList.get(c).getProductId().equals(product_id)) return c;
    }
    return index;
  }

  /** Registra un prodotto come acquistabile. Tipo prodotto = "inapp" */
  public void addProduct(String product_id)
  {
    addProduct(product_id,"inapp");
  }

  /** Registra un prodotto come acquistabile. Tipo prodotto = "inapp" o "subs" */
  public void addProduct(String product_id, String product_type)
  {
    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId(product_id)
                                                        .setProductType(product_type)
                                                        .build();
    products.add(product);  
  }

  /** Restituisce l'attività collegata a questo oggetto */
  public Activity getActivity()
  {
    return this.activity;  
  }

  /** Carica da storage la condizione dell'acquisto */
  public static int loadProductStatus(Activity activity, String key)
  {
    SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
    int status = sharedPref.getInt("iap_"+key, 0);
    return status;
  }

  /** Salva sullo storage la condizione dell'acquisto del prodotto */
  public void saveProductStatus(String product_id, int status)
  {
    //Salva il dato sul gestore storage 
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putInt("iap_"+product_id, status);
    editor.commit();
  }

  /** Funzione da riscrivere a scelta dall'utente attraverso override */
  public void PurchaseComplete()
  {
  }

  /** Funzione da riscrivere a scelta dall'utente attraverso override */
  public void PurchaseCanceled()
  {
  }

  /** Funzione da riscrivere a scelta dall'utente attraverso override */
  public void PurchaseError()
  {
  }
}
