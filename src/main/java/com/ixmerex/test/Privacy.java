/*
 * Shows the privacy policy page in a WebView, using the retry and spinner pattern of the launch
 * screen. onCreate sets the layout, wires the retry button to update() and calls it once. update()
 * is guarded by the loading flag. After a 100 ms delay it loads the fixed page URL, reveals the rl
 * container and hides retry. Any exception brings retry back.
 */
package com.ixmerex.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

public class Privacy extends BaseActivity {

    private AVLoadingIndicatorView progressBar;

    private Button retry;

    /**
     * Prevents a second delayed load from being queued while one is pending. It is cleared at the
     * end of every run.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);

        try {
            progressBar = (AVLoadingIndicatorView) findViewById(R.id.pb);

            retry = (Button) findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true whatever the superclass returns, so the menu is always displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the success and exception paths hide the spinner and clear loading afterwards, so retry
     * can start a new attempt.
     */
    private void update() {
        if (!loading) {
            loading = true;

            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        WebView wv = (WebView) findViewById(R.id.wv);
                        // loadUrl returns before the page finishes loading, so page errors are not
                        // caught below. Only failures in finding the views or starting the load
                        // reach the catch block.
                        wv.loadUrl("http://www.sample-host.example/test/privacy/");
                        // The rl container becomes visible only after the load has started.
                        findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);

                    } catch (Exception e) {
                        retry.setText(R.string.retry);
                        retry.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, 100L);
        }
    }
}
