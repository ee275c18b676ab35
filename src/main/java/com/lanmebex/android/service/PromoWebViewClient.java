package com.lanmebex.android.service;

import android.webkit.WebViewClient;

import com.lanmebex.android.model.Promo;

/**
 * The web view client of a web promo row. Being set at all keeps the links that the promo's page
 * follows inside the row, instead of handing them to a browser.
 */
public class PromoWebViewClient extends WebViewClient {

    public PromoWebViewClient(Promo promo) {
    }
}
