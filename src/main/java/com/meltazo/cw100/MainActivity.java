/*
 * Runs a startup update check and then hands off to the next screen, all driven by integer message
 * codes posted to one handler. Code 1 fetches the server's version number over HTTP. A newer
 * version leads to code 2, a confirmation dialog, whose button posts code 3 to start an FTP
 * download of the APK on a worker thread. Download progress comes back through the shared
 * msgProcess field and code 5. A finished file is checked against the installed app's signatures
 * before the installer opens; a mismatch or error posts code 6, a retry dialog. No update or a
 * failed request posts code 4, which leaves for MainMenu or ApDirectory.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltazo.w100.ftp.FTP;
import cn.meltazo.w100.ftp.HttpResponseHandler;
import cn.meltazo.w100.ftp.HttpUtil;

import com.baidu.android.pushservice.PushManager;
import com.meltazo.ip6.Meltazo;
import com.meltazo.push.Utils;
import com.demo.constant.Constant;
import com.demo.constant.LogcatFileManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends WBaseActivity
{
	/**
	 * Step names compared against the currentStep string the FTP download listener reports; of
	 * these, only FTP_DOWN_SUCCESS and FTP_DOWN_LOADING are acted on here.
	 */
	public static final String FTP_CONNECT_FAIL = "FTP_CONNECT_FAIL";
	public static final String FTP_CONNECT_SUCCESSS = "FTP_CONNECT_SUCCESSS";
	public static final String FTP_DELETEFILE_FAIL = "FTP_DELETEFILE_FAIL";
	public static final String FTP_DELETEFILE_SUCCESS = "FTP_DELETEFILE_SUCCESS";
	public static final String FTP_DISCONNECT_SUCCESS = "FTP_DISCONNECT_SUCCESS";
	public static final String FTP_DOWN_FAIL = "FTP_DOWN_FAIL";
	public static final String FTP_DOWN_LOADING = "FTP_DOWN_LOADING";
	public static final String FTP_DOWN_SUCCESS = "FTP_DOWN_SUCCESS";
	public static final String FTP_FILE_NOTEXISTS = "FTP_FILE_NOTEXISTS";
	public static final String TAG = "MainActivity";
	public LinearLayout Progresslayout;
	public ProgressBar Progressbar;
	public TextView ShowProgress;
	@SuppressLint("SdCardPath")
	public String Localpath = "/mnt/sdcard/download/";
	public String ApkName = "Selnevik_W100.apk";
	/**
	 * Latest download percentage, written by the download callback just before it posts message 5
	 * and read when message 5 is handled.
	 */
	long msgProcess;
	private ImageView main_Image;
	String Address_Http = "http://update.example/Verson/?user=W100&pw=YOUR_PASSWORD";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
				case 1:
					HttpUtil.SendRequest_App(Address_Http, new HttpResponseHandler()
					{

						@Override
						public void onSuccess(String result,String apkname)
						{
							// A parsed version number decides between message 2 (update) and 4
							// (continue).
							IsUpdate(result);

						}

						@Override
						public void onFailure()
						{
							// A failed version request is treated like having no update, so the
							// app still moves on.
							handler.sendEmptyMessage(4);
						}
					});
					break;
				case 2:
					IsUpdateApk(R.string.IsUpdateToTheNewestApk);
					break;
				case 3:
					// Swaps the splash image for the progress layout before the download begins at
					// 0%.
					main_Image.setVisibility(View.GONE);
					Progresslayout.setVisibility(View.VISIBLE);
					ShowProgress.setText(getResources().getString(R.string.Updating) + "  " + 0 + "%");
					DownFile(ApkName);
					break;
				case 4:
					try
					{
						Thread.sleep(2000);
						// A non-empty stored "bool" value selects MainMenu, after storing "auto"
						// as "2"; otherwise ApDirectory opens. Either way this activity finishes.
						if (Constant.GetSpData(Constant.preferences, "bool").length() > 0)
						{
							Constant.StoreSpData(Constant.preferences, "auto", "2");
							Intent intent = new Intent(MainActivity.this, MainMenu.class);
							intent.putExtra("flag", true);
							startActivity(intent);
							finish();
						}
						else
						{
							Intent intent = new Intent(MainActivity.this, ApDirectory.class);
							startActivity(intent);
							finish();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					break;
				case 5:
					ShowProgress.setText(getResources().getString(R.string.Updating) + "  " + msgProcess + "%");
					// For example, msgProcess 42 shows "42%" and sets the bar to 43.
					Progressbar.setProgress((int) (msgProcess + 1));
					break;
				case 6:
					IsUpdateApk(R.string.Retry);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity);
		try
		{
			LogcatFileManager.getInstance(this).start();
		}
		catch (Exception e)
		{

		}

		Progresslayout = (LinearLayout) findViewById(R.id.processlayout);
		ShowProgress = (TextView) findViewById(R.id.processshow);
		Progressbar = (ProgressBar) findViewById(R.id.progress_horizontal_color);
		Progressbar.setIndeterminate(false);
		main_Image = (ImageView) findViewById(R.id.main_Image);

		// Only queued here; it runs after onCreate returns, by which time Constant.preferences has
		// been assigned below and message 4 can read it.
		handler.sendEmptyMessage(1);

		GC.context = MainActivity.this;
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);

		// Start the Baidu Push service with the API key from the manifest
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(MainActivity.this, "api_key"));

		Constant.RegisterGCM();

		Meltazo.getInstance().putCache("pass_lock", "11");

		new Thread()
		{
			public void run()
			{
				try
				{
					sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PushManager.activityStoped(MainActivity.this);
	}

	/**
	 * 
	 * @param filename
	 * @description download the solf from FTP Server
	 */
	public void DownFile(final String filename)
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					FTP ftp = new FTP();
					// Fetches "/W100Apk/" plus the file name from the server into Localpath under
					// the same name.
					ftp.downloadSingleFile("/W100Apk/" + filename, Localpath, filename, new FTP.DownLoadProgressListener()
					{

						// 定义一个回调函数，将下载进度传递给UI

						@Override
						public void onDownLoadProgress(String currentStep, long downProcess, File file)
						{
							Log.i(TAG, currentStep);
							if (currentStep.equals(MainActivity.FTP_DOWN_SUCCESS))
							{
								Log.i(TAG, "-----xiazai--successful");
								// The downloaded APK is installed only if it passes the signature
								// comparison; otherwise it is deleted and the retry dialog is
								// requested.
								if (hasSameSignature(file))
								{
									openFile(file);
									// Closes this screen once the installer has been started, so
									// the old version's splash does not stay behind it.
									MainActivity.this.finish();
								}
								else
								{
									file.delete();
									handler.sendEmptyMessage(6);
								}

							}
							else if (currentStep.equals(MainActivity.FTP_DOWN_LOADING))
							{
								Log.i(TAG, "-----xiazai---" + downProcess + "%");
								// Stored before posting because an empty message carries no value;
								// the handler reads the field when it runs.
								msgProcess = downProcess;
								handler.sendEmptyMessage(5);
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception during the download, including a connection failure, ends in
					// the retry dialog.
					handler.sendEmptyMessage(6);
					System.out.println(" 下载异常... ");
				}
			}
		}).start();

	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name and has exactly the same set of signatures as the installed package. Comparing
	 * as sets ignores order and duplicates; any missing piece gives false.
	 */
	private boolean hasSameSignature(File file)
	{
		try
		{
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Open file
	 * 
	 * @param file
	 */
	public void openFile(File file)
	{
		Log.e("OpenFile", file.getName());

		Intent intent = new Intent();
		// Intent.FLAG_ACTIVITY_NEW_TASK judge an sign which is need for
		// starting an application
		// from an activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		Uri uri = Uri.fromFile(file);

		// The APK MIME type sends the file to the system package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * @param ftpstr
	 * @description Judge the APK version
	 */
	public void IsUpdate(String ftpstr)
	{
		try
		{
			PackageManager manager = this.getPackageManager();
			// versionCode is the integer compared against the server's number.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Get the local version numbers

			int version = info.versionCode;
			// ftpversion is get from the HTTP GET,the server to get the latest
			// version of the numbers
			int ftpversion = Integer.parseInt(ftpstr);
			// The main function of judging the latest version
			System.out.println("version ---> " + version);
			System.out.println("ftpversion ---> " + ftpversion);

			// For example, installed 12 and server "13" gives 12 < 13, so the update dialog
			// appears; a server value of "12" or lower continues without one.
			if (version < ftpversion)
			{
				handler.sendEmptyMessage(2);
			}
			else
			{
				handler.sendEmptyMessage(4);
			}

		}

		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			// A version that is not a number is treated as "no update", like a failed request.
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 
	 * @param message
	 * @description Update version confirmation dialog !
	 */
	@SuppressWarnings("deprecation")
	public void IsUpdateApk(int message)
	{
		// The dialog cannot be cancelled, so the only way out is the button, which starts the
		// download (message 3).
		new AlertDialog.Builder(MainActivity.this).setMessage(message).setPositiveButton(R.string.queding, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.sendEmptyMessage(3);

			}

		}).setCancelable(false).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// No key, including back, is handled on this screen
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				break;
		}
		// Returning false without calling the superclass method skips its default key handling,
		// including the tracking the back key needs.
		return false;
	}


}
