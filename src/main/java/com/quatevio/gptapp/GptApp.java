/*
 * Bootstraps the app process: it opens the shared SQLite database and creates its tables, tunes
 * the background executor, and sets up logging, crash handling, the HTTP client and server error
 * texts. It also fills static catalogs of explore options and notification tips. Startup then
 * forks on whether device_id and install_id are stored: a new install fetches its install
 * referrer, while a known one upgrades free credits, arms a 30-second timeout and fetches Firebase
 * remote config. Completion is reported through InitCallback once adsDone and configReady are both
 * true, and failures fall back to pendingErrorMessage.
 */
package com.quatevio.gptapp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.Tip;
import app.chat.Tips;
import app.chat.ConsentHolder;
import app.chat.DatabaseHelper;
import app.chat.DelayedTask;
import chat.ExecutionRejectionHandler;
import app.chat.GptAppStartupRunnable;
import app.chat.InstallReferrerCallback;
import app.chat.OptionGroups;
import chat.RemoteConfigFailureListener;
import app.chat.RemoteConfigFetchListener;
import app.chat.ChatDatabase;

import callback.ConsentFormCallback;

/**
 * Application subclass whose public fields hold startup progress flags, read and written by the
 * listener and runnable classes that receive this instance.
 */
public class GptApp extends Application
{
	// Key Objects:
	public static GptApp instance;
	public static Intent launchIntent;

	// Persistent Variables:
	public SharedPreferences preferences;

	// Transient Variables:
	public Context appContext;
	/**
	 * Started with a 30-second GptAppStartupRunnable before the remote config fetch, and cancelled
	 * by handleRemoteConfigCompletion.
	 */
	public DelayedTask remoteConfigTimeout;					// Manages tasks that happen after some minimum delay
	public String pendingErrorMessage;				// Error message to display to the user once they have the app open.
	/**
	 * Set true just before the install referrer connection starts; stays false when the device is
	 * already registered.
	 */
	public boolean fetchingReferrer;
	/**
	 * Set by the first handleRemoteConfigCompletion call; any later call logs an error and
	 * returns.
	 */
	public boolean remoteConfigHandled;
	/**
	 * One of the two flags that isInitComplete and checkForInitCompletion require; onCreate also
	 * tests it before doing any setup.
	 */
	public boolean adsDone = false;
	/**
	 * The second flag required for init completion, alongside adsDone.
	 */
	public boolean configReady = false;
	public boolean referrerHandled = false;
	/**
	 * checkConsent needs this Activity; while it is null the consent request is not made.
	 */
	public Activity currentActivity;
	public int launchCount;
	/**
	 * True when checkConsent returned early for lack of an Activity; onCreate resets it to false.
	 */
	public boolean consentDeferred;

	// Handles transition between open app ads:
	public AppOpenManager appOpenManager;

	/**
	 * Receives the startup outcome: onInitComplete once both flags are set, or onInitFailure with
	 * a localized message for an outdated version or a failed registration request.
	 */
	public interface InitCallback {
		void onInitComplete();
		void onInitFailure(String message);
	}
	/**
	 * May be null; each failure path then stores its message in pendingErrorMessage so it is not
	 * lost.
	 */
	public InitCallback callback;

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
		// loaded by the rest of startup.
		MultiDex.install(this);
	}

	@Override
	public final void onCreate()
	{
		Logger.d("SafeDK|SafeDK: App> Lcom/quatevio/gptapp/GptApp;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();

		// All setup below is skipped while adsDone is true.
		if( !adsDone ) {

			Context appContext = this.getApplicationContext();

			// The database helper is created first, because every table creation and the
			// write-ahead setting below go through AppUtils.getDatabase().
			AppUtils.dbHelper = new DatabaseHelper(appContext);
			// A failure to switch to write-ahead logging is only logged; startup continues with
			// the default journal mode.
			try {
				AppUtils.getDatabase().enableWriteAheadLogging();
			}
			catch( Exception e ) {
				Log.e("Util", "Can't enable write-ahead logging for database." + e.getMessage());
			}

			AppUtils.appContext = appContext.getApplicationContext();

			// Allow ten times the default number of simultaneous background tasks:
			AppUtils.executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// This changes AsyncTask's shared pool, so every user of THREAD_POOL_EXECUTOR in the
			// process sees it. A core size of 4 becomes 40, the maximum is lifted to
			// Integer.MAX_VALUE, and tasks the pool still refuses go to ExecutionRejectionHandler.
			AppUtils.executor.setCorePoolSize(AppUtils.executor.getCorePoolSize() * 10);
			AppUtils.executor.setMaximumPoolSize(Integer.MAX_VALUE);
			AppUtils.executor.setRejectedExecutionHandler(new ExecutionRejectionHandler());

			// Initialize analytics:
			AppUtils.analytics = FirebaseAnalytics.getInstance(appContext.getApplicationContext());

			// Initialize the log database:
			SQLiteDatabase logDatabase = AppUtils.getDatabase();
			Context logContext = this.getApplicationContext();
			AppLog.context = logContext.getApplicationContext();
			logDatabase.execSQL("create table if not exists log_data " +
					"(timestamp integer not null, " +
					"priority integer not null, " +
					"tag text not null, " +
					"message text not null)");
			// AppLog's context, database and preferences are all assigned before the first
			// AppLog.log call below, and before the crash handler is installed.
			AppLog.database = logDatabase;
			AppLog.preferences = PreferenceManager.getDefaultSharedPreferences(logContext);

			// Set an uncaught exception handler:
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.getApplicationContext()));

			AppLog.log("GptApp", "Starting up. Current language and locale: " + Locale.getDefault().getLanguage() +
					" / " + Locale.getDefault());

			ApiClient.appContext = this.getApplicationContext();
			PreferenceManager.getDefaultSharedPreferences(ApiClient.appContext);
			// The system property points the app at another backend, such as the stand-in on this machine.
			ApiClient.baseUrl = System.getProperty("gptapp.baseUrl", "https://service.example");
			// Connect timeout is 180 s, and read and write timeouts are 390 s each. A single
			// stalled read can therefore hold a call for six and a half minutes.
			ApiClient.httpClient = new OkHttpClient.Builder()
					.connectTimeout( 180, TimeUnit.SECONDS )
					.readTimeout( 390, TimeUnit.SECONDS )
					.writeTimeout( 390, TimeUnit.SECONDS )
					.build();
			// Maps error keys to localized strings that are resolved once here, so the texts
			// follow the locale that was active at launch.
			ApiClient.errorMessages = new HashMap<>();
			ApiClient.errorMessages.put("unknown_error", ApiClient.appContext.getString( R.string.unknownError ));
			ApiClient.errorMessages.put("missing_required_inputs", ApiClient.appContext.getString( R.string.missingInputs ));
			ApiClient.errorMessages.put("old_app_version", ApiClient.appContext.getString( R.string.appUpgradeNeeded ));
			ApiClient.errorMessages.put("insufficient_credits", ApiClient.appContext.getString( R.string.insufficientCredits ));
			ApiClient.errorMessages.put("ai_unresponsive", ApiClient.appContext.getString( R.string.AIUnresponsive ));
			ApiClient.errorMessages.put("input_too_big", ApiClient.appContext.getString( R.string.inputTooBig ));
			ApiClient.errorMessages.put("rate_limit_exceeded", ApiClient.appContext.getString( R.string.rateLimitExceeded ));
			ApiClient.errorMessages.put("content_filter", ApiClient.appContext.getString( R.string.contentFilterTripped ));
			ApiClient.errorMessages.put("remote_service_overload", ApiClient.appContext.getString( R.string.remoteServiceOverloaded ));

			// Create the 'chat_messages' table if it doesn't already exist:
			String sql = "create table if not exists chat_messages " +
					"(id integer primary key autoincrement, " +
					"type integer, " +
					"date text, " +
					"timestamp integer, " +
					"text text, " +
					"show_all integer " +
					")";
			// Because of "if not exists", later launches leave an existing table and its rows
			// alone.
			AppUtils.getDatabase().execSQL(sql);

			AppUtils.getDatabase().execSQL( ChatDatabase.indexStatements[0] );

			// Populate the option groups:
			Context optionContext = this.getApplicationContext();
			// The list is rebuilt from scratch on each process start: five groups in fixed order,
			// each holding its options and their example strings.
			OptionGroups.groups = new ArrayList<>();

			OptionGroups.Group group = new OptionGroups.Group(optionContext, R.string.explore_group_voice);
			OptionGroups.Option option = new OptionGroups.Option(optionContext, R.string.explore_option_new_conversation);
			// The command phrase string is formatted into this example's text.
			option.examples.add(optionContext.getString(R.string.explore_example_new_conversation, optionContext.getString(R.string.command_phrase)));
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_hands_free);
			// The hands-free example is filled with three values in order: the wake word for the
			// current locale, the first entry of end_of_speech_times, and the command phrase.
			option.examples.add(optionContext.getString(R.string.explore_example_hands_free, WakeWordListener.getWakeWordForLocale(optionContext),
					optionContext.getResources().getStringArray(R.array.end_of_speech_times)[0],
					optionContext.getString(R.string.command_phrase)));
			group.options.add(option);
			OptionGroups.groups.add(group);

			group = new OptionGroups.Group(optionContext, R.string.explore_group_writing);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_emails);
			// addExample takes a string resource id; the voice group above formats its strings
			// directly because those take arguments.
			option.addExample(R.string.explore_example_email_1);
			option.addExample(R.string.explore_example_email_2);
			option.addExample(R.string.explore_example_email_3);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_messages);
			option.addExample(R.string.explore_example_message_1);
			option.addExample(R.string.explore_example_message_2);
			option.addExample(R.string.explore_example_message_3);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_stories);
			option.addExample(R.string.explore_example_story_1);
			option.addExample(R.string.explore_example_story_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_poems);
			option.addExample(R.string.explore_example_poem_1);
			option.addExample(R.string.explore_example_poem_2);
			group.options.add(option);
			OptionGroups.groups.add(group);

			group = new OptionGroups.Group(optionContext, R.string.explore_group_learning);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_science);
			option.addExample(R.string.explore_example_science_1);
			option.addExample(R.string.explore_example_science_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_history);
			option.addExample(R.string.explore_example_history_1);
			option.addExample(R.string.explore_example_history_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_language);
			option.addExample(R.string.explore_example_language_1);
			option.addExample(R.string.explore_example_language_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_math);
			option.addExample(R.string.explore_example_math_1);
			option.addExample(R.string.explore_example_math_2);
			group.options.add(option);
			OptionGroups.groups.add(group);

			group = new OptionGroups.Group(optionContext, R.string.explore_group_fun);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_jokes);
			option.addExample(R.string.explore_example_joke_1);
			option.addExample(R.string.explore_example_joke_2);
			option.addExample(R.string.explore_example_joke_3);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_games);
			option.addExample(R.string.explore_example_game_1);
			option.addExample(R.string.explore_example_game_2);
			option.addExample(R.string.explore_example_game_3);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_ideas);
			option.addExample(R.string.explore_example_idea_1);
			option.addExample(R.string.explore_example_idea_2);
			group.options.add(option);
			OptionGroups.groups.add(group);

			group = new OptionGroups.Group(optionContext, R.string.explore_group_everyday);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_cooking);
			option.addExample(R.string.explore_example_cooking_1);
			option.addExample(R.string.explore_example_cooking_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_travel);
			option.addExample(R.string.explore_example_travel_1);
			option.addExample(R.string.explore_example_travel_2);
			group.options.add(option);
			option = new OptionGroups.Option(optionContext, R.string.explore_option_health);
			option.addExample(R.string.explore_example_health_1);
			option.addExample(R.string.explore_example_health_2);
			group.options.add(option);
			OptionGroups.groups.add(group);

			// Set default values for preferences:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// Each default is written only when its key is absent, so values the user has changed
			// survive. All of them go out in a single apply at the end.
			if( !prefs.contains("temperature") ){
				editor.putString("temperature", "1.0");
			}
			if( !prefs.contains("disable_amazon_ads") ){
				editor.putBoolean("disable_amazon_ads", true);
			}
			if( !prefs.contains("auto_read_responses") ){
				editor.putString("auto_read_responses", "after_speech_input");
			}
			if( !prefs.contains("chat_model") ){
				editor.putString("chat_model", "gpt-3.5-turbo");
			}
			if( !prefs.contains("reading_speed") ) {
				editor.putString("reading_speed", "1.0");
			}
			if( !prefs.contains("get_tips_weekly") ) {
				editor.putBoolean("get_tips_weekly", true);
			}
			if( !prefs.contains("wake_word_sensitivity") ) {
				// Sensitivity is stored as an int, unlike temperature and reading speed, which are
				// stored as strings.
				editor.putInt("wake_word_sensitivity", 50);
			}
			if( !prefs.contains("end_of_speech_detection") ) {
				editor.putString("end_of_speech_detection", "2 sec");
			}
			// apply writes to disk asynchronously, but readers in this process see the new values
			// at once.
			editor.apply();

			this.appContext = this.getApplicationContext();
			// The static instance is published only after all the setup above has run.
			GptApp.instance = this;

			this.preferences = PreferenceManager.getDefaultSharedPreferences( this.appContext );
			this.consentDeferred = false;

			BucketManager.context = this.getApplicationContext();
			BucketManager.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
					BucketManager.context);
			Context bucketContext = BucketManager.context;
			// Each row is a credit bucket: its purchase source, fill-up schedule, current and
			// maximum credits, and which model families it serves. upgradeFreeCredits reads and
			// rewrites these rows through BucketDao.
			sql = "create table if not exists buckets " +
					"(id integer primary key autoincrement, " +
					"bucket_id integer, " +
					"creation_time integer, " +
					"source_type integer, " +
					"source_product_id text, " +
					"source_purchase_token text, " +
					"source_base_plan_id text, " +
					"last_fill_up integer, " +
					"next_fill_up integer, " +
					"fill_up_credits integer, " +
					"max_credits integer, " +
					"current_credits integer, " +
					"is_unlimited integer, " +
					"auto_renew integer, " +
					"for_gpt_3_5 integer, " +
					"for_images integer, " +
					"for_gpt_4_8k integer, " +
					"for_gpt_4_32k integer, " +
					"last_check integer " +
					")";
			AppUtils.getDatabase().execSQL(sql);
			// BucketDao receives its context and preferences here, before upgradeFreeCredits can
			// query it later in this method.
			BucketDao.context = bucketContext;
			BucketDao.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(bucketContext);

			sql = "create table if not exists product_info " +
					"(id integer primary key autoincrement, " +
					"type integer, " +
					"product_id text, " +
					"base_plan_id text, " +
					"offer_token text, " +
					"price text, " +
					"trial_length integer)";
			AppUtils.getDatabase().execSQL(sql);

			ChatDatabase.context = this.getApplicationContext();
			sql = "create table if not exists usage " +
					"(id integer primary key autoincrement, " +
					"timestamp integer, " +
					"token_type text, " +
					"token_subtype text, " +
					"request_count integer, " +
					"sent_tokens integer, " +
					"received_tokens integer " +
					")";
			// Holds request counts and sent and received token totals, keyed by token type and
			// subtype.
			AppUtils.getDatabase().execSQL(sql);

			// Runs once per process start, after the log table exists and AppLog is configured.
			AppLog.purgeOld();

			this.remoteConfigTimeout = new DelayedTask();
			this.launchCount = 0;
			this.remoteConfigHandled = false;

			Context context = this.getApplicationContext();

			// Populate the tips used for notifications:
			Tips.items = new ArrayList<>();
			// There are fourteen tips, each with a title, text, heading and details. Their list
			// positions 0 to 13 are the values shuffled into notification_order below.
			Tip item = new Tip();
			item.title = context.getString(R.string.tip1_title);
			item.text = context.getString(R.string.tip1_text);
			item.heading = context.getString(R.string.tip1_heading);
			item.details = context.getString(R.string.tip1_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip2_title);
			item.text = context.getString(R.string.tip2_text);
			item.heading = context.getString(R.string.tip2_heading);
			item.details = context.getString(R.string.tip2_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip3_title);
			item.text = context.getString(R.string.tip3_text);
			item.heading = context.getString(R.string.tip3_heading);
			item.details = context.getString(R.string.tip3_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip4_title);
			item.text = context.getString(R.string.tip4_text);
			item.heading = context.getString(R.string.tip4_heading);
			item.details = context.getString(R.string.tip4_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip5_title);
			item.text = context.getString(R.string.tip5_text);
			item.heading = context.getString(R.string.tip5_heading);
			item.details = context.getString(R.string.tip5_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip6_title);
			item.text = context.getString(R.string.tip6_text);
			item.heading = context.getString(R.string.tip6_heading);
			item.details = context.getString(R.string.tip6_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip7_title);
			item.text = context.getString(R.string.tip7_text);
			item.heading = context.getString(R.string.tip7_heading);
			item.details = context.getString(R.string.tip7_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip8_title);
			item.text = context.getString(R.string.tip8_text);
			item.heading = context.getString(R.string.tip8_heading);
			item.details = context.getString(R.string.tip8_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip9_title);
			item.text = context.getString(R.string.tip9_text);
			item.heading = context.getString(R.string.tip9_heading);
			item.details = context.getString(R.string.tip9_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip10_title);
			item.text = context.getString(R.string.tip10_text);
			item.heading = context.getString(R.string.tip10_heading);
			item.details = context.getString(R.string.tip10_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip11_title);
			item.text = context.getString(R.string.tip11_text);
			item.heading = context.getString(R.string.tip11_heading);
			item.details = context.getString(R.string.tip11_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip12_title);
			item.text = context.getString(R.string.tip12_text);
			item.heading = context.getString(R.string.tip12_heading);
			item.details = context.getString(R.string.tip12_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip13_title);
			item.text = context.getString(R.string.tip13_text);
			item.heading = context.getString(R.string.tip13_heading);
			item.details = context.getString(R.string.tip13_details);
			Tips.items.add(item);
			item = new Tip();
			item.title = context.getString(R.string.tip14_title);
			item.text = context.getString(R.string.tip14_text);
			item.heading = context.getString(R.string.tip14_heading);
			item.details = context.getString(R.string.tip14_details);
			Tips.items.add(item);

			// Initialize shared preferences for notifications:
			SharedPreferences appPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
			// Runs only when notification_order is absent, so the shuffled order is fixed per
			// install. With 14 tips it stores something like "5,0,13,…": each index appears
			// exactly once, and last_tip_index starts at -1, one before the first position.
			if( !appPrefs.contains("notification_order") ){

				// Pick random order of notifications:
				ArrayList<Integer> order = new ArrayList<>();
				for( int i = 0; i < Tips.items.size(); i++ ){
					order.add(i);
				}
				Collections.shuffle(order);
				String orderStr = "";
				for( int i = 0; i < order.size(); i++ ){
					// A comma goes before every index except the first, so the string has no
					// trailing separator.
					if(i > 0) {
						orderStr += ",";
					}
					orderStr += order.get(i);
				}
				appPrefs.edit()
						.putString("notification_order", orderStr)
						.putInt("last_tip_index", -1)
						.apply();
			}

			// Initialize notification channel for tips:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notifManager = context.getSystemService(NotificationManager.class);
				if( notifManager == null ){
					AppLog.error(AppLog.tagFor(context), "notifManager is null.", "notifManager is null.");
				}
				else {
					// The channel "tips" uses default importance, shows a badge, and has no
					// vibration or sound. Creating it again with the same id on later launches
					// does not reset settings the user has changed.
					NotificationChannel channel = new NotificationChannel(
							"tips",
							context.getString(R.string.productTips),
							NotificationManager.IMPORTANCE_DEFAULT
					);
					channel.setShowBadge(true);
					channel.enableVibration(false);
					channel.setSound(null, null);
					channel.setDescription(context.getString(R.string.productTipsDescription));

					notifManager.createNotificationChannel(channel);
				}
			}

			AppUtils.logAnalyticsEvent("AppStartupPhone", null, null );

			// Clear any pending error message:
			this.pendingErrorMessage = null;

			this.fetchingReferrer = false;
			// Missing either key sends startup down the referrer and registration path, even when
			// the other key is stored.
			if( !this.preferences.contains("device_id") || !this.preferences.contains("install_id") ) {

				// Get install referrer data.
				AppLog.log("GptApp", "Getting install referrer data...");
				this.fetchingReferrer = true;
				InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
				// The result arrives in InstallReferrerCallback, which registers the device.
				client.startConnection(new InstallReferrerCallback( this, client ));
			}
			else {

				// The device is already registered:
				this.upgradeFreeCredits();

				// GptAppStartupRunnable(this, 0) is scheduled for 30000 ms from now, before the
				// fetch starts. It runs unless handleRemoteConfigCompletion cancels it first.
				this.remoteConfigTimeout.start( 30*1000, new GptAppStartupRunnable(this,0) );

				// Fetch Firebase remote config:
				this.fetchRemoteConfig();
			}
		}
	}

	// Adds extra credits to existing free buckets, once.
	public final void upgradeFreeCredits() {
		AppLog.log("GptApp", "Has received additional credits? " +
				this.preferences.getBoolean("has_received_additional_credits", false));
		// The guard flag is written only after the loop over the buckets has finished, so a
		// completed pass is never repeated.
		if( !this.preferences.getBoolean("has_received_additional_credits", false) ){
			AppLog.log("GptApp", "Searching buckets for credit upgrade.");
			// source_type=0 selects the buckets this upgrade applies to.
			Cursor cursor = BucketDao.queryBuckets("source_type=0", null, null);
			while( cursor.moveToNext() ){
				Bucket bucket = BucketDao.fromCursor(cursor);
				AppLog.log("GptApp", "Checking bucket: " + bucket.toString());
				// Worked example: a GPT-3.5 bucket with a fill-up of 5000 and 3000 current credits
				// ends with 18000 current and a fill-up and maximum of 20000. A bucket already at
				// 20000 is skipped.
				if(bucket.forGpt35 && bucket.fillUpCredits<20000L){
					AppLog.log("GptApp", "Adding 15000 credits to free GPT-3.5 bucket.");
					bucket.currentCredits += 15000;
					bucket.fillUpCredits = 20000L;
					bucket.maxCredits = 20000L;
					BucketDao.updateBucket(bucket);
				}
				// A bucket flagged for both GPT-3.5 and images runs both branches in order. The
				// second compares against the fill-up just raised to 20000, which is below 40000,
				// so it adds 20000 more.
				if(bucket.forImages && bucket.fillUpCredits<40000L){
					AppLog.log("GptApp", "Adding 20000 credits to free image bucket.");
					bucket.currentCredits += 20000;
					bucket.fillUpCredits = 40000L;
					bucket.maxCredits = 40000L;
					BucketDao.updateBucket(bucket);
				}
			}
			cursor.close();
			PrefUtil.putBoolean(this.preferences, "has_received_additional_credits", true);
		}
	}

	/**
	 * Tests the same condition as checkForInitCompletion, without its side effects.
	 */
	public final boolean isInitComplete()
	{
		return ( adsDone && configReady );
	}

	// Checks the GDPR consent status.
	public final void checkConsent()
	{
		// Without an Activity no consent request is made; consentDeferred records that the check
		// was skipped.
		if( this.currentActivity == null ){
			AppLog.debug("GptApp", "Can't continue initialization until we get an Activity reference.");
			this.consentDeferred = true;
			return;
		}
		AppLog.log("GptApp", "Checking GDPR consent status.");

		Activity activity = this.currentActivity;
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		// The ConsentInformation is kept in ConsentHolder's static field, so it outlives this
		// call.
		ConsentHolder.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		// The update request is asynchronous; its result goes to the two listener objects passed
		// here.
		ConsentHolder.consentInformation.requestConsentInfoUpdate(
				activity,
				params,
				new androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher(activity, 11),
				new ConsentFormCallback(8)
		);

		GptAppStartupRunnable runner = new GptAppStartupRunnable(this,1);
		// The status is read right after the request is issued. Any stored status other than
		// UNKNOWN runs GptAppStartupRunnable(this, 1) at once; otherwise a wrapper around it is
		// posted 200 ms later on this thread's Handler.
		int status = 0;
		if( ConsentHolder.consentInformation != null ){
			status = ConsentHolder.consentInformation.getConsentStatus();
		}
		if( status != ConsentInformation.ConsentStatus.UNKNOWN ){
			runner.run();
		}
		else{
			new Handler().postDelayed( new androidx.camera.core.impl.DeferredCallDispatcher(runner,23), 200 );
		}
	}

	public final void fetchRemoteConfig()
	{
		AppUtils.remoteConfig = FirebaseRemoteConfig.getInstance();
		// 6*60*60 = 21600 seconds: within six hours of a successful fetch, fetchAndActivate serves
		// cached values instead of contacting the server.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds( 6*60*60 )
				.build();
		AppUtils.remoteConfig.setConfigSettingsAsync( configSettings );
		// The XML defaults supply getLong results until fetched values are activated.
		AppUtils.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		AppLog.log("GptApp", "Fetching Firebase remote config params...");
		// Success goes to RemoteConfigFetchListener and failure to RemoteConfigFailureListener;
		// both hold this app.
		AppUtils.remoteConfig.fetchAndActivate()
				.addOnSuccessListener( new RemoteConfigFetchListener(this) )
				.addOnFailureListener( new RemoteConfigFailureListener(this,0) );
	}

	public final void handleRemoteConfigCompletion()
	{
		// The first call wins; any later call only logs an error and returns.
		if( this.remoteConfigHandled ){
			AppLog.error( "GptApp", "Firebase Fetch Delayed", "handleRemoteConfigCompletion() called after timeout.");
			return;
		}
		this.remoteConfigHandled = true;
		// Cancelling stops the 30-second GptAppStartupRunnable from running, if it has not already
		// run.
		this.remoteConfigTimeout.cancel();

		AppLog.log("GptApp", "Minimum version code: " + AppUtils.remoteConfig.getLong("min_version_code") );

		// An app version below the remote minimum needs an upgrade:
		if( Long.valueOf(AppUtils.getVersionCode(this.appContext)) < AppUtils.remoteConfig.getLong("min_version_code") ) {
			if( this.callback != null ){
				String errorMsg = this.getString(R.string.appUpgradeNeeded);
				this.callback.onInitFailure(errorMsg);
			}
			else {

				// Store the message so it can be displayed later.
				this.pendingErrorMessage = this.getString(R.string.appUpgradeNeeded);
			}
		}
		else {
			// The consent check and billing refresh start only for a version that meets the
			// minimum. Billing sync failures go to BillingSyncFailureHandler.
			this.checkConsent();
			GooglePlayBilling.refreshBilling(this.appContext, new BillingSyncFailureHandler(this));
		}
	}

	// Registers the device with the server.
	// In the case of a failure, the appropriate error message is displayed.
	public static void registerDevice(GptApp app, String referrerData) {
		try {
			// The request body carries the Android ID, API level, OS release, device_type 0,
			// model, country, language, and this package's version name and code. referrer_data is
			// added only when it is not empty.
			JSONObject params = new JSONObject();
			params.put("android_id", Settings.Secure.getString(app.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			params.put("api_level", android.os.Build.VERSION.SDK_INT);
			params.put("android_version", android.os.Build.VERSION.RELEASE);
			params.put("device_type", 0);
			params.put("model", android.os.Build.MODEL);
			params.put("country", AppUtils.getCountryCode(app.appContext));
			params.put("language", Locale.getDefault().getLanguage());
			PackageInfo info = app.getPackageManager().getPackageInfo( app.getPackageName(), 0 );
			params.put("version_name", info.versionName);
			params.put("version_code", info.versionCode);
			if( AppUtils.isNotEmpty(referrerData) ){
				params.put("referrer_data", referrerData);
			}
			// The server's reply is handled by ServerRegistrationCallback, which holds this app.
			ApiClient.postJson("/api/a2s/sync/register_device", params,
					false, new ServerRegistrationCallback(app));
		}
		catch( JSONException | PackageManager.NameNotFoundException e ){
			// Only JSON building and package lookup errors are caught here; both show the generic
			// unknown-error text.
			AppUtils.logUnexpected("GptApp", e);
			if( app.callback != null ) {
				String errorMsg = app.getString(R.string.unknownError);
				app.callback.onInitFailure(errorMsg);
			}
			else {
				app.pendingErrorMessage = app.getString(R.string.unknownError);
			}
		}
	}

	/**
	 * This does nothing until both adsDone and configReady are true, so it can be called
	 * after either flag is set.
	 */
	public static void checkForInitCompletion(GptApp app) {

		// Logs both flags and whether a callback is attached, in that order.
		AppLog.log("GptApp", "checkforInitCompletion: " +
				app.adsDone + " / " + app.configReady + " / " + (app.callback!=null) );

		if (app.adsDone && app.configReady) {
			// had_successful_init is recorded and any stored error is cleared before the callback
			// runs. With no callback attached, nothing is notified here.
			PrefUtil.putBoolean(app.preferences,"had_successful_init", true);
			app.pendingErrorMessage = null;
			if( app.callback != null ) {
				app.callback.onInitComplete();
			}
		}
	}
}
