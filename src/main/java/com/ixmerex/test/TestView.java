/*
 * Shows a test's intro screen before it starts. The "tc" extra names the test, whose t.json is
 * fetched on a background task and shown as question count, title, description and image. As on
 * the other screens, update() and the loading flag keep only one fetch running, and a retry button
 * appears when the fetch or the parse fails. The start button opens TestQuestion with the same
 * "tc" and finishes this activity, so back does not return here.
 */
package com.ixmerex.test;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestView extends BaseActivity {

    private AsyncData asyncData = null;
    private boolean loading = false;
    private Handler handler = new Handler();

    private Button retry;

    private AVLoadingIndicatorView progressBar;

    private String testCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view);

        try {
            // Any exception in setup, including this lookup, only shows an error toast.
            testCode = getIntent().getExtras().getString("tc");

            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app));
            AdView adView = (AdView) findViewById(R.id.ad_banner);
            adView.loadAd(new AdRequest.Builder().build());

            progressBar = (AVLoadingIndicatorView) findViewById(R.id.pb);

            retry = (Button) findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // Starts the first fetch; the retry button calls the same method after a failure.
            update();
        } catch(Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending delayed start and cancels a running task, so neither touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if (asyncData != null)
            asyncData.cancel(true);
    }

    /**
     * Runs only when no fetch is in progress. It shows the progress indicator, hides retry and
     * starts the task 100 ms later on handler.
     */
    private void update() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                public void run() {
                    asyncData = new AsyncData();
                    asyncData.execute();
                }
            }, 100);
        }
    }

    // AsyncTask
    private class AsyncData extends AsyncTask<String, String, String> {

        private String content = "";

        /**
         * Content stays empty when the device is offline, and any exception is swallowed.
         * onPostExecute decides success from content and ignores the returned flag.
         */
        protected String doInBackground(String...args){
            String result = "0";

            try{
                if(Network.isOnline(getApplicationContext())){

                    JSONArray jsonArray = new JSONArray();

                    content = Network.get(getApplicationContext(), "http://www.quizapp.example/data/test/" + testCode + "/t.json", jsonArray).trim();
                }

                result = "1";
            }catch(Exception e){}
            return result;
        }

        protected void onPostExecute(String result){

            try{
                // Empty content or "0" counts as a failed load. The retry text depends on whether
                // the device is online now, and loading is cleared before the early return.
                if(Util.isNull(content) || content.equals("0")){
                    if(!Network.isOnline(getApplicationContext())){
                        retry.setText(R.string.errorNetwork);
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        return;
                    }else{
                        retry.setText(R.string.retry);
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        return;
                    }
                }

                JSONObject jsonObject = new JSONObject(content);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

                TextView tq = (TextView) findViewById(R.id.tq);
                // "tq" is read as a string here only for display, followed by the questions label.
                String tq_questions = jsonObject.getString("tq") + " " + getResources().getString(R.string.questions);
                tq.setText(tq_questions);
                tq.setTypeface(font);

                TextView ti = (TextView) findViewById(R.id.ti);
                ti.setText(jsonObject.getString("ti"));
                ti.setTypeface(font);

                TextView de = (TextView) findViewById(R.id.de);
                de.setText(jsonObject.getString("de"));
                de.setTypeface(font);

                // start
                Util.viewImage(getApplicationContext(), "tc", testCode, "/data/test/" + testCode + "/im-1.jpg", (ImageView) findViewById(R.id.im));
                Button start = (Button) findViewById(R.id.start);
                start.setTypeface(font);
                // Passes the same "tc" on. TestQuestion resets its own question state when it
                // starts.
                start.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TestQuestion.class);
                        intent.putExtra("tc", testCode);
                        startActivity(intent);
                        finish();
                    }
                });

                // show view
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
            }catch(Exception e){
                // A parse failure or a missing key leaves the retry button visible; the progress
                // indicator and loading are reset after this.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
}
