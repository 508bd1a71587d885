/*
 * Unlocks numbered items by having the user watch a Unity rewarded video. Per-item open flags are
 * kept in Openned and saved through sFun under the key "cat" plus the index. The constructor sets
 * up the ad SDK, and then addIDs registers each item's ids in index order. commitIDs then restores
 * the saved flags and hides the layouts of opened items. showUnityAd either reports an already
 * opened item at once or asks through a dialog before playing an ad, and onVideoCompleted records
 * the unlock and calls the callback. Index 50 is special: it has its own prompt text and no layout
 * is hidden for it.
 */
package com.valroro.lasercat.hundred.lights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UAdv implements IUnityAdsListener {

	/**
	 * True while a prompt is pending; showUnityAd does nothing until the cancel, OK or negative
	 * handler resets it.
	 */
	public boolean wait = false;

	Context context;
	Activity activity;
	UAdvCallback callback;
	SFun sFun;
	/**
	 * Entries start null; commitIDs sets each index it checks to true or false.
	 */
	Boolean[] Openned;
	int[] ResID;
	int[] LayID;
	/**
	 * Index of the item whose prompt was last opened; onVideoCompleted applies the reward to it.
	 */
	int number;
	/**
	 * Number of addIDs calls so far, which is also the next free slot.
	 */
	int resN;

	public interface UAdvCallback {
		void onAdFinished(int number);
	}

	public UAdv( Context _context, Activity _activity, UAdvCallback _callback, int count ) {

		context = _context;
		activity = _activity;
		callback = _callback;

		// Registers this object as the SDK listener, using the game id from resources.
		UnityAds.init(activity, context.getString(R.string.unityid), this);
		UnityAds.changeActivity(activity);

		sFun = new SFun(context);
		Openned = new Boolean[count];

		// Requires count above 50, or this throws ArrayIndexOutOfBoundsException.
		Openned[50] = false;

		ResID = new int[count];
		LayID = new int[count];
	}

	public void setMode(Boolean debug){
		UnityAds.setDebugMode(debug);
		UnityAds.setTestMode(debug);
	}

	/**
	 * Slot resN gets both ids, so calls must follow item index order, with at most count calls.
	 */
	public void addIDs(int idR, int idL){
		ResID[resN] = idR;
		LayID[resN] = idL;
		resN++;
	}

	/**
	 * After three addIDs calls resN becomes 4 here, so indices 0 to 3 are checked; any non-empty
	 * saved value counts as opened.
	 */
	public void commitIDs(){
		resN++;
		for (int i=0; i<resN; i++){
			if (!sFun.getVar("cat"+i).equals("")){
				// Item 50 has no layout to hide, so restoring it goes through the callback
				// instead.
				if (i!=50){
					Openned[i] = true;
					activity.findViewById(LayID[i]).setVisibility(View.INVISIBLE);
					Log.d("open", "commitIDs: " + i);
				} else {
					Openned[i] = true;
					callback.onAdFinished(50);
				}
			} else {
				Openned[i] = false;
			}
		}
	}

	/**
	 * Reattaches the SDK to the activity and listener when the activity resumes.
	 */
	public void onResume() {
		UnityAds.changeActivity(activity);
		UnityAds.setListener(this);
	}

	public void showUnityAd( final int _number ) {

		if ( !wait ) {
			wait = true;

			// Opened items skip the prompt and are reported right away.
			if ( Openned[_number] ) {
				callback.onAdFinished( _number );
				wait = false;
			} else {

				number = _number;

				String message = context.getString( R.string.video );

				if ( number == 50 )
					message = context.getString( R.string.video2 );

				AlertDialog.Builder builder = new AlertDialog.Builder( context );

				builder.setMessage( message );
				builder.setCancelable( true );
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						wait = false;
				}});

				builder.setPositiveButton(
					context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						// The ad plays only if both checks pass; wait clears as soon as the dialog
						// closes, not when the video ends.
						if ( UnityAds.canShow() && UnityAds.canShowAds() ) {
							UnityAds.show();
						} else {
							Toast.makeText(context.getApplicationContext(),
							context.getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
						}

						wait = false;
				}});

				builder.setNegativeButton(
					context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						wait = false;
				}});

				AlertDialog alert = builder.create();
				alert.show();

				// getButton returns buttons only after show(), so styling must follow
				// alert.show().
				Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
				Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

				if (cancelButton != null) {
					cancelButton.setBackgroundColor( Color.parseColor("#ff796a") );
					cancelButton.setTextColor( Color.WHITE );
					cancelButton.setTypeface( null, Typeface.BOLD );
					cancelButton.setTextSize( 15 );
				}
				if (okButton != null) {
					okButton.setBackgroundColor( Color.parseColor("#95dc72") );
					okButton.setTextColor( Color.WHITE );
					okButton.setTypeface( null, Typeface.BOLD );
					okButton.setTextSize( 15 );
				}
			}
		}
	}

	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {
			
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onVideoStarted() {
		
	}

	@Override
	public void onVideoCompleted( String videoId, boolean skipped ) {
		// Saving "1" makes commitIDs treat this item as opened on later runs.
		Openned[number] = true;
		sFun.setVar("cat"+number,"1");
		if ( number!=50 ){
			activity.findViewById(LayID[number]).setVisibility(View.INVISIBLE);
		}
		callback.onAdFinished( number );
	}

}
