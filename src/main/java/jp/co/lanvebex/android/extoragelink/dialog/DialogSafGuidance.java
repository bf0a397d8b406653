/*
 * Shows a guidance page in a WebView inside a title-less dialog styled with the theme's
 * alertDialogTheme. Links tapped in the page open through an ACTION_VIEW intent. The OK button
 * runs whatever listener setCallback stored. The attribution view opens the help page at its
 * permission section and then dismisses the dialog.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class DialogSafGuidance extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set through setCallback before onViewCreated runs; it is read only there, so a later
     * call does not reach the button.
     */
    private View.OnClickListener okBtnListener;

    public static DialogFragment newInstance(){
        return new DialogSafGuidance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, UtilStyle.getResourceId(getActivity(), null, jp.co.velbemex.android.extoragelink.R.attr.alertDialogTheme, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(jp.co.velbemex.android.extoragelink.R.layout.dialog_saf_guidance, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        WebView webView = (WebView) view.findViewById(jp.co.velbemex.android.extoragelink.R.id.webview);
        // Both overloads are overridden so links are diverted on older and newer platform
        // versions; returning true stops the WebView from loading the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showBrowser(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                showBrowser(request.getUrl().toString());
                return true;
            }

            // Links are opened in an external browser instead of the embedded view
            private void showBrowser(String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.loadUrl(getResources().getString(jp.co.velbemex.android.extoragelink.R.string.filename_permission));

        Button positive = (Button)view.findViewById(jp.co.velbemex.android.extoragelink.R.id.btn_ok);
        // A null listener leaves the OK button doing nothing, and this class never dismisses the
        // dialog when OK is pressed.
        positive.setOnClickListener(okBtnListener);
        view.findViewById(jp.co.velbemex.android.extoragelink.R.id.attribution).setOnClickListener(this);
    }


    @Override
    public void onClick(final View view) {

        // Only the attribution view is routed here; the OK button has its own listener.
        if(view.getId() == jp.co.velbemex.android.extoragelink.R.id.attribution) {
            UtilView.open(view, true, new Runnable() {
                @Override
                public void run() {
                    // The help address gets #permission appended, and the dialog closes after the
                    // browser intent has been started.
                    Uri uri = Uri.parse(getContext().getResources().getString(jp.co.velbemex.android.extoragelink.R.string.help_url) + "#permission");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    dismiss();
                }
            });
        }
    }

    public void setCallback(View.OnClickListener okBtnListener) {
        this.okBtnListener = okBtnListener;
    }
}
