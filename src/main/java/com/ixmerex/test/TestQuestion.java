/*
 * Runs a multiple-choice test one question at a time. Each question is fetched as JSON on a
 * background task and drawn into a radio group. The chosen option is stored in a shared answers
 * array, indexed by question number. update() uses the loading flag to stop loads from
 * overlapping, and it schedules AsyncData; onPostExecute then builds the screen and wires back and
 * next, which change question and call update() again. The first successful load sizes answers and
 * sets totalResult, so later loads depend on it. On the last question getResult() tallies the
 * answers, and the winner is passed with the "tc" value to TestResult.
 */
package com.ixmerex.test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestQuestion extends BaseActivity {

    private AsyncData asyncData = null;
    private boolean loading = false;
    private Handler handler = new Handler();

    private Button retry;

    private AVLoadingIndicatorView progressBar;

    /**
     * These are static, so they belong to the class rather than the activity instance. onCreate
     * resets question to 1 and totalResult to -1 on each launch. answers is replaced only when the
     * first question of a run loads.
     */
    private static int question;
    private static String testCode;
    private static int totalResult;
    /**
     * Holds one slot per question, at index question - 1. A 0 means unanswered; any other value is
     * the 1-based id of the chosen radio button.
     */
    private static int answers[];

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);

        try {
            testCode = getIntent().getExtras().getString("tc");
            // -1 marks that no question has loaded yet. onPostExecute relies on this to read "tr"
            // and "tq" and allocate answers exactly once.
            totalResult = -1;
            question = 1;

            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app));
            AdView adView = (AdView) findViewById(R.id.ad_banner);
            adView.loadAd(new AdRequest.Builder().build());

            interstitialAd = new InterstitialAd(TestQuestion.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));
            // Closing the interstitial is how the result screen is reached when the ad was shown
            // from the last question. A fresh ad is requested so a later show has one ready.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    viewResult();
                }
            });
            requestNewInterstitial();

            progressBar = (AVLoadingIndicatorView) findViewById(R.id.pb);
            retry = (Button) findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // Starts loading question 1; the retry button repeats the same call after a failure.
            update();
        } catch(Exception e) {
            // Any exception during setup only shows an error toast, and the activity stays open.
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
        // Removes a delayed start that has not run yet, so no task is created after destruction.
        // Then it cancels a task that is already running.
        handler.removeCallbacksAndMessages(null);
        if (asyncData != null)
            asyncData.cancel(true);
    }

    /**
     * Allows only one load at a time. loading is set here and cleared only in onPostExecute, so
     * retry, back and next do nothing while a load runs. The task is created 100 ms later through
     * handler, which is the callback onDestroy clears.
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

    private void requestNewInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.ad_app))
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns the checked button's id, which onPostExecute sets to the option's 1-based position.
     * Returns -1 when nothing is checked.
     */
    private int getAnswer() {
        int answer = -1;
        RadioGroup rg = (RadioGroup) findViewById(R.id.ans);
        if(rg.getCheckedRadioButtonId() != -1){
            answer = rg.getCheckedRadioButtonId();
        }
        return answer;
    }

    /**
     * Writes answer only into slot question - 1. For question 3 of 5, only answers[2] changes. If
     * question is outside 1..answers.length, nothing is written.
     */
    private void setAnswer(int answer) {
        for (int i = 0; i < answers.length; i++) {
            if (i == (question - 1))
                answers[i] = answer;
        }
    }
    
    /**
     * Counts how often each answer number was chosen and returns the 1-based number with the
     * highest count. Ties go to the lowest number, because only a strictly greater count replaces
     * the leader. Unanswered slots (0) are skipped, and 0 is returned when nothing was answered.
     * Example: answers {2, 1, 2, 3} with totalResult 3 gives count {1, 2, 1} and result 2.
     */
    private int getResult() {
        int count[] = new int[totalResult];
        Arrays.fill(count, 0);
        for ( int i : answers )
            if ( i > 0 )
                count[i - 1]++;

        int max = 0;
        int result = 0;
        for ( int i = 0; i < count.length; i++ )
            if ( count[i] > 0 )
                if ( count[i] > max ) {
                    max = count[i];
                    result = i + 1;
                }
        
        return result;
    }

    /**
     * Called from the last question's button or from onAdClosed. It saves the last answer, opens
     * TestResult with "tc" and the winning number as a string under "r", and then finishes.
     * Without a checked option it only shows a toast.
     */
    private void viewResult() {
        int answer = getAnswer();
        if(answer == -1){
            Toast toast = Toast.makeText(getApplicationContext(), R.string.errorChoose, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {
            setAnswer(answer);
            Intent intent = new Intent(getApplicationContext(), TestResult.class);
            intent.putExtra("tc", testCode);
            intent.putExtra("r", Integer.toString(getResult()));
            startActivity(intent);
            finish();
        }
    }

    // AsyncTask
    private class AsyncData extends AsyncTask<String, String, String> {

        /**
         * Stays empty when the device is offline, and onPostExecute treats that as a failed load.
         */
        private String content = "";

        /**
         * Builds the file name from testCode and question; question 2 gives q-2.json. Exceptions
         * are swallowed. onPostExecute ignores the returned flag and judges success from content
         * alone.
         */
        protected String doInBackground(String...args){
            String result = "0";

            try{
                if(Network.isOnline(getApplicationContext())){

                    JSONArray jsonArray = new JSONArray();

                    content = Network.get(getApplicationContext(), "http://www.quizapp.example/data/test/" + testCode + "/q-" + question + ".json", jsonArray).trim();
                }

                result = "1";
            }catch(Exception e){}
            return result;
        }

        protected void onPostExecute(String result){

            try{
                // Empty content or "0" means nothing usable arrived. The retry button then shows a
                // network message when offline and a plain retry message otherwise. loading is
                // cleared so update() can run again.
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

                // Runs on the first load only. It shows the image, takes the result count from
                // "tr" and the question count from "tq", and zero-fills answers so every question
                // starts unanswered.
                if(totalResult == -1){
                    Util.viewImage(getApplicationContext(), "tc", testCode, "/data/test/" + testCode + "/im-1.jpg", (ImageView) findViewById(R.id.im));
                    totalResult = jsonObject.getInt("tr");
                    answers = new int[jsonObject.getInt("tq")];
                    Arrays.fill(answers, 0);
                }

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

                TextView cq_tq = (TextView) findViewById(R.id.cq_tq);
                String cq_tq_text = question + "/" + jsonObject.getString("tq");
                cq_tq.setText(cq_tq_text);
                cq_tq.setTypeface(font);

                TextView qu = (TextView) findViewById(R.id.qu);
                qu.setText(jsonObject.getString("qu"));
                qu.setTypeface(font);

                RadioGroup ans = (RadioGroup) findViewById(R.id.ans);
                // The group is cleared and emptied before the new options are added, so no option
                // from the previous question remains.
                ans.clearCheck();
                ans.removeAllViews();

                JSONArray ansJSONArray = jsonObject.getJSONArray("ans");
                for(int i = 0; i < ansJSONArray.length(); i++){
                    RadioButton item = new RadioButton(new ContextThemeWrapper(getApplicationContext(), R.style.radioButton));
                    // Ids start at 1 to match the values kept in answers, where 0 means
                    // unanswered; getResult depends on this.
                    item.setId(i + 1);
                    item.setText(ansJSONArray.getString(i));
                    item.setTypeface(font);
                    item.setTextColor(Color.WHITE);
                    item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    item.setButtonDrawable(android.R.color.transparent);
                    // Restores an earlier choice when a question is shown again. A stored 2 checks
                    // the option at index 1, and a stored 0 checks none.
                    if ( i == answers[question - 1] - 1 )
                        item.setChecked(true);
                    else
                        item.setChecked(false);
                    ans.addView(item);
                }

                Button back = (Button) findViewById(R.id.back);
                back.setTypeface(font);
                // Back does not save the current choice; it only lowers question and reloads.
                if(question != 1){
                    back.setVisibility(View.VISIBLE);
                    back.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!loading) {
                                question -= 1;
                                update();
                            }
                        }
                    });
                }else back.setVisibility(View.GONE);

                Button next = (Button) findViewById(R.id.next);
                next.setTypeface(font);
                // On the last question the button leads to the result, shown through the
                // interstitial's close listener when an ad is loaded and an answer is chosen,
                // otherwise directly.
                if ( question == jsonObject.getInt("tq") ) {
                    next.setText(getResources().getString(R.string.result));
                    next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!loading) {
                                // The ad is shown only when an option is checked, because
                                // onAdClosed goes straight to viewResult, which needs a choice.
                                if (interstitialAd.isLoaded() && getAnswer() != -1) {
                                    interstitialAd.show();
                                } else {
                                    viewResult();
                                }
                            }
                        }
                    });
                } else {
                    next.setText(getResources().getString(R.string.next));
                    next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Unlike back, next needs a choice and saves it before moving on. The
                            // choice is checked before loading, so the toast appears even during a
                            // load.
                            int answer = getAnswer();
                            if (answer == -1) {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.errorChoose, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else if (!loading) {
                                setAnswer(answer);
                                question += 1;
                                update();
                            }
                        }
                    });
                }

                // show view
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
            }catch(Exception e){
                // A parse failure or a missing key leaves the retry button visible. loading is
                // still cleared below.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
}
