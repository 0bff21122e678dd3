/*
 * Gate in front of the game. When the configured expansion file size is positive, it runs a Play
 * license check, makes sure the expansion file is on storage, downloading it through
 * GooglePlayDownloaderService if needed, and then starts MainGameActivity. License callbacks are
 * posted to mHandler and continue in checkExpansionFile. When a download is needed, a client stub
 * is created and connected, and onServiceConnected obtains the remote service and resumes the
 * download. Download state and progress callbacks drive the labels and a cellular-pause dialog.
 * Every successful path ends in intentToGameAcitivty, which finishes this activity.
 */
package com.prinorio.fancy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.prinorio.fancy.GooglePlayConfig;
import com.prinorio.fancy.GooglePlayDownloaderService;
import com.prinorio.fancy.R;
import com.prinorio.fancy.applications.Applications;

import telnetec.custom.Message;

public class GooglePlayMainActivity extends Activity implements
		IDownloaderClient {

	private TextView lblState;
	private TextView lblDownloadSpeed;
	private TextView lblDownloadProgress;
	private TextView lblDownloadRemainTime;
	private AlertDialog alertCellular;

	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private Handler mHandler;

	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	private GooglePlayConfig config = null;

	/**
	 * Publishes the expansion file path and name through Applications before the game starts, then
	 * finishes so this splash screen leaves the back stack.
	 */
	private void intentToGameAcitivty() {
		Applications.setExpansionApkFilePath(config.getExpansionApkFilePath());
		Applications.setExpansionAPKFileName(config.getExpansionApkFileName());

		Intent intent = new Intent(this, MainGameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The stub must exist before checkExpansionFile connects it; onStart and onStop connect or
	 * disconnect it only once it is non-null.
	 */
	private void prepareDownload() {
		lblState.setText(R.string.prepare_download_expansion_file);
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				GooglePlayDownloaderService.class);
	}

	/**
	 * Called only from onServiceConnected, after mRemoteService has been set.
	 */
	private void startDownload() {
		lblState.setText(R.string.downloading_expansion_file);
		mRemoteService.requestContinueDownload();
	}

	private boolean isExpansionFileExisted() {
		String fileName = config.getExpansionApkFileName();
		// The name depends on the current version code and the size on manifest metadata; the
		// final false asks Helpers not to delete a file whose size does not match.
		boolean exist = Helpers.doesFileExist(this, fileName,
				config.getExpansionFileSize(), false);
		return exist;
	}

	/**
	 * Rebuilds the launch intent, with the same action and categories, aimed at this class, so the
	 * download notification can bring this screen back; FLAG_UPDATE_CURRENT with request code 0
	 * updates any earlier matching pending intent.
	 */
	private PendingIntent createIntentFromNotification() {
		Intent launchIntent = getIntent();
		Intent intentFromNotification = new Intent(this, getClass());
		intentFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentFromNotification.setAction(launchIntent.getAction());
		// getCategories returns null when the launch intent carries none, hence the check.
		if (launchIntent.getCategories() != null) {
			for (String category : launchIntent.getCategories()) {
				intentFromNotification.addCategory(category);
			}
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intentFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * Receives the license checker's verdict; each callback posts its work to mHandler, which was
	 * created on the UI thread in onCreate, so dialogs and the next step run there.
	 */
	private class LicenseCheckerCallbackImpl implements LicenseCheckerCallback {
		@Override
		public void allow(int policyReason) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					checkExpansionFile();
				}
			});
		}

		/**
		 * 如果未授权，弹出对话框提示
		 * 
		 * @param canRetry
		 *            是否允许重试
		 */
		private void showNotAllowAlert(final boolean canRetry) {
			new AlertDialog.Builder(GooglePlayMainActivity.this)
					.setTitle(R.string.app_licensed_failed_title)
					.setMessage(
							canRetry ? R.string.app_licensed_failed_msg_check_connection
									: R.string.app_licensed_failed_msg_purchase)
					.setPositiveButton(
							canRetry ? R.string.retry : R.string.purchase,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry runs a whole new license check with a fresh
									// LicenseChecker; otherwise the store page for this package
									// opens and this activity stays open.
									if (canRetry) {
										checkGooglePlayLicense();
									} else {
										Intent marketIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://market.android.com/details?id="
														+ getPackageName()));
										startActivity(marketIntent);
									}
								}
							})
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}

		@Override
		public void dontAllow(int policyReason) {
			// A denial that arrives while the activity is finishing is dropped, so no dialog is
			// built for it.
			if (isFinishing()) {
				return;
			}

			// Only Policy.RETRY offers a retry; any other reason offers the purchase page instead.
			final boolean canRetry = (policyReason == Policy.RETRY);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showNotAllowAlert(canRetry);
				}
			});
		}

		/**
		 * 如果谷歌校验出错，弹出对话框提示
		 * 
		 * @param errorCode
		 *            谷歌校验错误代码
		 */
		private void showAppErrorAlert(final int errorCode) {
			// The numeric error code is inserted into the localized message through its format
			// specifier.
			String msg = String.format(
					getString(R.string.app_licensed_failed_msg_app_error),
					errorCode);
			new AlertDialog.Builder(GooglePlayMainActivity.this)
					.setTitle(R.string.app_licensed_failed_title)
					.setMessage(msg)
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}

		@Override
		public void applicationError(final int errorCode) {
			// Same finishing guard as in dontAllow.
			if (isFinishing()) {
				return;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showAppErrorAlert(errorCode);
				}
			});
		}
	}

	private void checkGooglePlayLicense() {
		lblState.setText(R.string.licensing_app);

		final String deviceId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new LicenseCheckerCallbackImpl();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(config.getSALT(), getPackageName(), deviceId)),
				config.getPublicKey());
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Even when the file is missing, startDownloadServiceIfRequired can report
	 * NO_DOWNLOAD_REQUIRED, and then the game starts directly; otherwise the stub connects and the
	 * flow continues in onServiceConnected. On NameNotFoundException only the trace is printed and
	 * the screen stays where it is.
	 */
	private void checkExpansionFile() {
		if (!isExpansionFileExisted()) {
			try {
				prepareDownload();
				PendingIntent pendingIntent = createIntentFromNotification();
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								GooglePlayDownloaderService.class);
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					mDownloaderClientStub.connect(this);
				} else {
					intentToGameAcitivty();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			intentToGameAcitivty();
		}
	}

	/**
	 * The cellular-pause dialog is built once here, so onDownloadStateChanged only has to show or
	 * dismiss it.
	 */
	private void initUI() {
		setContentView(R.layout.google_play_splash);
		lblState = (TextView) findViewById(R.id.label_state);
		lblDownloadSpeed = (TextView) findViewById(R.id.label_download_speed);
		lblDownloadProgress = (TextView) findViewById(R.id.label_download_progress);
		lblDownloadRemainTime = (TextView) findViewById(R.id.label_download_remain_time);

		alertCellular = new AlertDialog.Builder(this)
				.setTitle(R.string.download_pause_title)
				.setMessage(R.string.download_use_cellular_msg)
				.setPositiveButton(R.string.download_resume,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Changes the download flags on the remote service and asks it to
								// continue; this relies on mRemoteService having been set in
								// onServiceConnected.
								mRemoteService.setDownloadFlags(1);
								mRemoteService.requestContinueDownload();
							}
						})
				.setNegativeButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				})
				.create();
	}

	/**
	 * A positive metadata size turns on licensing and the download flow; a size of 0 skips
	 * straight to the game.
	 */
	boolean needCheckApplicationLicense() {
		return config.getExpansionFileSize() > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Message.Start(this);
		super.onCreate(savedInstanceState);
		config = new GooglePlayConfig(this);
		// On the skip path the layout, handler and checker are never created, so mHandler and
		// mChecker stay null.
		if (!needCheckApplicationLicense()) {
			intentToGameAcitivty();
		} else {
			initUI();
			mHandler = new Handler();
			checkGooglePlayLicense();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}
	}

	@Override
	protected void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mChecker is null when licensing was skipped.
		if (mChecker != null) {
			mChecker.onDestroy();
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy and hands the service this stub's messenger, so
		// state and progress callbacks reach this activity; only then is the download resumed.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		startDownload();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Every state first updates the status label with the library's string for it.
		int resourceId = Helpers.getDownloaderStringResourceIDFromState(newState);
		lblState.setText(resourceId);
		// State 5 is the finished download: the expansion file is there, so the game starts.
		if (newState == 5) {
			intentToGameAcitivty();
			return;
		}

		// States 9 and 8 are the pauses waiting for cellular download permission
		boolean shouldShowAlert = newState == 9 || newState == 8;
		// The dialog shows only during the cellular pauses and is dismissed on any other state;
		// the isShowing checks prevent repeated shows and needless dismissals.
		if (!shouldShowAlert) {
			if (alertCellular.isShowing()) {
				alertCellular.dismiss();
			}
		} else if (!alertCellular.isShowing()) {
			alertCellular.show();
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Speed gets a KB/s suffix, progress shows overall bytes done out of the total, and the
		// remaining time fills the localized template.
		lblDownloadSpeed.setText(Helpers.getSpeedString(progress.mCurrentSpeed)
				+ "KB/s");
		lblDownloadProgress.setText(Helpers.getDownloadProgressString(
				progress.mOverallProgress, progress.mOverallTotal));
		String remainTime = String.format(
				getString(R.string.download_remain_time),
				Helpers.getTimeRemaining(progress.mTimeRemaining));
		lblDownloadRemainTime.setText(remainTime);
	}
}
