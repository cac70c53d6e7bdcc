/*
 * Full-screen player for a recorded video whose path and size come from the launching intent's
 * extras, with buttons for sharing it to Facebook, to Instagram or through the system chooser, and
 * for going home. The confirmDelete flag ties the flows together: back first asks whether to
 * delete the video, but starting any share, or answering the dialog, turns that prompt off. A
 * share tip fades in half a second after creation and fades out again on its own. Deleting removes
 * the file and reports it through BitmapFileSaver before the screen finishes.
 */
package com.velritia.collage.ui.camera;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.afolestad.easyvideoplayer.EasyVideoPlayer;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.MediaUtils;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.export.AspectFrameLayout;

public class MediaPlayerActivity extends Activity implements OnClickListener {

	private final String TAG = "ActivityMediaPlayer";

	private EasyVideoPlayer player;
	private String moviePath;
	private ImageView backButton;
	private ImageView homeButton;
	private AspectFrameLayout videoContainer;
	private FrameLayout titleBar;
	private FrameLayout toolBar;
	private FrameLayout shareTips;
	private static final int DELETE_DIALOG_ID = 1;
	private AlertDialog deleteDialog;
	boolean sharing = false;
	/**
	 * Starts true, so leaving with back asks about deletion; any share button or either dialog
	 * answer sets it false, after which back just finishes.
	 */
	private boolean confirmDelete = true;
	private int videoWidth;
	private int videoHeight;

	private void delayMillis(int millis) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_media_player);

		videoContainer = (AspectFrameLayout) findViewById(R.id.view_container);
		player = (EasyVideoPlayer) findViewById(R.id.player);
		backButton = (ImageView) findViewById(R.id.img_back_movie);
		homeButton = (ImageView) findViewById(R.id.img_player_home);
		toolBar = (FrameLayout) findViewById(R.id.player_frame_bar_tool);
		titleBar = (FrameLayout) findViewById(R.id.player_frame_bar_title);
		shareTips = (FrameLayout) findViewById(R.id.ly_share_tips);

		homeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.btn_share_facebook).setOnClickListener(this);
		findViewById(R.id.btn_share_instagram).setOnClickListener(this);
		findViewById(R.id.btn_share_more).setOnClickListener(this);

		// The launching intent must carry extras; "movie_name" is the video's file path, and a
		// missing width or height reads as 0.
		Bundle extras = getIntent().getExtras();
		moviePath = extras.getString("movie_name");
		videoHeight = extras.getInt("video_height");
		videoWidth = extras.getInt("video_width");

		File fMoviePath = new File(moviePath);
		// The player only gets a source when the file is actually there; otherwise it is left
		// without one.
		if (fMoviePath.exists()) {
			player.setSource(Uri.fromFile(fMoviePath));
			String source = "source:" + Uri.fromFile(fMoviePath).toString();
		}
		// Handler() binds to the UI thread's looper here, so the tip animation starts on the main
		// thread 500 ms after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showShareTipsAnimation();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Stopping and nulling the player here lets onPause's null check skip it on any later
		// call.
		if (player != null) {
			player.stop();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// A failure from pause is caught so super.onPause() still runs, which the framework
		// requires.
		try {
			if (player != null) {
				player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void releaseResources() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_movie:
			handleBack();
			break;
		case R.id.btn_share_facebook:
			// Once a share starts the prompt is off, so returning and pressing back simply closes
			// the screen.
			confirmDelete = false;
			shareToFacebook(moviePath);
			break;
		case R.id.btn_share_instagram:
			confirmDelete = false;
			shareToInstagram(moviePath);
			break;
		case R.id.btn_share_more:
			confirmDelete = false;
			shareMore();
			break;
		case R.id.img_player_home:
			goHome();
			break;
		default:
			break;
		}

	}

	private void adjustVideoLayout() {
		// The listener removes itself on its first call, so the sizing runs once, after layout,
		// when display metrics and views are ready.
		videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						videoContainer.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						FrameLayout.LayoutParams containerLP = (FrameLayout.LayoutParams) videoContainer
								.getLayoutParams();
						FrameLayout.LayoutParams toolbarLP = (FrameLayout.LayoutParams) toolBar
								.getLayoutParams();

						int containerHeight;
						int containerWidth;
						int screenHeight = getResources().getDisplayMetrics().heightPixels;
						int screenWidth = getResources().getDisplayMetrics().widthPixels;
						int titleBarHeight = DensityUtils.dpToPx(45f);
						int toolBarHeight = DensityUtils.dpToPx(100f);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						params.leftMargin = 0;
						params.topMargin = 0;
						params.gravity = Gravity.TOP;
						params.width = screenWidth;
						params.height = titleBarHeight;
						titleBar.setLayoutParams(params);

						int availableHeight = screenHeight - toolBarHeight
								- titleBarHeight;
						int availableWidth = screenWidth;

						// keep a 3:4 video area, giving spare height to the tool bar
						if (availableWidth / (float) availableHeight < 0.75f) {
							containerHeight = (int) (availableWidth * 4.0 / 3.0);
							containerWidth = availableWidth;
							toolBarHeight = screenHeight - containerHeight
									- titleBarHeight;
						} else {
							containerHeight = availableHeight;
							containerWidth = (int) (availableHeight * 3.0 / 4.0);
						}

						containerLP.topMargin = titleBarHeight;
						containerLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						containerLP.height = containerHeight;
						containerLP.width = containerWidth;

						videoContainer.setLayoutParams(containerLP);

						toolbarLP.height = toolBarHeight;
						toolBar.setLayoutParams(toolbarLP);
					}
				});
	}

	private void removeDeleteDialog() {
		removeDialog(DELETE_DIALOG_ID);
	}

	private void handleBack() {
		if (confirmDelete) {
			showDeleteDialog();
		} else {
			finish();
		}
	}

	private void shareMore() {
		// The authority must match a FileProvider declared in the manifest, otherwise
		// getUriForFile throws IllegalArgumentException.
		Uri moviePathUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(moviePath));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType ("video/*");
		shareIntent.putExtra (Intent.EXTRA_SUBJECT, "Share");
		shareIntent.putExtra (Intent.EXTRA_STREAM, moviePathUri);
		// The read grant lets the chosen app open the content Uri without storage access of its
		// own.
		shareIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	/**
	 * Fades the tip in over 300 ms; when that ends, a second animator waits 1500 ms, fades it out
	 * over 300 ms and then hides it.
	 */
	private void showShareTipsAnimation() {
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(shareTips,
				"alpha", 0f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.start();
		// Adding the listener after start() still works because the animation only advances on
		// later frames, so its end has not yet fired.
		alphaAnimation.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(
						shareTips, "alpha", 1f, 0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setStartDelay(1500);
				alphaAnimation.start();
				alphaAnimation.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						shareTips.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// Making the view visible while the animator begins at alpha 0 means it appears already
		// faded out rather than flashing at full opacity.
		shareTips.setVisibility(View.VISIBLE);
	}

	private void showShareTips() {
		sharing = true;
		delayMillis(500);
	}

	private void showDeleteDialog() {
		// The dialog is shown before its content is set; setContentView at the end replaces the
		// default content of the already shown window.
		deleteDialog = new AlertDialog.Builder(this).create();
		deleteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
		View deleteLayout = LayoutInflater.from(this).inflate(
				R.layout.video_delete_dlg, null);
		ViewGroup.LayoutParams fParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Button btnYes = (Button) deleteLayout.findViewById(R.id.btn_yes);
		Button btnNo = (Button) deleteLayout.findViewById(R.id.btn_no);

		// Yes deletes the video, reports the deletion, closes the dialog and leaves the screen.
		btnYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File movieFile = new File(moviePath);
				deleteRecursively(movieFile);
				BitmapFileSaver.notifyFileDeleted(moviePath, MediaPlayerActivity.this);
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					deleteDialog = null;
				}
				confirmDelete = false;
				finish();
			}
		});

		// No keeps the file but still leaves the screen; it only clears the dialog and the prompt
		// flag.
		btnNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					deleteDialog = null;
				}
				confirmDelete = false;
				finish();
			}
		});
		deleteDialog.setContentView(deleteLayout, fParams);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the activities
	 * above it, this one included; if no activity matches, the exception is ignored and the user
	 * stays here.
	 */
	private void goHome() {
		try {
			System.gc();
			Intent mainIntent = new Intent();
			mainIntent.setClass(MediaPlayerActivity.this, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private void hideShareTips() {
		sharing = false;
		delayMillis(500);
	}

	private void onShareFinished(String filePath) {
	}

	/**
	 * Shows the dialog with id DELETE_DIALOG_ID, logs the share, and hands off to MediaUtils,
	 * whose callback removes that dialog whatever the success value; the method returns what
	 * MediaUtils returns.
	 */
	private boolean shareToFacebook (String filePath) {
		showProgressDialog();
		Analytics.logEvent("VideoShare", "shareBy", "Facebook");
		return MediaUtils.shareVideoToFacebook(this, filePath, "sync_facebook", null, new MediaUtils.ShareCallback() {
			@Override
			public void onShareResult(boolean success, boolean shareAlbumBecauseRedirect) {
				removeDeleteDialog();
			}
		});
	}

	private boolean shareToInstagram(String filePath) {
		// Unlike shareMore, Instagram receives a plain file Uri built straight from the path.
		Uri uri = Uri.fromFile(new File(filePath));
		showProgressDialog();
		Analytics.logEvent("VideoShare", "shareBy", "Instagram");
		return MediaUtils.shareVideoToInstagram(this, uri, "sync_instagram", null, new MediaUtils.ShareCallback() {
			@Override
			public void onShareResult(boolean success, boolean shareAlbumBecauseRedirect) {
				removeDeleteDialog();
			}
		});
	}

	private void showProgressDialog() {
		showDialog(DELETE_DIALOG_ID);
	}

	private void onPlaybackReady() {
	}

	// remove movie stuff
	public void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File list[] = file.listFiles();
				for (int index = 0; index < list.length; ++index) {
					deleteRecursively(list[index]);
				}
			}
			file.delete();
		}
	}
}
