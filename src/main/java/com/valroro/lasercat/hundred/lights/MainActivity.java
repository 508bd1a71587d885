/*
 * Full-screen portrait activity with a menu, a list of 100 laser entries and a camera preview with
 * a laser overlay and a brightness slider. Start shows the list and sometimes an interstitial ad.
 * Entries 1 to 50 show their laser at once; entries 51 to 100 and the right third of the slider
 * stay locked until uAdv reports a finished ad through onAdFinished. The pointer toggles the laser
 * image, a looping sound and the torch together. onPause stops these and releases the camera, and
 * onResume reopens it and rebinds it after a delay.
 */
package com.valroro.lasercat.hundred.lights;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;
import org.wazzapps.sdk.advertising.AdCloseDelegate;
import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

public class MainActivity extends AppCompatActivity  implements CameraView.CameraViewCallback, UAdv.UAdvCallback, WazzTrackedActivity, SeeAlsoReceiver, AdCloseDelegate {

    public WazzAdvertising wazzAdvertising;
    /**
     * Static fields filled by onSeeAlsoReceived on the UI thread.
     */
    public static String advStr = "";
    public static Runnable advRun = null;
    public GAdv adV;
    private SoundPool sp;
    /**
     * [0] is the click sample and [1] the laser sample. [2] is the stream id returned when the
     * laser loop plays, kept so the loop can be stopped.
     */
    private int [] soundID;

    private SFun sFun;

    private boolean wait = false;

    private CameraView camera;
    private UAdv uAdv;
    private Animation alphaAnimation;

    /**
     * Counts Start presses; showAD shows an ad only on even counts.
     */
    private int countGames = 0;
    /**
     * Runs the delayed camera rebind from onResume; onPause clears it.
     */
    private Handler handler = new Handler();
    private int displayW, displayH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sFun = new SFun(this);
        adV = new GAdv(this);

        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd();

        camera = findViewById(R.id.camera);
        // The camera is not opened yet at this point, so this binds nothing; the real bind comes
        // from resumeCamera after onResume.
        camera.open();
        camera.setCallback(this);

        // At most two streams play at once.
        sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundID = new int[3];
        soundID[0] = sp.load(this, R.raw.click, 1);
        soundID[1] = sp.load(this, R.raw.laser, 1);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        // The slider starts in the middle of the screen.
        findViewById(R.id.slider).setX(displayW/2);

        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose).setVisibility(View.VISIBLE);

                showAD();
                sp.play(soundID[0], 1, 1, 0, 0, 1);
            }
        });
        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.play(soundID[0], 1, 1, 0, 0, 1);
                try {
                    // Uses the store's market scheme and falls back to the web search page when no
                    // activity handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example %26 Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + "Example %26 Studio")));
                }
            }
        });

        findViewById(R.id.slider_back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move are handled alike. With displayW=1080 and x=270 the overlay alpha
                // becomes 0.75, and it falls to 0 as the slider reaches the right edge. Returning
                // true keeps the move events coming.
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // the right third of the brightness slider stays locked until an ad is watched
                        if(!brightnessOpened && event.getX() > displayW*2.f/3.f) {
                            uAdv.showUnityAd(50);
                            break;
                        }
                        if(event.getX() < displayW && event.getX() > 0) {
                            x = event.getX();
                            findViewById(R.id.slider).setX(x);
                            findViewById(R.id.overlay).setAlpha((displayW - x) / displayW);
                        }
                        break;
                }
                return true;
            }
        });

        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/font.ttf");
        uAdv = new UAdv(this, this, this, 51);

        // Row images cycle through 15 resources, e.g. i=16 uses l_2_all.
        for(int i = 0; i < 100; i++){
            RelativeLayout holder = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,50);
            lp.setMargins(0,10,0,10);
            holder.setLayoutParams(lp);
            final int resID = getResources().getIdentifier("l_" + ((i%15) + 1)+ "_all", "mipmap", getPackageName());

            ImageView laser = new ImageView(this);
            laser.setImageResource(resID);
            // Laser image ids run from 211 to 310.
            laser.setId(i+211);
            final int finalI = i;
            laser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.play(soundID[0], 1, 1, 0, 0, 1);
                    // The first 50 rows open their laser directly. The rest ask uAdv for an ad
                    // with category 0 to 49, which comes back in onAdFinished.
                    if(finalI < 50) {
                        setOverlay((finalI) % 15 + 1);
                    }
                    else {
                        uAdv.showUnityAd(finalI - 50);
                    }
                }
            });

            TextView tv = new TextView(this);
            tv.setTypeface(type);
            tv.setText(""+(i+1));
            tv.setTextSize(20);
            tv.setTextColor(Color.WHITE);

            holder.addView(laser);
            holder.addView(tv);

            // Rows 51 to 100 get a lock icon. uAdv is told which row image goes with which lock
            // id, and commitIDs is called once after the loop.
            if(i > 49) {
                ImageView lock = new ImageView(this);
                lock.setImageResource(R.mipmap.lock);

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp2.setMargins(60, 0, 0, 0);

                holder.addView(lock, lp2);
                // lock ids match the ad category passed back to onAdFinished
                lock.setId(1337 + i - 50);

                uAdv.addIDs(resID, lock.getId());
            }
            ((LinearLayout)findViewById(R.id.linearChoose)).addView(holder);
        }

        uAdv.commitIDs();
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.button_fade);
        alphaAnimation.setFillAfter(true);
    }

    /**
     * Looks up the drawable named l_<i>_. A new pointer listener replaces the previous one each
     * time, and the preview is shown while the list is hidden.
     */
    private void setOverlay(int i){
        int resID = getResources().getIdentifier("l_" + i + "_", "drawable", getPackageName());

        ((ImageView)findViewById(R.id.laser)).setImageResource(resID);
        findViewById(R.id.laser).clearAnimation();
        findViewById(R.id.pointer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.play(soundID[0], 1, 1, 0, 0, 1);
                // Hiding stops the looping sound and the torch. Showing starts the fade animation,
                // loops the laser sound endlessly (-1) at left volume 0.5 and right 0.8, and
                // stores the stream id.
                if(findViewById(R.id.laser).getVisibility() == View.VISIBLE){
                    findViewById(R.id.laser).clearAnimation();
                    findViewById(R.id.laser).setVisibility(View.INVISIBLE);
                    sp.stop(soundID[2]);
                    camera.enableFlash(false);
                }
                else{
                    findViewById(R.id.laser).setVisibility(View.VISIBLE);
                    findViewById(R.id.laser).setAnimation(alphaAnimation);
                    soundID[2] = sp.play(soundID[1], .5f, .8f, 0, -1, 1);
                    camera.enableFlash(true);
                }
            }
        });

        findViewById(R.id.surface).setVisibility(View.VISIBLE);
        findViewById(R.id.choose).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        camera.enableFlash(false);
        sp.stop(soundID[2]);
        handler.removeCallbacksAndMessages(null);

        if (camera != null)
            camera.onPause();

        super.onPause();
    }

    @Override
    public void onStop(){
        sp.stop(soundID[2]);
        camera.enableFlash(false);
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        camera.enableFlash(false);
    }

    /**
     * Counts 0, 2, 4 and so on show an ad, and odd counts skip it. The Wazz ad is preferred when
     * ready; otherwise the GAdv ad is shown.
     */
    private void showAD(){
        if (countGames % 2 == 0) {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            } else {
                adV.showAD(0);
            }
        }
        countGames++;
    }

    @Override
    public void onBackPressed(){
        // Reset first, so it is cleared whether back returns to the menu or leaves the activity.
        uAdv.wait = false;

        // From the list or the preview, back returns to the menu and turns off the laser, its
        // sound and the torch; from the menu it leaves the activity.
        if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            findViewById(R.id.surface).setVisibility(View.INVISIBLE);
            findViewById(R.id.choose).setVisibility(View.INVISIBLE);
            findViewById(R.id.laser).setVisibility(View.INVISIBLE);
            sp.stop(soundID[2]);
            camera.enableFlash(false);

            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onResume() {

        // Opens the camera now. 500 ms later resumeCamera releases it, reopens the same id and
        // binds it to the surface, which starts the preview.
        if (camera != null)
            camera.onResume();

        uAdv.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.resumeCamera();
            }
        }, 500);

        super.onResume();
    }

    @Override
    public void OnShot(Bitmap b) {

    }

    private boolean brightnessOpened;
    float x = 0;

    @Override
    public void onAdFinished(int cat) {
        if(cat != 50) {
            // E.g. cat 7 hides lock 1344 and opens row 57, whose laser is l_13_ because 57 % 15 +
            // 1 = 13.
            findViewById(cat+1337).setVisibility(View.INVISIBLE);
            // Category 50 belongs to the brightness slider. Any other category hides the lock
            // whose id is cat plus 1337 and shows the laser of its row, cat plus 50.
            setOverlay( ( (cat+50)%15 )+1);
        }
        else{
            findViewById(R.id.lock).setVisibility(View.INVISIBLE);
            // Lets the slider move past two thirds of the screen width from now on.
            brightnessOpened = true;
        }
    }

    @Override
    public void onSeeAlsoReceived(final String text, final Bitmap image, final Runnable clickAction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advStr = text;
                MainActivity.advRun = clickAction;
            }
        });
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "MainActivity";
    }

}
