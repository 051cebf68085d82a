/*
 * Shows the outcome of a finished test. The "tc" and "r" extras from TestQuestion select a result
 * JSON, which is fetched on a background task and shown as title, description and image. update()
 * and the loading flag keep only one fetch running. onPostExecute either shows the retry button or
 * fills the layout and wires three buttons. These restart the test through TestView, open
 * TestList, or share the result text with the image shown on screen. The parsed JSON is kept in a
 * field because the share handler reads it later.
 */
package com.ixmerex.test;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

public class TestResult extends BaseActivity {

    private AsyncData asyncData = null;
    private boolean loading = false;
    private Handler handler = new Handler();

    private Button retry;

    private AVLoadingIndicatorView progressBar;

    /**
     * Holds the winning answer number as a string, used as is in the r- file name; "0" comes from
     * a run with no answers.
     */
    private String result;
    private String testCode;

    /**
     * Set only after a successful parse, so the share button can rebuild its text from "ti" and
     * "de".
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        try {
            Bundle b = getIntent().getExtras();
            testCode = b.getString("tc");
            result = b.getString("r");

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

            // Starts the first fetch; the retry button repeats it after a failure.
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
        // Clears a pending delayed start and cancels a running task, so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (asyncData != null)
            asyncData.cancel(true);
    }

    /**
     * Ignored while a fetch is running. The task starts 100 ms later on handler, and loading is
     * cleared in onPostExecute.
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
         * Fetches r-<result>.json from the test's folder; result "2" gives r-2.json.
         * TestResult.this.result is written out because the local result shadows the field.
         */
        protected String doInBackground(String...args){
            String result = "0";

            try{
                if(Network.isOnline(getApplicationContext())){

                    JSONArray jsonArray = new JSONArray();

                    content = Network.get(getApplicationContext(), "http://www.quizapp.example/data/test/" + testCode + "/r-" + TestResult.this.result + ".json", jsonArray).trim();
                }

                result = "1";
            }catch(Exception e){}
            return result;
        }

        protected void onPostExecute(String result){

            try{
                // With no content, the retry button shows a network message when offline or a
                // plain retry message otherwise. loading is cleared and the method returns early.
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

                jsonObject = new JSONObject(content);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

                TextView ti = (TextView) findViewById(R.id.ti);
                ti.setText(jsonObject.getString("ti"));
                ti.setTypeface(font);

                TextView de = (TextView) findViewById(R.id.de);
                de.setText(jsonObject.getString("de"));
                de.setTypeface(font);

                Util.viewImage(getApplicationContext(), "tc", testCode, "/data/test/" + testCode + "/im-1.jpg", (ImageView) findViewById(R.id.im));

                // This local retry is the layout's restart button, and it shadows the field of the
                // same name. That is why the loading retry button below is reached as
                // TestResult.this.retry. The catch block lies outside this scope, so it uses the
                // field.
                Button retry = (Button) findViewById(R.id.retry);
                retry.setTypeface(font);
                retry.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Restarts through TestView with the same "tc". finish() takes this screen
                        // off the back stack.
                        Intent intent = new Intent(getApplicationContext(), TestView.class);
                        intent.putExtra("tc", testCode);
                        startActivity(intent);
                        finish();
                    }
                });

                Button list = (Button) findViewById(R.id.list);
                list.setTypeface(font);
                list.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TestList.class);
                        startActivity(intent);
                        finish();
                    }
                });

                Button share = (Button) findViewById(R.id.share);
                share.setTypeface(font);
                share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Sends text and image together. The text joins the test text, title,
                            // description and the store link for this package. The image comes
                            // from the im view and is first inserted into the media store to get a
                            // content URI. Any failure, such as the view not holding a bitmap
                            // drawable, ends in an error toast.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.testText) + jsonObject.getString("ti") + "\n" + jsonObject.getString("de") + "\n" + getResources().getString(R.string.shareText) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable)((ImageView) findViewById(R.id.im)).getDrawable()).getBitmap(), getResources().getString(R.string.app_name), null)));
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)));
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });

                // show view
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                TestResult.this.retry.setVisibility(View.GONE);
            }catch(Exception e){
                // A parse failure or a missing key shows the loading retry button. progressBar and
                // loading are reset after this.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
}
