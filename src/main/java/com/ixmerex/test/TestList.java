/*
 * Loads the test list once the screen is created: update shows the progress view and, 100 ms
 * later, runs AsyncData, which fetches list.json in the background when online. onPostExecute then
 * either builds one row per test or shows the retry button, whose tap calls update again. The
 * loading flag is set in update and cleared on every path of onPostExecute, so only one load runs
 * at a time. onDestroy drops a load still waiting on the handler and cancels a running task.
 */
package com.ixmerex.test;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of the tests: loads list.json and shows a row with the image and title of each test; a tap
 * on a row opens the test's intro screen.
 */
public class TestList extends BaseActivity {

    /**
     * Kept so onDestroy can cancel the running task.
     */
    private AsyncData asyncData = null;
    private boolean loading = false;
    /**
     * Created with the activity on the main thread, so its delayed runnable runs there, where
     * AsyncTask.execute must be called.
     */
    private Handler handler = new Handler();

    private Button retry;

    private AVLoadingIndicatorView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        try {
            progressBar = (AVLoadingIndicatorView) findViewById(R.id.pb);

            retry = (Button) findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch(Exception e) {
            // Any exception while finding the views or starting the load ends only in this centred
            // error toast.
            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending 100 ms runnable, so no task is started for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (asyncData != null)
            asyncData.cancel(true);
    }

    private void update() {
        // Taps on retry during a pending or running load do nothing.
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

        /**
         * Stays "" when the device is offline, which onPostExecute treats like a failed fetch.
         */
        private String content = "";

        protected String doInBackground(String...args){
            String result = "0";

            try{
                if(Network.isOnline(getApplicationContext())){

                    JSONArray jsonArray = new JSONArray();

                    // trim drops the newline that Network.get puts after the last line; on failure
                    // the content is "0".
                    content = Network.get(getApplicationContext(), "http://www.quizapp.example/data/test/list.json", jsonArray).trim();
                }

                result = "1";
            }catch(Exception e){}
            return result;
        }

        protected void onPostExecute(String result){

            try{
                // Util.isNull counts blank strings as null but not "0", so the offline case and a
                // failed fetch are both tested here; connectivity is checked again to pick the
                // button text.
                if(Util.isNull(content) || content.equals("0")){
                    if(!Network.isOnline(getApplicationContext())){
                        retry.setText(R.string.errorNetwork);
                    }else{
                        retry.setText(R.string.retry);
                    }
                    retry.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Cleared before the early return as well, or every later retry tap would be
                    // ignored.
                    loading = false;
                    return;
                }

                // The content must be a JSON array of objects with "tc" and "ti" strings; any
                // parse error goes to the catch below and shows retry.
                JSONArray tests = new JSONArray(content);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

                LinearLayout list = (LinearLayout) findViewById(R.id.tests);
                // Clears the rows of an earlier load, so a second load does not append duplicates.
                list.removeAllViews();
                for(int i = 0; i < tests.length(); i++){
                    JSONObject test = tests.getJSONObject(i);
                    final String code = test.getString("tc");

                    View row = getLayoutInflater().inflate(R.layout.list_item, list, false);
                    TextView ti = (TextView) row.findViewById(R.id.ti);
                    ti.setText(test.getString("ti"));
                    ti.setTypeface(font);
                    // Shows the test's image from the given path; UtilTest checks that such a call
                    // also saves it as tc-<code>.jpg.
                    Util.viewImage(getApplicationContext(), "tc", code, "/data/test/" + code + "/im-1.jpg", (ImageView) row.findViewById(R.id.im));
                    row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), TestView.class);
                            intent.putExtra("tc", code);
                            startActivity(intent);
                        }
                    });
                    list.addView(row);
                }

                // show view
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
            }catch(Exception e){
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
}
