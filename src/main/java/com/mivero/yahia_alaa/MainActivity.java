/*
 * Plays a fixed list of bundled raw audio tracks through a list view, play/pause, previous and
 * next buttons and a seek bar, and shows banner and interstitial ads. Titles and artist names come
 * from string arrays, and track resource ids are derived from track01 by offset and kept as
 * decimal strings that are parsed back whenever a player is created. currentIndex selects the
 * track: each switch stops and releases the player, nulls the field and calls play(), which builds
 * a new player, refreshes the list highlight and starts a mythread that pushes the playback
 * position into the seek bar. Most user actions first call cond(), which counts toward showing an
 * interstitial.
 */
package com.mivero.yahia_alaa;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    /**
     * play toggles pause and resume, prec and suiv step through tracks, and menu opens the share,
     * rate, more and privacy popup.
     */
    Button play , prec ,suiv , menu;
    SeekBar seekBar;
    TextView texttitre , textdebut, texttotal;
    ListView listView;
    /**
     * Last seek bar value seen, applied to the player with seekTo only when the user lifts their
     * finger.
     */
    int seekProgress;
    MediaPlayer mediaPlayer;
    mythread progressThread;
    rowadapter rowAdapter;
    /**
     * title and noms are parallel arrays indexed by track position; songs holds raw resource ids
     * as decimal strings.
     */
    public String[] title, noms , songs;
    /**
     * Taken from the title array's length; the adapter indexes noms the same way, so noms needs at
     * least this many entries.
     */
    int songCount;
    ImageView iconplay;
    private AdView mAdView;
    /**
     * Joined with hyphens in displayInterstitial to form the interstitial ad unit id.
     */
    String
            adPrefix = "ca",
            adApp = "app",
            adUnitSuffix = "XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adType = "pub";

    private InterstitialAd interstitial;
    /**
     * Counts calls to cond() and is reset to 0 each time its show branch runs.
     */
    int Ad = 0 ;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts loading the first interstitial early so it may be ready by the time cond() first
        // reaches its show branch.
        displayInterstitial();

        mAdView =(AdView) findViewById(R.id.adView);
        AdRequest adRequest =new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        seekBar=(SeekBar) findViewById(R.id.seekBar);
        texttitre= (TextView)findViewById(R.id.titlem);
        textdebut =(TextView) findViewById(R.id.debut);
        texttotal =(TextView) findViewById(R.id.fin);
        listView=(ListView) findViewById(R.id.listView);
        play =(Button) findViewById(R.id.play);
        prec =(Button) findViewById(R.id.prec);
        suiv=(Button) findViewById(R.id.suiv);
        title = getResources().getStringArray(R.array.track);
        noms= getResources().getStringArray(R.array.noms);
        songCount = title.length;
        // Sized from title, so songs, title and the adapter's row count stay in step.
        songs = new String[songCount];
        songs[0] =String.valueOf(R.raw.track01);
        // Remaining tracks follow track01 among the raw resources, which take their ids in name order
        for (int i = 1; i < songCount; i++)
        {
            songs[i] =String.valueOf(R.raw.track01 + i);
        }
        // The first track starts as soon as the screen is created; the progress thread started
        // next reads this player's duration as the seek bar maximum.
        mediaPlayer =MediaPlayer.create(this,Integer.parseInt(songs[0]));
        texttitre.setText(title[0]);
        mediaPlayer.start();
        progressThread =new mythread();
        progressThread.start();
        rowAdapter =new rowadapter();
        listView.setAdapter(rowAdapter);
        iconplay=(ImageView) findViewById(R.id.iconplay);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cond();
                // The tapped row becomes current, and the old player is released and nulled so
                // that play() creates a fresh one for that position.
                currentIndex=position;
                mediaPlayer.stop();
                seekBar.setProgress(0);
                mediaPlayer.release();
                mediaPlayer=null;
                play();

            }
        });
        menu = (Button) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu pm = new PopupMenu(MainActivity.this,menu);
                pm.getMenuInflater().inflate(R.menu.popup_menu,pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // cond() runs before the switch, so every menu choice counts toward the
                        // next interstitial, even an unknown id.
                        cond();
                        switch (item.getItemId())
                        {
                            case R.id.share :
                            try {

                                // Builds a plain-text share intent carrying the app's store link
                                // and returns true; an exception instead lets control fall through
                                // into the rate case.
                                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                String sAux = "\nLet me recommend you this application\n\n";
                                sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                                i.putExtra(Intent.EXTRA_TEXT, sAux);
                                startActivity(Intent.createChooser(i, "choose one"));

                                return true;
                            }catch (Exception e){
                                // if sharing fails, open the store page instead
                            }

                            case R.id.rate :
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(intent);
                                return true;
                            case R.id.more:
                                Intent intent2 = new Intent();
                                intent2.setAction(Intent.ACTION_VIEW);
                                intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent2.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                                startActivity(intent2);
                                return true;

                            case R.id.privacy:
                                // Opens Main2Activity inside the app rather than an external page.
                                Intent intent3 = new Intent(MainActivity.this,Main2Activity.class);
                                startActivity(intent3);
                                return true;

                        }
                        // Ids not handled above are reported as not consumed.
                        return false;
                    }
                });
                pm.show();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cond();
                // Background a is shown while paused and f while playing; play() also sets f
                // whenever a track starts.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    play.setBackgroundResource(R.drawable.a);
                }
                else {
                    mediaPlayer.start();
                    play.setBackgroundResource(R.drawable.f);
                }
            }
        });
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cond();
                // From the first track, wrap to the last one inline, because charge() only ever
                // moves forward from currentIndex.
                if(currentIndex==0){
                    currentIndex=songCount-1;
                    mediaPlayer.stop();
                    seekBar.setProgress(0);
                    mediaPlayer.release();
                    mediaPlayer=null;
                    play();
                }
                else {
                    // charge() advances by one, so step back two
                    currentIndex--;
                    currentIndex--;
                    charge();
                }
            }
        });
        suiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cond();
                // At the last track, wrap to index 0 instead of calling charge(), which would step
                // to songCount and go out of range.
                if(currentIndex==(songCount-1)){
                    currentIndex=0;
                    mediaPlayer.stop();
                    seekBar.setProgress(0);
                    mediaPlayer.release();
                    mediaPlayer=null;
                    play();
                }
                else {
                    charge();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Kept for onStopTrackingTouch; the time labels refresh on every change, whether
                // from the user or the progress thread.
                seekProgress = progress;
                textdebut.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
                texttotal.setText(milliSecondsToTimer(mediaPlayer.getDuration()));
                // Progress equal to the full duration is treated as the end of the track and
                // advances, wrapping from the last track to the first like the next button.
                if(progress==mediaPlayer.getDuration()){
                    if(currentIndex==(songCount-1)){
                        currentIndex=0;
                        mediaPlayer.stop();
                        seekBar.setProgress(0);
                        mediaPlayer.release();
                        mediaPlayer=null;
                        play();
                    }
                    else
                    {
                        charge();
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens once per drag, at release, rather than on every intermediate
                // progress value.
                mediaPlayer.seekTo(seekProgress);
            }
        });
    }

    /**
     * Index into title, noms and songs of the track now playing; the adapter also uses it to
     * decide which row shows its play icon.
     */
    int currentIndex =0;
    /**
     * Stops and releases the current player and plays the track after currentIndex; callers must
     * make sure currentIndex + 1 is still in range.
     */
    public  void charge (){
        mediaPlayer.stop();
        seekBar.setProgress(0);
        mediaPlayer.release();
        mediaPlayer=null;
        currentIndex++;
        play();

    }

    /**
     * Redraws the rows so the play icon moves to currentIndex. A player is created only when the
     * field is null, so callers that change track must release and null it first; otherwise the
     * existing player is simply started again. Each call starts one more mythread.
     */
    public void play()
    {
        rowAdapter.notifyDataSetChanged();
        play.setBackgroundResource(R.drawable.f);
            if(mediaPlayer ==null)
            {
                mediaPlayer =MediaPlayer.create(getBaseContext(),Integer.parseInt(songs[currentIndex]));
            }
            texttitre.setText(title[currentIndex]);
            mediaPlayer.start();
            progressThread =new mythread();
        progressThread.start();

    }
    /**
     * Formats a duration as [h:]m:ss: hours appear only when nonzero, minutes are not padded and
     * seconds are padded to two digits. For example 65000 gives 0 h, 1 min, 5 s and "1:05", and
     * 3725000 gives 1 h, 2 min, 5 s and "1:2:05".
     */
    public String milliSecondsToTimer(long milliseconds)
    {
        String finalTimerString="";
        String secondsString="";
        int hours =(int)( milliseconds /(1000 * 60 *60));
        int minutes =(int)(milliseconds% (1000*60 *60))/(1000*60);
        int sec =(int)((milliseconds% (1000 * 60 *60)) %(1000* 60 )/1000);
        if(hours>0){
            finalTimerString =hours+":";
        }
        if(sec<10)
        {
            secondsString ="0"+sec;
        }
        else
        {
            secondsString =""+sec;
        }
        finalTimerString =finalTimerString+minutes+":"+secondsString;
        return finalTimerString;
    }

    /**
     * Replaces the interstitial field with a new ad object and starts loading it; cond() calls
     * this again after each show attempt so the next ad is already loading.
     */
    public void displayInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adPrefix+"-"+adApp+"-"+adType+"-"+adUnitSuffix);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the player field also ends the progress thread.
        mediaPlayer.release();
        mediaPlayer=null;
    }

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press only
     * shows the toast.
     */
    public long time;
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the recorded one exits; any other press shows the toast
        // and restarts the window.
        if (time + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "press back again to exit", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();

        }
    }





    // Shows an interstitial every tenth interaction and reloads it
    public void cond(){

        // Ad rises by one per call starting from 0, and the call that finds Ad at 10 takes this
        // branch and resets it to 0.
        if (Ad/10 == 1) {

            // If the ad has not finished loading, this only logs, and a new load still starts
            // below.
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                Log.d("TAG", " Interstitial not loaded");
            }
            displayInterstitial();
            Ad = 0;
        }
        else {
            Ad++;

        }
    }

    /**
     * Polls the player every 300 ms and copies its position into the seek bar, whose maximum is
     * set to the duration when the thread starts. The loop ends when the field is null, when the
     * position reaches that duration, or when the sleep or position read throws.
     */
    class mythread extends Thread{
        @Override
        public void run() {
            int current =0;
            int seekMax =mediaPlayer.getDuration();
            seekBar.setMax(seekMax);
            // The field is read again on every pass, so the loop follows whichever player the
            // activity currently holds.
            while (mediaPlayer != null&&current<seekMax){
                try{
                    Thread.sleep(300);
                    current =mediaPlayer.getCurrentPosition();
                }catch (InterruptedException ex){
                    return;

                }catch (Exception ex){
                    return;
                }
                // Setting progress fires onProgressChanged, which refreshes the time labels and
                // may advance to the next track.
                seekBar.setProgress(current);

            }
        }
    }


    /**
     * Supplies one row per track; getItem and getItemId return null and 0, and the click listener
     * relies only on the position.
     */
    class  rowadapter extends BaseAdapter{

        @Override
        public int getCount() {
            return songCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View myview =getLayoutInflater().inflate(R.layout.row,null);
            ImageView icon =(ImageView) myview.findViewById(R.id.imagerow);
            ImageView iconplay =(ImageView) myview.findViewById(R.id.iconplay);
            TextView texttitre =(TextView) myview.findViewById(R.id.texttitre);
            TextView textmintitre =(TextView) myview.findViewById(R.id.textmintitre);
            icon.setImageResource(R.mipmap.ic_launcher);
            texttitre.setText(title[position]);
            textmintitre.setText(noms[position]);
            // Only the row at currentIndex shows the play icon; the others keep their space but
            // stay invisible.
            if(position == currentIndex)
            {
                iconplay.setVisibility(View.VISIBLE);
            }
            else {
                iconplay.setVisibility(View.INVISIBLE);
            }
            return myview;
        }
    }

}
