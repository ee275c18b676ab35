/*
 * A full-screen dialog with no title that shows a legal page in a WebView. The constructor builds
 * the dialog and its layout once. Each call to show wires the close button and the progress bar,
 * picks a remote or a bundled copy of the page, and displays it.
 */
package com.lanmebex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.Util;

public class DialogSignupLegal {

    private Dialog mDialog;
    private ProgressBar mProgressBar;
    public DialogSignupLegal(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_signup_legal);
    }

    public void show(String page) {
        ImageView closeButton = (ImageView) mDialog.findViewById(R.id.dialog_close);
        Util.setColorFilterOnCloseIconSimple(mDialog.getContext(), closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        final ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        
        WebView webView = (WebView) mDialog.findViewById(R.id.webview_legal);
        webView.getSettings().setJavaScriptEnabled(true);
        // The spinner is hidden once progress reaches 100 and shown for any lower value.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                    progressBar.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
                }            
        });
        if(Util.hasNetworkConnection(mDialog.getContext())) {
            webView.loadUrl("http://api.example/" + page);
        } else {
            webView.loadUrl("file:///android_asset/" + page + ".html");
        }   
        // Set before show, so the animation applies when the dialog appears.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        mDialog.show();
    }
    
}
