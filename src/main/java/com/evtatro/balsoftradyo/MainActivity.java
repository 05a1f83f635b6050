/*
 * Lets the user pick a radio category from a spinner, posts that category to a remote script in a
 * background task, lists the returned station names and plays the chosen station's stream through
 * ExoPlayer. Selecting a category runs Background, whose onPostExecute fills the station list and
 * installs a click handler that sets streamUrl and checks the toggle. The toggle's listener builds
 * a new player for streamUrl when checked, and stops and releases it when unchecked, so switching
 * stations is an uncheck followed by a delayed check. A timer moves the progress bar while the
 * player buffers, and a banner ad loads on its own at startup.
 */
package com.evtatro.balsoftradyo;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are shared between the listeners below: streamUrl and gelen are written when a station
 * list arrives or a station is clicked, and exoPlayer and timer are replaced on each check of the
 * toggle.
 */
public class MainActivity extends AppCompatActivity {

    ToggleButton toggleBtn;
    ListView listemiz;
    Spinner spinner;
    /**
     * The selected string is sent unchanged as the tur parameter of the station request.
     */
    List<String> list;
    DataSource.Factory dataSourceFactory;
    TrackSelector trackSelector;
    /**
     * Stays null until the toggle is first checked with a station chosen, which is why
     * onBackPressed and onDestroy test it.
     */
    ExoPlayer exoPlayer;
    Timer timer;
    Handler handler = new Handler();
    ProgressBar progressBar;
    private String[] gelen;
    /**
     * Null until a station is clicked; while it is null, checking the toggle is undone at once.
     */
    String streamUrl;
    ArrayAdapter<String> veriAdaptoru;
    /**
     * Backs veriAdaptoru, one name per entry of gelen.
     */
    private ArrayList<String> stationNames = new ArrayList<>();
    ArrayAdapter<String> adapter;
    private AdView mAdView;
    MediaSource audioSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toggleBtn = findViewById(R.id.toggleButton);
        progressBar = findViewById(R.id.progressBar);
        listemiz = findViewById(R.id.listView1);

        list = new ArrayList<>();
        list.add("Tümü");
        list.add("70ler/80ler");
        list.add("Arabesk");
        list.add("Çeşitli");
        list.add("Dini");
        list.add("Haber");
        list.add("Halk müziği");
        list.add("Nostalji");
        list.add("Pop");
        list.add("Rock");
        list.add("Spor");

        spinner = findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);
        spinner.setAdapter(adapter);

        if (exoPlayer != null) {
            toggleBtn.setChecked(true);
        }


        // The completion callback is empty, so the ad request below does not wait for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The listener is attached after loadAd and only logs events.
        mAdView.setAdListener(new AdListener() {

            public void onAdLoaded() {
                Log.e("", "onAdLoaded: ");
            }

            public void onAdFailedToLoad(int error) {
                Log.e("", "onAdFailedToLoad: " + error);
            }

            public void onAdOpened() {
                Log.e("", "onAdOpened: ");
            }

            public void onAdLeftApplication() {

            }

            public void onAdClosed() {

            }

            public void onAdClicked() {

            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // A new task is built for each selection because an AsyncTask instance can be
                // executed only once.
                Background mybackground = new Background(MainActivity.this);
                mybackground.execute(spinner.getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("", "onCheckedChanged: " + streamUrl);
                if (isChecked && streamUrl != null) {
                    progressBar.setProgress(0);
                    trackSelector = new DefaultTrackSelector();
                    dataSourceFactory = new DefaultDataSourceFactory(MainActivity.this, Util.getUserAgent(MainActivity.this, "AudioStreamer"));
                    audioSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
                    // A fresh player is made on every check; the previous one was released by the
                    // uncheck branch.
                    exoPlayer = ExoPlayerFactory.newSimpleInstance(MainActivity.this, trackSelector);
                    exoPlayer.prepare(audioSource);

                    // The Timer runs on its own thread, so each tick posts to handler, which was
                    // created on the main thread and may touch the views.
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    // Buffering: advance the bar until playback is ready
                                    if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                                        // Two points every 500 ms fill the bar in 50 ticks, about
                                        // 25 seconds of buffering.
                                        progressBar.setProgress(progressBar.getProgress() + 2);
                                    } else {
                                        // Any state other than buffering, such as ready or ended,
                                        // fills the bar and stops further ticks.
                                        progressBar.setProgress(100);
                                        timer.cancel();
                                    }
                                    Log.e("", "onCheckedChanged: " + exoPlayer.getPlaybackState());

                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // First tick after 500 ms, then every 500 ms.
                    timer.schedule(timerTask, 500, 500);
                    // Playback starts by itself as soon as enough is buffered.
                    exoPlayer.setPlayWhenReady(true);
                } else if (streamUrl != null) {
                    Log.e("", "RESET " + streamUrl);
                    exoPlayer.stop(true);
                    exoPlayer.release();
                    timer.cancel();
                    progressBar.setProgress(0);
                } else {
                    // Setting false fires this listener again with isChecked false and streamUrl
                    // still null, which lands here once more; the second setChecked(false) changes
                    // nothing, so no loop follows.
                    toggleBtn.setChecked(false);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (exoPlayer != null) {
            // Stops and resets the player so audio ends when leaving the screen.
            exoPlayer.stop(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        super.onDestroy();
    }




    /**
     * Posts the chosen category and returns the response body, or null when the request fails.
     */
    public class Background extends AsyncTask<String, Void, String> {
        public static final String EXTRA_MESSAGE = "oncu.MESAJ";
        AlertDialog alertDialog;
        Context context;

        Background(Context ctx) {
            context = ctx;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the request and shown only if the list cannot be used.
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("BİLGİ");
        }

        @Override
        protected String doInBackground(String... params) {
            String response;

            String sifregelen = "PASSWORD_PLACEHOLDER";
            // The category label chosen in the spinner.
            String turgelen = params[0];

            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://www.radiolist.example/radyo.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                OutputStream verilerinyolu = connection.getOutputStream();
                BufferedWriter yazmatoolumuz = new BufferedWriter(new OutputStreamWriter(verilerinyolu, "UTF-8"));
                // The category is encoded as ISO-8859-9, so Turkish letters become single bytes:
                // "Çeşitli" is sent as "%C7e%FEitli".
                String verimiz = URLEncoder.encode("sifre", "UTF-8") + "=" + URLEncoder.encode(sifregelen, "UTF-8") + "&"
                        + URLEncoder.encode("tur", "UTF-8") + "=" + URLEncoder.encode(turgelen, "iso-8859-9");

                yazmatoolumuz.write(verimiz);
                yazmatoolumuz.flush();
                yazmatoolumuz.close();
                verilerinyolu.close();

                // Reading the body throws IOException on an HTTP error status, which ends in the
                // null return below.
                InputStream okumayolu = connection.getInputStream();
                BufferedReader okumatoolumuz = new BufferedReader(new InputStreamReader(okumayolu, "iso-8859-9"));
                response = "";
                String sonokunan = "";
                // readLine drops line breaks, so a multi-line body is joined with no separator.
                while ((sonokunan = okumatoolumuz.readLine()) != null) {
                    response += sonokunan;
                }
                okumatoolumuz.close();
                okumayolu.close();
                return response;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached after any caught exception; onPostExecute treats null as a failed list.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("", "onPostExecute: " + result);

            // Empties the rows of the previous category before the new ones are added.
            if (veriAdaptoru != null) {
                veriAdaptoru.clear();
            }
            // The server may reply "ABORT" instead of a list; it is handled like a failed request.
            if (result != null && !"ABORT".equals(result)) {
                // Entries are separated by "©", each one is "name@@streamUrl"
                gelen = result.split("©");
                // For "A@@u1©B@@u2", gelen holds two entries and the names A and B are added in
                // that order.
                for (int i = 0; i <= gelen.length - 1; i++) {
                    String[] gelenalt = gelen[i].split("@@");
                    // An entry without "@@" still shows its whole text as a name; clicking it is
                    // ignored below.
                    stationNames.add(gelenalt[0]);
                }
                veriAdaptoru = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, stationNames);
                listemiz.setAdapter(veriAdaptoru);

                // Replaced on each response so that positions always index the current gelen.
                listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String[] gelenalt = gelen[position].split("@@");
                        // Entries without a stream address are skipped, leaving the current
                        // station playing.
                        if (gelenalt.length < 2) {
                            return;
                        }
                        TextView textView = findViewById(R.id.kanal);
                        textView.setText(gelenalt[0]);
                        streamUrl = gelenalt[1];
                        // If a station is playing, unchecking releases that player and the check
                        // 100 ms later builds a new one for the new streamUrl.
                        if (toggleBtn.isChecked()) {
                            toggleBtn.setChecked(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toggleBtn.setChecked(true);
                                }
                            }, 100);
                        } else {
                            toggleBtn.setChecked(true);
                        }
                    }
                });
            } else {
                // Shown for a null result or "ABORT"; the list stays empty.
                alertDialog.setMessage("RADYO LİSTESİ ALINAMADI");
                alertDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Nothing calls publishProgress, so this never runs with data.
            super.onProgressUpdate(values);
        }
    }




}
