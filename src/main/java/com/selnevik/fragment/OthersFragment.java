/*
 * Builds the "more" screen, a list of rows that open a web page, feedback, about, the help home or
 * a downloaded user-manual PDF. onCreateView inflates the layout, sets up the activity's shared
 * title bar and wires each row to onClick. It also starts a background probe that stores the
 * manual's Content-Length in the volatile length field. Tapping the guide row runs downloadPdf,
 * which compares a cached copy in external storage with that length. A mismatch starts an
 * OkHttpUtils download tagged with this fragment and shown in a progress dialog; a match opens the
 * file in a PDF viewer.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;

public class OthersFragment extends IP116sSettingBaseFragment implements View.OnClickListener {

	private View view;
	private RelativeLayout rateus_rlt;
	private RelativeLayout other_feedback_rlt;
	private RelativeLayout about_rlt;
	private RelativeLayout other_userGuide_rlt;

	/**
	 * The system property "selnevik.manual.url" overrides the manual address when it is set;
	 * otherwise the built-in default is used.
	 */
	private String pdfUrl = System.getProperty("selnevik.manual.url", "http://downloads.vendor.example/download/P70-UM-EN-V1.0.pdf");

	private FragmentManager ftm;
	private TextView tv_version;
	/**
	 * pdfDir and file stay null until downloadPdf first runs. display and the callback's onError
	 * read them afterwards.
	 */
	private String pdfDir;
	private File file;
	/**
	 * The dialog and its views are created by showBuild, which the DownloadFileCallBack
	 * constructor calls, and are updated by that callback.
	 */
	private Dialog build;
	private TextView buildtitle;
	private Button buildButton;
	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	/**
	 * -1 means the size is unknown: either the probe has not finished or failed, or the server
	 * sent no Content-Length. The getFileSize worker thread writes it and the UI thread reads it,
	 * hence volatile.
	 */
	private volatile int length = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_about, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		// Starts the size probe early, so it has usually finished before the user taps the guide
		// row.
		getFileSize(pdfUrl);
		return view;
	}

	private void initView() {
		other_userGuide_rlt = (RelativeLayout) view.findViewById(R.id.other_userGuide_rlt);
		other_userGuide_rlt.setOnClickListener(this);
		rateus_rlt = (RelativeLayout) view.findViewById(R.id.rateus_rlt);
		rateus_rlt.setOnClickListener(this);
		other_feedback_rlt = (RelativeLayout) view.findViewById(R.id.other_feedback_rlt);
		other_feedback_rlt.setOnClickListener(this);
		
		tv_version = (TextView) view.findViewById(R.id.ip116_others_version_tv);
		// getVersionName returns "" on failure, so the label then shows only the prefix and a
		// space.
		String version = getVersionName(mContext);
		tv_version.setText(getString(R.string.ip116_other_version) + " " + version);
		about_rlt = (RelativeLayout) view.findViewById(R.id.other_about_rlt);
		about_rlt.setOnClickListener(this);
		view.findViewById(R.id.visit_rlt).setOnClickListener(this);
		view.findViewById(R.id.other_help_rlt).setOnClickListener(this);
	}


	/**
	 * The title views belong to the activity and are shared between fragments. Each fragment
	 * therefore resets the icon, visibility, text and listeners, and here both views report to
	 * this fragment's onClick.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);
		actionCenterTitleName.setText(R.string.selnevik_more);
		actionCenterTitleName.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Reads versionName of this app's own package. NameNotFoundException is logged and the empty
	 * default is returned.
	 */
	public String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Rate and visit open WebViewFragment with a fixed
		// URL and a localized title, and help pushes SmanoaHomeFragment.
		int id = v.getId();
		if(id == R.id.ip116s_title_left_imgb){
			onBack();
		}else if (id == R.id.rateus_rlt) {
			String rate = getResources().getString(
					R.string.selnevik_main_left_about_rate);
			startWebFragment(
					"https://play.google.com/store/apps/details?id=com.selnevik.p70",
					rate);
		} else if (id == R.id.other_feedback_rlt) {
			startFeedbackFragment();
		} else if (id == R.id.other_about_rlt) {
			startAboutFragment();
		} else if (id == R.id.other_userGuide_rlt) {
			downloadPdf();
		} else if (id == R.id.visit_rlt) {
			String visit = getResources().getString(
					R.string.selnevik_main_left_about_visit);
			startWebFragment("http://www.vendor.example", visit);
		} else if (id == R.id.other_help_rlt) {
			ftm.beginTransaction().replace(R.id.content_frame, new SmanoaHomeFragment()).addToBackStack(null).commit();
		}
	}

	/**
	 * Each navigation replaces content_frame and adds to the back stack, so popBackStack in onBack
	 * returns to this screen.
	 */
	private void startAboutFragment() {
		FragmentTransaction ft = ftm.beginTransaction();
		AboutFragment about = new AboutFragment();
		ft.replace(R.id.content_frame, about);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The keys "URL" and "title" must match the ones WebViewFragment reads from its arguments.
	 */
	private void startWebFragment(String url, String title) {
		FragmentTransaction ft = ftm.beginTransaction();
		WebViewFragment web_fragemt = new WebViewFragment();

		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("title", title);
		web_fragemt.setArguments(bundle);

		ft.replace(R.id.content_frame, web_fragemt);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void startFeedbackFragment() {
		ftm.beginTransaction();
		FeedbackFragment feedback = new FeedbackFragment();
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, feedback);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pops the current back-stack entry and calls showToggle on the base class's main. Returning
	 * true reports the back press as handled.
	 */
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		main.showToggle();
		return true;
	}

	private void downloadPdf() {
		pdfDir = Environment.getExternalStorageDirectory() + "/p70";
		file = new File(pdfDir, "help_p70.pdf");

		Log.e("tag", "length ==start========= "+length);
		// If the size is still unknown, the probe runs again and the UI thread sleeps 500 ms to
		// give it time. If length is still -1 after that, the check below can never match, because
		// file.length() is never negative, so the manual is downloaded.
		if(length==-1){
			getFileSize(pdfUrl);
			SystemClock.sleep(500);
		}
		Log.e("tag", "length ==after========= "+length);

		// The cached copy is reused only when its byte count equals the server's. For example, a
		// 2,000,000-byte server size and a 2,000,000-byte file opens directly, while a
		// 1,500,000-byte file is downloaded again.
		if (!(file.exists() && file.length() == length)) {
			// tag(this) links the request to this fragment so cancelTag can abort it. Creating the
			// callback also opens the progress dialog.
			OkHttpUtils.get(pdfUrl).tag(this).execute(new DownloadFileCallBack(pdfDir, "help_p70.pdf"));
		}else{
			display();
		}

	}

	/**
	 * Runs on its own thread because Android forbids network I/O on the main thread.
	 * Accept-Encoding "identity" asks for an uncompressed response, so Content-Length matches the
	 * bytes later saved to disk. On any exception length is left unchanged.
	 */
	private void getFileSize(final String pdfUrl){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url=new URL(pdfUrl);
					HttpURLConnection connection=(HttpURLConnection) url.openConnection();
					connection.setRequestProperty("Accept-Encoding", "identity");
					connection.connect();
					length=connection.getContentLength();
					connection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Saves the response as destFileDir/destFileName. The dialog is shown in the constructor, so
	 * build and its views exist before any callback arrives.
	 */
	private class DownloadFileCallBack extends FileCallback{

		public DownloadFileCallBack(String destFileDir, String destFileName) {
			super(destFileDir, destFileName);
			showBuild();
		}

		@Override
		public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
			// Turns the 0..1 fraction into a percentage with two decimals. For example, 0.12345
			// becomes round(1234.5) = 1235, then 12.35%, and the bar gets (int) 12.35 = 12.
			buildtitle.setText(Math.round(progress * 10000) * 1.0f / 100 + "%");
			buildProgessBer_conn.setProgress((int)(Math.round(progress * 10000) * 1.0f / 100));
		}

		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			// Deletes the partial file so a later tap does not take it for the finished manual. No
			// toast is shown for a user cancel, and with no response an empty code is passed to
			// getFailType.
			file.delete();
			build.dismiss();
			if (!call.isCanceled()) {
				ToastUtil.showToast(SystemUtility.getFailType(response == null ? "" : String.valueOf(response.code())));
			}
		}

		@Override
		public void onSuccess(File file, Call call, Response response) {
			// Opens the file through the outer display, which uses the outer file field, not this
			// parameter.
			display();
			build.dismiss();
		}
	}

	private void display(){
		// Sends a file Uri with the PDF MIME type to any viewer activity. Nothing happens if the
		// file is missing.
		if(file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 当系统中没有可支持打开pdf的软件时应该有所提示
				ToastUtil.showToast(R.string.selnevik_no_pdf_viewer);
			}
		}
	}

	/**
	 * Reuses the connecting-dialog layout as a download dialog: the step progress bar is hidden,
	 * the horizontal bar shows progress and the text view shows the percentage. The dialog is
	 * shown before its content view is set, and a touch outside does not close it.
	 */
	private void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildtitle.setTextColor(getResources().getColor(R.color.pt180_gray2));
		buildProgessBer_conn.setVisibility(View.VISIBLE);
		buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		
		buildButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels every request tagged with this fragment, which triggers onError with a
				// cancelled call, so no toast is shown.
				OkHttpUtils.getInstance().cancelTag(OthersFragment.this);
				build.dismiss();
			}
		});
		
	}

	@Override
	public void onDestroy() {
		// Cancels any download still tagged with this fragment before it is destroyed.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}
}
