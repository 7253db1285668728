/*
 * Splash screen that prepares state and then routes the user. onCreate resets the selected
 * Bluetooth user, seeds default foods once, and subscribes to the "notice" and "test" messaging
 * topics. After the splash delay, a non-empty "url" extra is opened in a viewing app. Otherwise
 * the route depends on stored state: AgreementActivity if no agreement is stored; with agreement,
 * MainActivity when getNextProfileIndex is above 1, else ProfileActivity.
 */
package com.dalriro.bluecareplus.intro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.FoodItem;
import com.dalriro.bluecareplus.profile.ProfileActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class IntroActivity extends BaseAppCompatActivity {
	private Context context;
	private Preferences prefs;
    private UserDataStore dbHelper;

	/**
	 * The three string arrays are read as parallel arrays indexed by the names array, so a shorter
	 * kcal or gram array throws. Every item is typed "default" with the gram unit.
	 * IS_INIT_DATABASE is set only when the batch insert succeeds, so a failed insert is retried
	 * on the next launch.
	 */
	private void insertDefaultFoods(){
		ArrayList<FoodItem> list = new ArrayList<FoodItem>();
		String[] foodNames = getResources().getStringArray(R.array.food_list_name);
		String[] foodKcals = getResources().getStringArray(R.array.food_list_kcal);
		String[] foodGrams = getResources().getStringArray(R.array.food_list_gram);

		for (int i = 0; i < foodNames.length; i++) {
			FoodItem foodItem = new FoodItem();
			foodItem.type = "default";
			foodItem.name = foodNames[i];
			foodItem.inputKcal = foodKcals[i];
			foodItem.gram = foodGrams[i];
			foodItem.unit = context.getResources().getString(R.string.unit_gram);
			foodItem.inputDate = DateImageUtils.currentTimestamp();
			list.add(foodItem);
		}

		if(dbHelper.insertFoods(list))
			prefs.putBoolean("IS_INIT_DATABASE", true);
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				// An absent or empty "url" falls through to the normal routing.
				if((extras.getString("url") != null) && !extras.getString("url").equalsIgnoreCase("")) {
					String url = extras.getString("url");
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						finish();
						return;
					}
					catch(ActivityNotFoundException e)
					{
						// No app can open the url, so the normal routing decision is used instead.
						if(prefs.getBoolean("IS_AGREEMENT"))
							if(dbHelper.getNextProfileIndex() > 1)
								intent = new Intent(context, MainActivity.class);
							else
								intent = new Intent(context, ProfileActivity.class);
						else
							intent = new Intent(context, AgreementActivity.class);
					}
				} else {
					if(prefs.getBoolean("IS_AGREEMENT"))
						if(dbHelper.getNextProfileIndex() > 1)
							intent = new Intent(context, MainActivity.class);
						else
							intent = new Intent(context, ProfileActivity.class);
					else
						intent = new Intent(context, AgreementActivity.class);
				}
			} else {
				if(prefs.getBoolean("IS_AGREEMENT"))
					if(dbHelper.getNextProfileIndex() > 1)
						intent = new Intent(context, MainActivity.class);
					else
						intent = new Intent(context, ProfileActivity.class);
				else
					intent = new Intent(context, AgreementActivity.class);
			}
			// The splash finishes so back does not return to it.
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        dbHelper = new UserDataStore(context);
		// Remove notification bar //
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_intro);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

		Preferences userPrefs = new Preferences(context, "PREF_NAME_BLUETOOTH_USER");
		// Every launch resets the selected input user to -1.
		userPrefs.putInt("IS_SELECT_INPUT_USER", -1);

		prefs = new Preferences(context, "PREF_NAME_AGREEMENT");

		Log.e("jdoe", "Intro::");

		// Seeds the food table only until one insert has succeeded.
		if(!prefs.getBoolean("IS_INIT_DATABASE"))
			insertDefaultFoods();

		// The completion listeners are empty, so subscription failures are not handled.
		FirebaseMessaging.getInstance().subscribeToTopic("notice").addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
			}
		});
		FirebaseMessaging.getInstance().subscribeToTopic("test").addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the main thread 1200 ms later. onPause removes a pending post, and each onResume
		// posts it again.
		handler.postDelayed(runnable, 1200);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving before the delay cancels navigation; onResume posts it again, restarting the
		// full 1200 ms.
		handler.removeCallbacks(runnable);
	}
}
