/*
 * Runs a single-screen drawing app in which overlaid panels, shown and hidden by visibility, act
 * as windows: a start grid, pickers, popups, a brush-style panel, an image preview with crop,
 * effects and adjustments, and an exit window. Button handlers named in the layout dispatch on the
 * view's tag or text string. Two enum fields carry intent across taps: currPopupEvent decides what
 * the popup's buttons do, and currPilihanThumbEvent decides what a tap on a shared thumbnail grid
 * means. Picked or photographed images flow through bmpGalleryOriginal, are edited in the preview,
 * and are committed by imagePrevBtnClick according to currOpenCode. Saving snapshots layout
 * drawing caches to PNG files, then may start anew or exit according to afterSaveOption.
 */
package com.mitetix.bukugambar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitetix.bukugambar.customview.CropView;
import com.mitetix.bukugambar.customview.MewarnaiView;
import com.mitetix.bukugambar.customview.MewarnaiView.DrawMode;
import com.mitetix.bukugambar.customview.MyTextView;
import com.mitetix.bukugambar.dataaccess.ThumbData;
import com.mitetix.bukugambar.dataobject.ThumbItem;
import com.mitetix.bukugambar.opengl.ImageRenderer;
import com.mitetix.bukugambar.opengl.ImageRenderer.EffectType;
import com.mitetix.bukugambar.util.ThumbAdapter;
import com.mitetix.bukugambar.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity owns every panel and forwards drawing state (colour, alpha, size, mode, erase,
 * zoom) to the MewarnaiView, keeping the two in step through modeKuas and modeFloodFill. It also
 * receives the seek-bar callbacks for the brush size, the brush alpha and both adjustment bars.
 */
@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class MainActivity extends Activity implements OnSeekBarChangeListener {

	// Holds the "rate" flag and the "exitCount" counter that exitBtnClick, rate and exit read and
	// write.
	private SharedPreferences shared;
	private RelativeLayout rlMewarnai, rlKanvas, exitWindow, rlFloodFill, pilihanWarna;
	private MewarnaiView mewarnai;
	private LinearLayout llMenu, llZoom, llFloodFill, llKuas, llHapus, homeWindow, llPilihWarna, llBrushStyle;
	private ImageView ivZoom, backgroundCanvas, frameImage, btnPilihWarna, btnPilihUkuran;
	// Zoom factor for rlFloodFill, kept between 1 and 5 by the zoom touch listener and put back to
	// 1 by startNew.
	private float scale = 1;
	private ThumbData td;
	private ThumbAdapter thumbAdapter;
	private GridView gvHome, gvPilihanThumb, gvWarna;
	private RelativeLayout pilihanWindow;

	private LinearLayout rlBrushStyle;
	private MyTextView tvSizeValue, tvTransparentValue;
	private SeekBar sbSize, sbTransparent;
	private ImageView ivBrushStyle, ivPrevBrushStyle;
	// color is a six-digit hex string without '#', prefixed with "#FF" wherever it is parsed for a
	// view; alignTextBrush is "left", "center" or "right" and is handed to Util.drawText.
	private String color, alignTextBrush;
	// Brush size is the size seek-bar progress times measureSize, so it scales with screen height.
	private float ukuran;
	// Brush alpha from 1 to 255; the seek bar maps 0 up to 1.
	private int transparent;
	// True while the brush is the plain shape rather than a bitmap; while true,
	// imageEditBrushClick ignores rotate and flip.
	private boolean isDrawXMLShape = true;
	private Bitmap bmpBrush;
	// Chooses between DrawMode.ImageFromGallery and DrawMode.ImageFromLibrary whenever a brush
	// bitmap is applied, so it must be set before setBrushBitmap or modeKuas runs.
	private boolean imageModeFromGallery;

	private LinearLayout llTextBrush;
	private EditText etTextBrush;
	private LinearLayout btnBoldTextBrush, btnItalicTextBrush, btnAlignLeft, btnAlignCenter, btnAlignRight;
	private boolean isBoldTextBrush, isItalicTextBrush;
	private Typeface face;
	private Spinner fontSpinner;
	
	// Screen height divided by 800, used to scale brush sizes across devices.
	private float measureSize;
	
	private RelativeLayout rlImageFilter;
	private RelativeLayout rlImagePrev;
	private ImageView ivImagePrev;
	private CropView cropView;
	private RelativeLayout rlImagePrevToolbar;
	private LinearLayout llImagePrevBtn;
	private LinearLayout llCropBtn;
	
	private ImageRenderer imgRenderer;
	private GLSurfaceView mEffectView;
	private HorizontalScrollView hsvEffect, hsvAdjustment;
	// The image currently open in the preview; rotate, flip, crop, effects and adjustments each
	// replace it with their result.
	private Bitmap bmpGalleryOriginal;
	
	private LinearLayout llbtnColorPar2;
	private ImageView btnColorPar1, btnColorPar2;
	private LinearLayout llAdjustment, llSbAdj1, llSbAdj2, llColorAdj;
	private MyTextView tvAdjTitle, tvAdj1, tvAdj2;
	private MyTextView tvAdj1Value, tvAdj2Value;
	private SeekBar sbAdj1, sbAdj2;

	// Last page shown in the colour picker for each of its three uses, so reopening it returns to
	// that page.
	private int currPageColor=0, currPageBackground=0, currPageAdj=0;
	// Adjustment parameters derived from the two seek bars by setTvAdjValue and sent to the
	// renderer by setAdjustmentPreview.
	private float currPar1, currPar2;
	// adjustmentMode is the text of the tapped adjustment button and is compared with fixed
	// labels; currColorPickMode is the tag of the colour button being edited ("colorPar1" or
	// "colorPar2").
	private String adjustmentMode, currColorPar1, currColorPar2, currColorPickMode;
	
	// Set by openCamera and read back in onActivityResult, because the camera writes to this file
	// rather than returning the image.
	private Uri takePicUri;
	private File storageDir;
	private MyTextView txtPage;
	private LinearLayout llNext, llPrev;
	private LinearLayout popupWindow;
	private MyTextView txtTitlePopup, txtBodyPopup, btnOkPopup, btnNoPopup, btnCancelPopup;
	private LinearLayout btnHideToolbar;
	private RelativeLayout rlToolbar;
	private RelativeLayout helpWindow;
	// Decides what okPopupClick and noPopupClick do for the popup now on screen.
	private enum PopupEvent {HomeShare, StartNew, TakePicture, TakeGallery, OpenGalleryShape, OpenGalleryFrame, OpenGalleryBrush, OpenFileCamera, OpenFileGallery, Exit, ExitRate}
	private enum PopupType {OK, YesNo, YesNoCancel}
	private PopupEvent currPopupEvent;
	private PilihanThumbEvent currPilihanThumbEvent;
	private MyTextView txtTitlePilihan;
	private MyTextView btnClosePilihanWindow;
	private MyTextView txtTitleWarna, txtTitleHelp, txtTitleExit;
	// Action to run after a save from the save grid: nothing, a new drawing, or exit.
	private enum AfterSaveOption {NoAction, New, Exit}
	private AfterSaveOption afterSaveOption;
	// Decides what thumbClick does with a tap; the three grids share this one state.
	private enum PilihanThumbEvent {PilihanNew, PilihFrame, PilihBackground, PilihWarna, PilihUkuran, PilihBackgroundWarna, PilihBrush, PilihSave, PilihWarnaAdj, PilihShare}
	private enum SaveOption {SaveBackground, SaveBrush, SaveTransparent}
	// Where an image chosen from the gallery or camera goes once the preview is confirmed.
	private enum OpenCode {Background, Brush, Frame, OpenPicture};  
	private OpenCode currOpenCode;
	// Binds every view, hides all overlays, wires the grids and seek bars, sets up the GL effect
	// view and applies the starting brush: red, full alpha, size 15 times measureSize.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Loads a banner ad into the layout's AdView.
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

	    shared = getSharedPreferences("BukuGambarPrefs", Context.MODE_PRIVATE);

		td = new ThumbData(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// For example, a 1600-pixel-tall screen gives 2.0, and the starting size becomes 15 × 2.0
		// = 30.
		measureSize = displaymetrics.heightPixels / 800f;
		
		rlMewarnai = (RelativeLayout) findViewById(R.id.rlMewarnai);
		rlKanvas = (RelativeLayout) findViewById(R.id.rlKanvas);
		rlFloodFill = (RelativeLayout) findViewById(R.id.rlFloodFill);
		mewarnai = (MewarnaiView) findViewById(R.id.mewarnai);
		backgroundCanvas = (ImageView) findViewById(R.id.backgroundCanvas);
		frameImage = (ImageView) findViewById(R.id.frameImage);
		backgroundCanvas.setVisibility(View.GONE);
		ivZoom = (ImageView) findViewById(R.id.ivZoom);
		ivZoom.setVisibility(View.GONE);
		// Handles zooming while the zoom tool is on: two fingers scale rlFloodFill, one finger
		// moves its pivot so a different part is magnified.
		ivZoom.setOnTouchListener(new View.OnTouchListener() {
			float lastDistance;
			float initX, initY;
			float currentDistance;
			int lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// The spread is measured from where the first finger came down to the second
					// finger's current point, not between the two current points.
					initDistance = (float) Math.sqrt(Math.pow(initX - event.getX(1), 2) + Math.pow(initY - event.getY(1), 2));
					lastDistance = initDistance;
					isMultitouch = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isMultitouch) {
						if (MotionEventCompat.getPointerCount(event) > 1) {
							currentDistance = (float) Math.sqrt(Math.pow(initX - event.getX(1), 2) + Math.pow(initY - event.getY(1), 2));
							// Each move event changes the scale by a fixed 0.05 step in the
							// direction of the pinch, whatever the size of the movement.
							if (lastDistance < currentDistance) {
								scale += 0.05f;
							} else {
								scale -= 0.05f;
							}
							lastDistance = currentDistance;

							// Clamps the zoom to 1..5; for example, a pinch that would reach 5.05
							// stays at 5.
							if (scale < 1)
								scale = 1;
							else if (scale > 5)
								scale = 5;
							rlFloodFill.setScaleX(scale);
							rlFloodFill.setScaleY(scale);
						} 
					} else {
						// ACTION_DOWN resets lastX and lastY to 0, so the first move only records
						// the position and shifts the pivot by zero.
						if (lastX == 0)
							lastX = (int) event.getX();
						if (lastY == 0)
							lastY = (int) event.getY();

						// The pivot moves against the finger: dragging 30 pixels to the right
						// lowers the pivot's x by 30.
						int difx = (int) (lastX - event.getX());
						int dify = (int) (lastY - event.getY());
						int px = (int) (rlFloodFill.getPivotX() + difx);
						int py = (int) (rlFloodFill.getPivotY() + dify);
						// Keeps the pivot inside rlMewarnai's bounds so the zoom stays anchored on
						// the drawing area.
						if (px < 0)
							px = 0;
						if (py < 0)
							py = 0;
						if (px > rlMewarnai.getWidth())
							px = rlMewarnai.getWidth();
						if (py > rlMewarnai.getHeight())
							py = rlMewarnai.getHeight();
						rlFloodFill.setPivotX(px);
						rlFloodFill.setPivotY(py);
						
						lastX = (int) event.getX();
						lastY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					isMultitouch = false;
					break;
				case MotionEvent.ACTION_DOWN:
					initX = event.getX();
					initY = event.getY();
					lastX = 0;
					lastY = 0;
					break;
				}
				// Returns true to consume every event, so the view keeps getting the move and up
				// events of the gesture.
				return true;
			}

			float initDistance;
			boolean isMultitouch = false;

		});

		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		llMenu.setVisibility(View.GONE);

		rlToolbar = (RelativeLayout) findViewById(R.id.rlToolbar);
		btnHideToolbar = (LinearLayout) findViewById(R.id.btnHideToolbar);
		
		llPilihWarna = (LinearLayout) findViewById(R.id.llPilihWarna);
		llBrushStyle = (LinearLayout) findViewById(R.id.llBrushStyle);
		btnPilihWarna = (ImageView) findViewById(R.id.btnPilihWarna);
		btnPilihUkuran = (ImageView) findViewById(R.id.btnPilihUkuran);

		llZoom = (LinearLayout) findViewById(R.id.llZoom);
		llFloodFill = (LinearLayout) findViewById(R.id.llFloodFill);
		llKuas = (LinearLayout) findViewById(R.id.llKuas);
		llHapus = (LinearLayout) findViewById(R.id.llHapus);
		
		popupWindow = (LinearLayout) findViewById(R.id.popupWindow);
		txtTitlePopup = (MyTextView) findViewById(R.id.txtTitlePopup);
		txtTitlePopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		txtBodyPopup = (MyTextView) findViewById(R.id.txtBodyPopup);
		popupWindow.setVisibility(View.GONE);
		btnOkPopup = (MyTextView) findViewById(R.id.btnOkPopup);
		btnNoPopup = (MyTextView) findViewById(R.id.btnNoPopup);
		btnCancelPopup = (MyTextView) findViewById(R.id.btnCancelPopup);

		txtTitleHelp = (MyTextView) findViewById(R.id.txtTitleHelp);
		txtTitleHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		helpWindow = (RelativeLayout) findViewById(R.id.helpWindow);
		helpWindow.setVisibility(View.GONE);
		
		txtTitlePilihan = (MyTextView) findViewById(R.id.txtTitlePilihan);
		txtTitlePilihan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		btnClosePilihanWindow = (MyTextView) findViewById(R.id.btnClosePilihanWindow);
		
		txtPage = (MyTextView) findViewById(R.id.txtPage);
		txtPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		llNext = (LinearLayout) findViewById(R.id.llNext);
		llPrev = (LinearLayout) findViewById(R.id.llPrev);

		gvPilihanThumb = (GridView) findViewById(R.id.gvPilihanThumb);
		gvPilihanThumb.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				thumbClick(parent, v, position, id);
			}
		});
		
		homeWindow = (LinearLayout) findViewById(R.id.homeWindow);
		gvHome = (GridView) findViewById(R.id.gvHome);
		gvHome.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				thumbClick(parent, v, position, id);
			}
		});
		// Fills the start grid and sets the thumb event to PilihanNew, so the first tap on the
		// home grid is handled as a start choice.
		setGvPilihanNew();

		pilihanWindow = (RelativeLayout) findViewById(R.id.pilihanWindow);
		pilihanWindow.setVisibility(View.GONE);

		txtTitleExit = (MyTextView) findViewById(R.id.txtTitleExit);
		txtTitleExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		exitWindow = (RelativeLayout) findViewById(R.id.exitWindow);
		exitWindow.setVisibility(View.GONE);

		rlBrushStyle = (LinearLayout) findViewById(R.id.rlBrushStyle);
		rlBrushStyle.setVisibility(View.GONE);
		tvSizeValue = (MyTextView) findViewById(R.id.tvSizeValue);
		sbSize = (SeekBar) findViewById(R.id.sbSize);
		tvTransparentValue = (MyTextView) findViewById(R.id.tvTransparentValue);
		sbTransparent = (SeekBar) findViewById(R.id.sbTransparent);
		ivPrevBrushStyle = (ImageView) findViewById(R.id.ivPrevBrushStyle);
		ivBrushStyle = (ImageView) findViewById(R.id.ivBrushStyle);
		sbSize.setOnSeekBarChangeListener(this);
		sbTransparent.setOnSeekBarChangeListener(this);
		imageModeFromGallery = false;

		llTextBrush = (LinearLayout) findViewById(R.id.llTextBrush);
		llTextBrush.setVisibility(View.GONE);
		etTextBrush = (EditText) findViewById(R.id.etTextBrush);
		btnBoldTextBrush = (LinearLayout) findViewById(R.id.btnBoldTextBrush);
		btnItalicTextBrush = (LinearLayout) findViewById(R.id.btnItalicTextBrush);
		btnAlignLeft = (LinearLayout) findViewById(R.id.btnAlignLeft);
		btnAlignCenter = (LinearLayout) findViewById(R.id.btnAlignCenter);
		btnAlignRight = (LinearLayout) findViewById(R.id.btnAlignRight);
		
		fontSpinner = (Spinner) findViewById(R.id.fontSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.font_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(adapter);
		// Built-in fonts keep bold and italic; asset fonts load "fonts/<name>.ttf" with spaces
		// removed and lower-cased (e.g. "My Font" gives "fonts/myfont.ttf"), and bold and italic
		// are hidden and cleared.
		fontSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        String fontselected = parent.getItemAtPosition(pos).toString();
		        fontselected = fontselected.toLowerCase().replaceAll("\\s", "");
		        if (fontselected.equals("default")) {
		        	face = Typeface.DEFAULT;
		        	btnBoldTextBrush.setVisibility(View.VISIBLE);
	        		btnItalicTextBrush.setVisibility(View.VISIBLE);
		        } else {
		        	face = Typeface.createFromAsset(getAssets(), "fonts/" + fontselected + ".ttf");
		        	btnBoldTextBrush.setVisibility(View.GONE);
		    		btnBoldTextBrush.setBackgroundResource(R.drawable.tombol);
		    		btnItalicTextBrush.setVisibility(View.GONE);
		    		btnItalicTextBrush.setBackgroundResource(R.drawable.tombol);
		    		isBoldTextBrush = false;
		    		isItalicTextBrush = false;		    		
		        }
	    		etTextBrush.setTypeface(face);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		 
		    }
		});

		rlImageFilter = (RelativeLayout) findViewById(R.id.rlImageFilter);
		rlImageFilter.setVisibility(View.GONE);
		rlImagePrev = (RelativeLayout) findViewById(R.id.rlImagePrev);
		rlImagePrev.setVisibility(View.GONE);
		ivImagePrev = (ImageView) findViewById(R.id.ivImagePrev);
		cropView = (CropView) findViewById(R.id.cropView);
		cropView.setVisibility(View.GONE);
		rlImagePrevToolbar = (RelativeLayout) findViewById(R.id.rlImagePrevToolbar);
		llImagePrevBtn = (LinearLayout) findViewById(R.id.llImagePrevBtn);
		llCropBtn = (LinearLayout) findViewById(R.id.llCropBtn);
		llCropBtn.setVisibility(View.GONE);

		imgRenderer = new ImageRenderer();
		mEffectView = (GLSurfaceView) findViewById(R.id.effectsview);
		// Uses OpenGL ES 2 and draws only on requestRender, so every change to the renderer must
		// be followed by mEffectView.requestRender.
		mEffectView.setEGLContextClientVersion(2);
		mEffectView.setRenderer(imgRenderer);
		mEffectView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		hsvEffect = (HorizontalScrollView) findViewById(R.id.hsvEffect);
		hsvAdjustment = (HorizontalScrollView) findViewById(R.id.hsvAdjustment);
		llAdjustment = (LinearLayout) findViewById(R.id.llAdjustment);
		llSbAdj1 = (LinearLayout) findViewById(R.id.llSbAdj1);
		llSbAdj2 = (LinearLayout) findViewById(R.id.llSbAdj2);
		llColorAdj = (LinearLayout) findViewById(R.id.llColorAdj);
		llbtnColorPar2 = (LinearLayout) findViewById(R.id.llbtnColorPar2);
		btnColorPar1 = (ImageView) findViewById(R.id.btnColorPar1);
		btnColorPar2 = (ImageView) findViewById(R.id.btnColorPar2);
		tvAdjTitle = (MyTextView) findViewById(R.id.tvAdjTitle);
		sbAdj1 = (SeekBar) findViewById(R.id.sbAdj1);
		sbAdj1.setOnSeekBarChangeListener(this);
		sbAdj2 = (SeekBar) findViewById(R.id.sbAdj2);
		sbAdj2.setOnSeekBarChangeListener(this);
		tvAdj1 = (MyTextView) findViewById(R.id.tvAdj1);
		tvAdj2 = (MyTextView) findViewById(R.id.tvAdj2);
		tvAdj1Value = (MyTextView) findViewById(R.id.tvAdj1Value);
		tvAdj2Value = (MyTextView) findViewById(R.id.tvAdj2Value);
		
		txtTitleWarna = (MyTextView) findViewById(R.id.txtTitleWarna);
		txtTitleWarna.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		pilihanWarna = (RelativeLayout) findViewById(R.id.pilihanWarna);
		gvWarna = (GridView) findViewById(R.id.gvWarna);
		gvWarna.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				thumbClick(parent, v, position, id);
			}
		});
		pilihanWarna.setVisibility(View.GONE);
		isBoldTextBrush = false;
		isItalicTextBrush = false;
		alignTextBrush = "left";
		color = "FF0000";
		ukuran = 15 * measureSize;
		transparent = 255;
		// Pushes the starting colour and size into the drawing view so it matches the controls
		// before any touch.
		mewarnai.setColor(color, transparent);
		mewarnai.setUkuranKuas(ukuran);
		tvSizeValue.setText(String.valueOf((int) ukuran));
		sbSize.setProgress(15);
		// Integer arithmetic: 255 / 255 * 100 gives 100.
		tvTransparentValue.setText(String.valueOf(transparent / 255 * 100));
		sbTransparent.setProgress(transparent);		
		
		afterSaveOption = AfterSaveOption.NoAction;

		frameImage.setVisibility(View.GONE);

		// storageDir is set only when external storage is writable here; the "Photlot" folder
		// under Pictures is created if absent.
		if (Util.isWriteableExternalStorate()) {
			storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photlot");
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
		}
	}
	// Size and alpha apply at once to the drawing view and the preview; the adjustment bars only
	// update their labels, and rendering waits for onStopTrackingTouch.
	public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sbSize:
			// A progress of 0 becomes 1, so the brush size is never 0.
			if (progresValue == 0) progresValue=1;
			ukuran = progresValue * measureSize;
			tvSizeValue.setText(String.valueOf((int) ukuran));
			mewarnai.setUkuranKuas(ukuran);
			resetBrushSizePreview();
			break;
		case R.id.sbTransparent:
			if (progresValue == 0) progresValue=1;
			transparent = progresValue;
			// Shown as a percentage: progress 128 gives 128 / 255 × 100 ≈ 50.
			tvTransparentValue.setText(String.valueOf((int) (transparent / 255f * 100)));
			mewarnai.setColor(color, transparent);
			ivPrevBrushStyle.setAlpha(transparent);
			break;
		case R.id.sbAdj1:
			setTvAdjValue();
			break;
		case R.id.sbAdj2:
			setTvAdjValue();
			break;
		}
	}
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	// Renders the adjustment preview only when the finger lifts, not on every step of the drag.
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.sbAdj1:
			setAdjustmentPreview();
			break;
		case R.id.sbAdj2:
			setAdjustmentPreview();
			break;
		}
	}

	// Dispatches toolbar and menu buttons by their tag string.
	public void toolbarClick(View v) {
		if (v.getTag().toString().equals("home")) {
			llMenu.setVisibility(View.GONE);
			popupShow(getString(R.string.start_new_title_dialog), getString(R.string.start_new_message), PopupEvent.StartNew, PopupType.YesNoCancel);
		} else if (v.getTag().toString().equals("menu")) {
			if (llMenu.getVisibility() == View.VISIBLE)
				llMenu.setVisibility(View.GONE);
			else 
				llMenu.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().equals("zoom")) {
			// Zoom hides the eraser and colour or brush buttons and shows the transparent ivZoom
			// overlay that takes the touches.
			llZoom.setBackgroundResource(R.drawable.tombolclick);
			llFloodFill.setBackgroundResource(R.drawable.tombol);
			llKuas.setBackgroundResource(R.drawable.tombol);
			llHapus.setVisibility(View.GONE);
			
			llPilihWarna.setVisibility(View.GONE);
			llBrushStyle.setVisibility(View.GONE);
			
			mewarnai.setZoom(true);
			ivZoom.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().equals("floodfill")) {
			modeFloodFill();
		} else if (v.getTag().toString().equals("kuas")) {
			modeKuas();
		} else if (v.getTag().toString().equals("hapus")) {
			// The eraser toggles: when it is already on, the tap returns to flood fill or brush,
			// whichever mode the drawing view is in.
			if (mewarnai.getErase()) {
				if (mewarnai.getDrawMode() == DrawMode.FloodFill)
					modeFloodFill();
				else 
					modeKuas();
			} else {
				llHapus.setBackgroundResource(R.drawable.tombolclick);
				ivZoom.setVisibility(View.GONE);
				llPilihWarna.setVisibility(View.GONE);
				llBrushStyle.setVisibility(View.GONE);
				// In flood-fill mode the fill snapshot is refreshed before erasing starts.
				if (mewarnai.getDrawMode() == DrawMode.FloodFill)
					setFloodFill();

				mewarnai.setErase(true);
				mewarnai.setZoom(false);
				// Erasing draws with alpha 0; modeKuas and modeFloodFill restore the chosen colour
				// afterwards.
				mewarnai.setColor("000000", 0);
			}
		} else if (v.getTag().toString().equals("warna")) {
			pilihanWarna.setVisibility(View.VISIBLE);
			txtTitlePilihan.setText(R.string.title_pilih_warna);
			gvPilihanThumb.setVisibility(View.VISIBLE);
			rlBrushStyle.setVisibility(View.GONE);
			llTextBrush.setVisibility(View.GONE);
			// The colour picker opens on the last page used for brush colours.
			setGvPilihWarna(currPageColor);
			currPilihanThumbEvent = PilihanThumbEvent.PilihWarna;
			if (mewarnai.getDrawMode() == DrawMode.FloodFill)
				modeFloodFill();
			else
				modeKuas();
		} else if (v.getTag().toString().equals("brushStyle")) {
			pilihanWindow.setVisibility(View.VISIBLE);
			txtTitlePilihan.setText(R.string.title_pilih_brush);
			gvPilihanThumb.setVisibility(View.GONE);
			rlBrushStyle.setVisibility(View.VISIBLE);
			llTextBrush.setVisibility(View.GONE);
		} else if (v.getTag().toString().equals("undo")) {
			mewarnai.undo();
			// After undo or redo the flood-fill snapshot is retaken so later fills see the
			// restored picture.
			if (mewarnai.getDrawMode() == DrawMode.FloodFill)
				setFloodFill();
		} else if (v.getTag().toString().equals("redo")) {
			mewarnai.redo();
			if (mewarnai.getDrawMode() == DrawMode.FloodFill)
				setFloodFill();
		} else if (v.getTag().toString().equals("simpan")) {
			llMenu.setVisibility(View.GONE);
			// Opens the save grid with no afterSaveOption change, so saving from the menu only
			// saves.
			openSave();
		} else if (v.getTag().toString().equals("share")) {
			llMenu.setVisibility(View.GONE);
			openShare();
		} else if (v.getTag().toString().equals("help")) {
			llMenu.setVisibility(View.GONE);
			helpWindow.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().equals("frame")) {
			llMenu.setVisibility(View.GONE);
			pilihanWindow.setVisibility(View.VISIBLE);
			txtTitlePilihan.setText(R.string.title_pilih_frame);
			gvPilihanThumb.setVisibility(View.VISIBLE);
			rlBrushStyle.setVisibility(View.GONE);
			llTextBrush.setVisibility(View.GONE);
			setGvPilihFrame();
		} else if (v.getTag().toString().equals("background")) {
			llMenu.setVisibility(View.GONE);
			pilihanWindow.setVisibility(View.VISIBLE);
			txtTitlePilihan.setText(R.string.background_title_dialog);
			gvPilihanThumb.setVisibility(View.VISIBLE);
			rlBrushStyle.setVisibility(View.GONE);
			llTextBrush.setVisibility(View.GONE);
			setGvPilihBackground();
		}
	}

	public void showHideToolbarClick(View view) {
		if (view.getTag().toString().equals("hide")) {
			rlToolbar.setVisibility(View.GONE);
			btnHideToolbar.setVisibility(View.GONE);
		} else {
			rlToolbar.setVisibility(View.VISIBLE);
			btnHideToolbar.setVisibility(View.VISIBLE);
		}
		
	}
	
	// Switches the picker from the brush-style panel to the list of brush sizes and shapes.
	public void pilihBrushClick(View view) {
		gvPilihanThumb.setVisibility(View.VISIBLE);
		rlBrushStyle.setVisibility(View.GONE);
		llTextBrush.setVisibility(View.GONE);
		setGvPilihUkuran();		
	}
	
	// Builds three save thumbnails at width 100: the canvas cropped to its drawn content, the full
	// transparent canvas, and the canvas with background; thumbClick maps ids 0, 1 and 2 to the
	// same three choices in this order.
	private void setGvPilihanSave() {
		// Each drawing cache is read and resized before it is destroyed, since the resized copy is
		// what the grid keeps.
		rlMewarnai.setDrawingCacheEnabled(true);
		Bitmap bmp3 = Util.resizeWidthProp(rlMewarnai.getDrawingCache(), 100);
		rlMewarnai.destroyDrawingCache();
		rlKanvas.setDrawingCacheEnabled(true);
		Bitmap bmp2 = Util.resizeWidthProp(rlKanvas.getDrawingCache(), 100);
		Bitmap bmp1 = Util.cropBitmapTransparency(bmp2);
		rlKanvas.destroyDrawingCache();

		Bitmap[] arr = { bmp1, bmp2, bmp3 };
		td.setArrPilihanSave(arr);
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_save_layout, td.getDataPilihanSave());
		gvPilihanThumb.setAdapter(thumbAdapter);
		gvPilihanThumb.setNumColumns(1);
	}
	
	// Fills the two-column start grid; the event is reset here so home-grid taps are read as start
	// choices.
	private void setGvPilihanNew() {
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_home_layout, td.getDataPilihanNew());
		gvHome.setAdapter(thumbAdapter);
		gvHome.setNumColumns(2);
		currPilihanThumbEvent = PilihanThumbEvent.PilihanNew;
	}
	
	private void setGvPilihFrame() {
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_frame_layout, td.getDataFrame(0, 7));
		gvPilihanThumb.setAdapter(thumbAdapter);
		gvPilihanThumb.setNumColumns(3);
		currPilihanThumbEvent = PilihanThumbEvent.PilihFrame;
	}
	
	private void setGvPilihBackground() {
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_layout, td.getDataPilihanBackground());
		gvPilihanThumb.setAdapter(thumbAdapter);
		gvPilihanThumb.setNumColumns(3);
		currPilihanThumbEvent = PilihanThumbEvent.PilihBackground;
	}
	
	// Shows colour page groupId (0 to 8) as 1 to 9 and hides Prev on the first page and Next on
	// the last.
	private void setGvPilihWarna(int groupId) {
		txtPage.setText(groupId + 1 + "");
		if (groupId > 0) llPrev.setVisibility(View.VISIBLE); else llPrev.setVisibility(View.INVISIBLE);
		if (groupId < 8) llNext.setVisibility(View.VISIBLE); else llNext.setVisibility(View.INVISIBLE);		
		
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_warna_layout, td.getDataPilihWarna(groupId));
		gvWarna.setAdapter(thumbAdapter);
		gvWarna.setNumColumns(5);
	}
	
	private void setGvPilihUkuran() {
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_ukuran_layout, td.getDataPilihanBrush());
		gvPilihanThumb.setAdapter(thumbAdapter);
		gvPilihanThumb.setNumColumns(4);
		currPilihanThumbEvent = PilihanThumbEvent.PilihUkuran;
	}
	
	private void setGvPilihBrush(int start, int end) {
		thumbAdapter = new ThumbAdapter(this, R.layout.thumb_layout, td.getDataBentuk(start, end));
		gvPilihanThumb.setAdapter(thumbAdapter);
		gvPilihanThumb.setNumColumns(4);
		currPilihanThumbEvent = PilihanThumbEvent.PilihBrush;
	}	
	
	// Reads the page kept for the current picker use, moves one step, shows it, and stores it
	// back. Outside the three colour uses the page starts from 0 and is not stored.
	public void nextPrevClick(View v) {
		int page = 0;
		if (currPilihanThumbEvent == PilihanThumbEvent.PilihWarna) page = currPageColor;
		else if (currPilihanThumbEvent == PilihanThumbEvent.PilihBackgroundWarna) page = currPageBackground;
		else if (currPilihanThumbEvent == PilihanThumbEvent.PilihWarnaAdj) page = currPageAdj;

		if (v.getTag().toString().equals("next")) {
			page++;
		} else if (v.getTag().toString().equals("prev")) {
			page--;
		}
		setGvPilihWarna(page);
		
		if (currPilihanThumbEvent == PilihanThumbEvent.PilihWarna) currPageColor = page;
		else if (currPilihanThumbEvent == PilihanThumbEvent.PilihBackgroundWarna) currPageBackground = page;	
		else if (currPilihanThumbEvent == PilihanThumbEvent.PilihWarnaAdj) currPageAdj = page;
	}
	
	// Routes a grid tap by currPilihanThumbEvent and the item's thumb id. Each call builds a file
	// name such as "BG_" followed by fourteen date-and-time digits for use when saving.
	@SuppressLint("SimpleDateFormat")
	public void thumbClick(final AdapterView<?> parent, final View v, int position, final long id) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String imageFileName = "BG_" + timeStamp;
		ThumbItem item = ((ThumbItem) parent.getItemAtPosition(position));

		switch (currPilihanThumbEvent) {
		case PilihanNew:
			switch (item.getThumbId()) {
			// Start grid ids: 0 asks to open a camera picture, 1 to open a gallery picture, 2
			// starts a blank drawing in brush mode, 3 opens a video playlist.
			case 0:
				popupShow(getString(R.string.open_file_camera_title_dialog), getString(R.string.open_file_camera_message), PopupEvent.OpenFileCamera, PopupType.YesNo);
				break;
			case 1:
				popupShow(getString(R.string.open_file_gallery_title_dialog), getString(R.string.open_file_gallery_message), PopupEvent.OpenFileGallery, PopupType.YesNo);
				break;
			case 2:
				homeWindow.setVisibility(View.GONE);
				modeKuas();
				break;
			case 3:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=YOUR_PLAYLIST_ID")));
				break;
			}
			break;
		case PilihFrame:
			pilihFrame(item.getThumbId());
			break;
		case PilihBackground:
			pilihBackground(item.getThumbId());
			break;
		case PilihWarna:
			pilihanWarna.setVisibility(View.GONE);
			// Colours come from td.getArrWarna by page and thumb id; "#FF" makes the colour opaque
			// for the button background.
			color = td.getArrWarna()[currPageColor][item.getThumbId()];
			mewarnai.setColor(color, transparent);
			btnPilihWarna.setBackgroundColor(Color.parseColor("#FF" + color));
			break;
		case PilihUkuran:
			pilihBrush(item.getThumbId());
			break;
		case PilihBackgroundWarna:
			pilihanWarna.setVisibility(View.GONE);
			// A plain colour background hides any picture background.
			backgroundCanvas.setVisibility(View.GONE);
			rlFloodFill.setBackgroundColor(Color.parseColor("#FF" + td.getArrWarna()[currPageBackground][item.getThumbId()]));
			break;
		case PilihBrush:
			// In the shape list id 0 goes back to the size list; any other id loads the drawable
			// named "tbentuk" plus the id as the brush.
			if (item.getThumbId() == 0) {
				setGvPilihUkuran();
			} else {
				gvPilihanThumb.setVisibility(View.GONE);
				rlBrushStyle.setVisibility(View.VISIBLE);
				llTextBrush.setVisibility(View.GONE);

				// Cleared before setBrushBitmap so the library draw mode is chosen.
				imageModeFromGallery = false;
				setBrushBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("tbentuk" + item.getThumbId(), "drawable", getPackageName())), false);
			}
			break;
		case PilihSave:
			pilihanWindow.setVisibility(View.GONE);
			// Save and share use the same id mapping; savePicture tells them apart by
			// currPilihanThumbEvent.
			switch (item.getThumbId()) {
			case 0:
				savePicture(imageFileName, SaveOption.SaveBrush);
				break;
			case 1:
				savePicture(imageFileName, SaveOption.SaveTransparent);
				break;
			case 2:
				savePicture(imageFileName, SaveOption.SaveBackground);
				break;
			}
			break;
		case PilihWarnaAdj:
			pilihanWarna.setVisibility(View.GONE);
			// Stores the colour with '#' for the renderer, previews it at once, and frees the
			// picker state so later grid taps do not act as adjustment colour picks.
			if (currColorPickMode.equals("colorPar1")) {
				currColorPar1 = "#" + td.getArrWarna()[currPageAdj][item.getThumbId()];
				btnColorPar1.setBackgroundColor(Color.parseColor(currColorPar1));
			} else if (currColorPickMode.equals("colorPar2")) {
				currColorPar2 = "#" + td.getArrWarna()[currPageAdj][item.getThumbId()];
				btnColorPar2.setBackgroundColor(Color.parseColor(currColorPar2));
			}
			setAdjustmentPreview();
			currPilihanThumbEvent = PilihanThumbEvent.PilihanNew;
			break;
		case PilihShare:
			pilihanWindow.setVisibility(View.GONE);
			switch (item.getThumbId()) {
			case 0:
				savePicture(imageFileName, SaveOption.SaveBrush);
				break;
			case 1:
				savePicture(imageFileName, SaveOption.SaveTransparent);
				break;
			case 2:
				savePicture(imageFileName, SaveOption.SaveBackground);
				break;
			}
			break;
		}	
	}

	// Frame ids: 0 asks to pick a frame from the gallery, 1 removes the frame, and any higher id n
	// shows drawable "frame" + (n - 1), e.g. id 2 shows frame1.
	private void pilihFrame(int tid) {
		pilihanWindow.setVisibility(View.GONE);
		switch (tid) {
		case 0:
			popupShow(getString(R.string.open_gallery_frame_title_dialog), getString(R.string.open_gallery_frame_message), PopupEvent.OpenGalleryFrame, PopupType.OK);
			break;
		case 1:
			frameImage.setVisibility(View.GONE);
			break;
		default:
			frameImage.setVisibility(View.VISIBLE);
			frameImage.setImageResource(getResources().getIdentifier("frame" + (tid-1), "drawable", getPackageName()));
		}
	}
	
	// Background ids: 0 opens the colour picker for the background, 1 asks to take a photo, 2 asks
	// to pick from the gallery.
	private void pilihBackground(int tid) {
		switch (tid) {
		case 0:
			pilihanWindow.setVisibility(View.GONE);
			pilihanWarna.setVisibility(View.VISIBLE);
			setGvPilihWarna(currPageBackground);
			currPilihanThumbEvent = PilihanThumbEvent.PilihBackgroundWarna;
			break;
		case 1:
			pilihanWindow.setVisibility(View.GONE);
			popupShow(getString(R.string.take_picture_title_dialog), getString(R.string.take_picture_message), PopupEvent.TakePicture, PopupType.YesNo);
			break;
		case 2:
			pilihanWindow.setVisibility(View.GONE);
			popupShow(getString(R.string.take_gallery_title_dialog), getString(R.string.take_gallery_message), PopupEvent.TakeGallery, PopupType.YesNo);
			break;
		}
	}
	
	// Maps a shape group number to a fixed start/end pair for td.getDataBentuk, e.g. group 2 lists
	// 163 to 183; numbers outside 1..5 change nothing.
	private void pilihanBrushList(int bentuk) {
		switch (bentuk) {
		case 1:
			setGvPilihBrush(134, 162);
			break;
		case 2:
			setGvPilihBrush(163, 183);
			break;
		case 3:
			setGvPilihBrush(184, 203);
			break;
		case 4:
			setGvPilihBrush(237, 245);
			break;
		case 5:
			setGvPilihBrush(246, 252);
			break;
		}
	}

	// Brush list ids: 0 only shows the style panel, 1 returns to the plain shape brush, 2 opens
	// the text brush editor, 3 asks for a gallery image, and id 4 or more opens shape group id − 3
	// (id 5 gives group 2).
	private void pilihBrush(int tid) {
		if (tid < 4) {
			gvPilihanThumb.setVisibility(View.GONE);
			rlBrushStyle.setVisibility(View.VISIBLE);
			llTextBrush.setVisibility(View.GONE);			
		}
		switch (tid) {
		case 0:
			break;
		case 1: // UKURAN
			ivPrevBrushStyle.setImageDrawable(getResources().getDrawable(R.drawable.ukuran));
			ivBrushStyle.setImageDrawable(getResources().getDrawable(R.drawable.ukuran));
			btnPilihUkuran.setImageDrawable(getResources().getDrawable(R.drawable.ukuran));
			
			// Clears the bitmap so modeKuas also falls back to the plain brush.
			mewarnai.setDrawMode(DrawMode.Brush, null);
			bmpBrush = null;
			isDrawXMLShape = true;
			resetBrushSizePreview();
			break;
		case 2: // TEXT
			gvPilihanThumb.setVisibility(View.GONE);
			rlBrushStyle.setVisibility(View.GONE);
			// The close button is hidden while text is edited and shown again by okTextBrushClick.
			btnClosePilihanWindow.setVisibility(View.GONE);
			llTextBrush.setVisibility(View.VISIBLE);
			break;
		case 3: // GALLERY
			popupShow(getString(R.string.open_gallery_brush_title_dialog), getString(R.string.open_gallery_brush_message), PopupEvent.OpenGalleryBrush, PopupType.OK);
			break;
		default:
			pilihanBrushList(tid - 3);
			break;
		}
	}
	
	// Sizes the preview square from the current brush size via Util.dpToPx, centred at the top of
	// its parent.
	private void resetBrushSizePreview() {
		int ukuranLayout = (int) Util.dpToPx(ukuran);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(ukuranLayout, ukuranLayout);
		rlParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivPrevBrushStyle.setLayoutParams(rlParam);
	}
	
	// Makes bmp the active brush: it updates the preview, hands the bitmap to the drawing view in
	// the mode set by imageModeFromGallery, and sets the icons. Text brushes show a fixed text
	// icon; others show the bitmap at width 100.
	private void setBrushBitmap(Bitmap bmp, boolean drawText) {
		isDrawXMLShape = false;
		bmpBrush = bmp;			

		ivPrevBrushStyle.setImageBitmap(bmpBrush);
		resetBrushSizePreview();

		if (imageModeFromGallery) mewarnai.setDrawMode(DrawMode.ImageFromGallery, bmpBrush);
		else mewarnai.setDrawMode(DrawMode.ImageFromLibrary, bmpBrush);
			
		if (drawText) {
			btnPilihUkuran.setImageDrawable(getResources().getDrawable(R.drawable.text));
			ivBrushStyle.setImageDrawable(getResources().getDrawable(R.drawable.text));				
		} else {				
			Bitmap bmpIcon = Util.resizeWidthProp(bmpBrush, 100);
			btnPilihUkuran.setImageBitmap(bmpIcon);
			ivBrushStyle.setImageBitmap(bmpIcon);	
		}
	}
	
	// Rotate and flip work on bmpGalleryOriginal at once; crop, effect and adjustment open their
	// own panels over the preview.
	public void imagePrevToolbarClick(View v) {
		if (v.getTag().toString().equals("rotate")) {
			bmpGalleryOriginal = Util.RotateBitmap(bmpGalleryOriginal, 270);
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		} else if (v.getTag().toString().equals("flipHorizontal")) {
			bmpGalleryOriginal = Util.flipBitmap(bmpGalleryOriginal, 2);
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		} else if (v.getTag().toString().equals("flipVertical")) {			
			bmpGalleryOriginal = Util.flipBitmap(bmpGalleryOriginal, 1);
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		} else if (v.getTag().toString().equals("crop")) {
			rlImagePrevToolbar.setVisibility(View.GONE);
			llImagePrevBtn.setVisibility(View.GONE);
			showCrop();
		} else if (v.getTag().toString().equals("effect")) {
			rlImageFilter.setVisibility(View.VISIBLE);
			hsvEffect.setVisibility(View.VISIBLE);
			hsvAdjustment.setVisibility(View.GONE);
			llAdjustment.setVisibility(View.GONE);
			// The renderer starts from the current preview image with no effect.
			setInitRenderer(EffectType.NONE);
		} else if (v.getTag().toString().equals("adjustment")) {
			showAdjustment();
		} 
	}

	// Rotates or flips the current brush bitmap and reapplies it, so the drawing view gets the new
	// bitmap.
	public void imageEditBrushClick(View v) {
		if (!isDrawXMLShape) {
			if (v.getTag().toString().equals("rotate")) {
				setBrushBitmap(Util.RotateBitmap(bmpBrush, 270), false);
			} else if (v.getTag().toString().equals("flipHorizontal")) {
				setBrushBitmap(Util.flipBitmap(bmpBrush, 2), false);
			} else if (v.getTag().toString().equals("flipVertical")) {
				setBrushBitmap(Util.flipBitmap(bmpBrush, 1), false);
			}
		}
	}

	// Shows the crop overlay and, on the preview's next layout, gives it the rectangle the image
	// takes inside ivImagePrev, which cropBtnClick later maps back to bitmap pixels.
	private void showCrop() {
		cropView.setVisibility(View.VISIBLE);
		llCropBtn.setVisibility(View.VISIBLE);
		ivImagePrev.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
		    @Override
		    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		    	int x=0, y=0, new_width, new_height;
		    	int imageWidth = bmpGalleryOriginal.getWidth();
		    	int imageHeight = bmpGalleryOriginal.getHeight();
		    	int prevWidth = ivImagePrev.getWidth();
		    	int prevHeight = ivImagePrev.getHeight();
		    	
		        // Square images fit the preview width and are centred vertically when the preview
		        // is taller.
		        if (imageWidth == imageHeight) {
		        	new_width = prevWidth; 
		        	new_height = prevWidth;
		        	if (prevHeight > new_height) y = (prevHeight - new_height) / 2;
		        } else if (imageWidth > imageHeight) {
		        	float scale = (float) prevWidth / imageWidth;
		        	new_width = prevWidth; 
		        	new_height = (int) (imageHeight * scale);
		        	if (prevHeight > new_height) y = (prevHeight - new_height) / 2;		        			        	
		        } else {
		        	float scale = (float) prevHeight / imageHeight;
		        	new_width = (int) (imageWidth * scale); 
		        	new_height = prevHeight;
		        	if (prevWidth > new_width) x = (prevWidth - new_width) / 2;
		        	else {
		        		scale = (float) prevWidth / imageWidth;
			        	new_width = prevWidth; 
			        	new_height = (int) (imageHeight * scale);
			        	y = (prevHeight - new_height) / 2;
		        	}
		        }
		        
		        cropView.setInit(x, y, new_width, new_height);
		        // Runs once: the next showCrop adds a listener of its own.
		        v.removeOnLayoutChangeListener(this);
		    }
		});
	}

	// Both buttons close the crop overlay; only "OK" applies the crop.
	public void cropBtnClick(View v) {
		rlImagePrevToolbar.setVisibility(View.VISIBLE);
		llImagePrevBtn.setVisibility(View.VISIBLE);
		cropView.setVisibility(View.GONE);
		llCropBtn.setVisibility(View.GONE);
		if (v.getTag().toString().equals("OK")) {
			// Maps the crop rectangle from screen to bitmap pixels: a 2000-pixel image shown 1000
			// wide gives scale 2, so crop x 100 becomes 200.
			float scale = (float) bmpGalleryOriginal.getWidth() / cropView.getImgCanvasWidth();
			int x = (int) (cropView.getCropX() * scale);
			int y = (int) (cropView.getCropY() * scale);
			int new_width = (int) (cropView.getCropWidth() * scale);
			int new_height = (int) (cropView.getCropHeight() * scale);
			
			// Trims rounding overrun so the rectangle stays inside the bitmap: x 1800 with width
			// 300 on a 2000-wide image becomes width 200.
			if (x + new_width > bmpGalleryOriginal.getWidth()) new_width -= (x + new_width) - bmpGalleryOriginal.getWidth();
			if (y + new_height > bmpGalleryOriginal.getHeight()) new_height -= (y + new_height) - bmpGalleryOriginal.getHeight();
			
			bmpGalleryOriginal = Bitmap.createBitmap(bmpGalleryOriginal, x, y, new_width, new_height);
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		}
	}

	// Bold and italic toggle with the button highlight; the alignment buttons act as a radio
	// group.
	public void textBrushPropertiesClick(View v) {
		if (v.getTag().toString().equals("bold")) {
			if (isBoldTextBrush) {
				btnBoldTextBrush.setBackgroundResource(R.drawable.tombol);
				isBoldTextBrush = false;
			} else {
				btnBoldTextBrush.setBackgroundResource(R.drawable.tombolclick);
				isBoldTextBrush = true;
			}
		} else if (v.getTag().toString().equals("italic")) {
			if (isItalicTextBrush) {
				btnItalicTextBrush.setBackgroundResource(R.drawable.tombol);
				isItalicTextBrush = false;
			} else {
				btnItalicTextBrush.setBackgroundResource(R.drawable.tombolclick);
				isItalicTextBrush = true;
			}
		} else if (v.getTag().toString().equals("right")) {
			alignTextBrush = "right";
			btnAlignLeft.setBackgroundResource(R.drawable.tombol);
			btnAlignCenter.setBackgroundResource(R.drawable.tombol);
			btnAlignRight.setBackgroundResource(R.drawable.tombolclick);
		} else if (v.getTag().toString().equals("center")) {
			alignTextBrush = "center";
			btnAlignLeft.setBackgroundResource(R.drawable.tombol);
			btnAlignCenter.setBackgroundResource(R.drawable.tombolclick);
			btnAlignRight.setBackgroundResource(R.drawable.tombol);
		} else if (v.getTag().toString().equals("left")) {
			alignTextBrush = "left";
			btnAlignLeft.setBackgroundResource(R.drawable.tombolclick);
			btnAlignCenter.setBackgroundResource(R.drawable.tombol);
			btnAlignRight.setBackgroundResource(R.drawable.tombol);
		}
	}

	// Returns to the brush-style panel and, when text was entered, renders it with the chosen
	// style, alignment and typeface as a library-mode bitmap brush; empty text keeps the previous
	// brush.
	public void okTextBrushClick(View v) {
		gvPilihanThumb.setVisibility(View.GONE);
		rlBrushStyle.setVisibility(View.VISIBLE);
		btnClosePilihanWindow.setVisibility(View.VISIBLE);
		llTextBrush.setVisibility(View.GONE);
		
		String text = etTextBrush.getText().toString();
		if (text != null && !text.isEmpty()) {
			imageModeFromGallery = false;
			setBrushBitmap(Util.drawText(text, isBoldTextBrush, isItalicTextBrush, alignTextBrush, face), true);
		}
		// Hides the soft keyboard that text entry may have opened.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(etTextBrush.getWindowToken(), 0);
	}
	
	// Closing the picker cancels any pending start-new or exit that was waiting on a save.
	public void closePilihanWindowClick(View v) {
		afterSaveOption = AfterSaveOption.NoAction;
		pilihanWindow.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(etTextBrush.getWindowToken(), 0);	
	}

	// Shows the shared popup and records its event; the type only sets which buttons show and
	// whether the first one reads OK or Yes.
	private void popupShow(String popopTitle, String popupMessage, PopupEvent popupEvent, PopupType popupType) {
		popupWindow.setVisibility(View.VISIBLE);
		txtTitlePopup.setText(popopTitle);
		txtBodyPopup.setText(popupMessage);
		currPopupEvent = popupEvent;
		switch (popupType) {
		case OK:
			btnNoPopup.setVisibility(View.GONE);
			btnCancelPopup.setVisibility(View.GONE);
			btnOkPopup.setText(getString(R.string.btn_ok));
			break;
		case YesNo:
			btnNoPopup.setVisibility(View.VISIBLE);
			btnCancelPopup.setVisibility(View.GONE);	
			btnOkPopup.setText(getString(R.string.btn_yes));
			break;
		case YesNoCancel:
			btnNoPopup.setVisibility(View.VISIBLE);
			btnCancelPopup.setVisibility(View.VISIBLE);
			btnOkPopup.setText(getString(R.string.btn_yes));			
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void okPopupClick(View v) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String imageFileName = "BG_" + timeStamp;

		switch (currPopupEvent) {
		case HomeShare:
			// Writes the bundled "bgshare" drawable to a PNG in storageDir, has the media scanner
			// index it, then offers it in a share chooser.
			if (Util.isWriteableExternalStorate()) {
				Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bgshare", "drawable", getPackageName()));
				OutputStream fOut = null;
				try {
					File destination = new File(storageDir, imageFileName + ".png");
					fOut = new FileOutputStream(destination);
					thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
					Uri uri = Uri.fromFile(destination);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/png");
					i.putExtra(Intent.EXTRA_STREAM, uri);
					i.putExtra(Intent.EXTRA_TEXT, "Photlot");
					startActivity(Intent.createChooser(i, getString(R.string.share_title_dialog)));
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
			}
			popupDismiss();
			break;
		case StartNew:
			openSave();
			// Set after openSave, so the choice waits for a save made from that grid.
			afterSaveOption = AfterSaveOption.New;
			popupDismiss();
			break;
		case TakePicture:
			popupDismiss();
			openCamera(OpenCode.Background);
			break;
		case TakeGallery:
			popupDismiss();
			openGallery(OpenCode.Background);
			break;
		case OpenGalleryFrame:
			popupDismiss();
			openGallery(OpenCode.Frame);
			break;
		case OpenGalleryBrush:
			popupDismiss();
			openGallery(OpenCode.Brush);
			break;
		case OpenFileCamera:
			popupDismiss();
			openCamera(OpenCode.OpenPicture);
			break;
		case OpenFileGallery:
			popupDismiss();
			openGallery(OpenCode.OpenPicture);
			break;
		case Exit:
			openSave();
			afterSaveOption = AfterSaveOption.Exit;
			popupDismiss();
			break;
		case ExitRate:
			popupDismiss();
			rate();
			break;
		}
	}

	public void noPopupClick(View v) {
		// "No" on the start-new prompt starts anew without saving, and on either exit prompt
		// exits; other popups just close.
		switch (currPopupEvent) {
		case StartNew:
			popupDismiss();
			startNew();
			break;
		case Exit:
			popupDismiss();
			exit();
			break;
		case ExitRate:
			popupDismiss();
			exit();
			break;
		default:
			popupDismiss();
		}
	}

	public void cancelPopupClick(View v) {
		popupDismiss();
	}
	
	// Takes clicks on the popup's own area so they do nothing.
	public void popupWindowClick(View v) {
	}

	private void popupDismiss() {
		popupWindow.setVisibility(View.GONE);
	}

	@SuppressLint("InlinedApi")
	private void openGallery(OpenCode openCode) {
		currOpenCode = openCode;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_title)), 1);

		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_title)), 1);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void openCamera(OpenCode openCode) {
		currOpenCode = openCode;
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String imageFileName = "BG_" + timeStamp;
		if (Util.isWriteableExternalStorate()) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = File.createTempFile(imageFileName, ".png", storageDir);
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
				}
				if (photoFile != null) {
					takePicUri = Uri.fromFile(photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePicUri);
					startActivityForResult(takePictureIntent, 2);
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
		}
	}
	
	// Either request loads the image into bmpGalleryOriginal and opens the preview with the crop
	// overlay hidden; cancelling shows a toast. The camera path first notifies and scans the
	// written file so it appears in the gallery.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1: // open gallery
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						bmpGalleryOriginal = Util.decodeUri(getApplicationContext(), data.getData(), 1024);
						ivImagePrev.setImageBitmap(bmpGalleryOriginal);
						rlImagePrev.setVisibility(View.VISIBLE);
						cropView.setVisibility(View.GONE);
						llCropBtn.setVisibility(View.GONE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.choose_image_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2: // open camera
			if (resultCode == RESULT_OK) {
				try {
					getContentResolver().notifyChange(takePicUri, null);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, takePicUri));
					bmpGalleryOriginal = Util.decodeUri(getApplicationContext(), takePicUri, 1024);
					ivImagePrev.setImageBitmap(bmpGalleryOriginal);
					rlImagePrev.setVisibility(View.VISIBLE);
					cropView.setVisibility(View.GONE);
					llCropBtn.setVisibility(View.GONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.choose_image_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	// Resets the renderer, loads the current preview image and an effect, and asks for a frame,
	// since the view draws only on request.
	private void setInitRenderer(EffectType effect) {
		imgRenderer.setInit();
		imgRenderer.setBitmap(bmpGalleryOriginal);
		imgRenderer.setCurrentEffect(effect);
		mEffectView.requestRender();
	}
	
	public void effectCommitClick(View v) {
		// The back button keeps the rendered result as the new preview image; the other buttons
		// only change the live effect.
		if (v.getId() == R.id.effect_back) {
			rlImageFilter.setVisibility(View.GONE);
			bmpGalleryOriginal = imgRenderer.getBitmap();			
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		} else if (v.getId() == R.id.effect_none) {
			imgRenderer.setCurrentEffect(EffectType.NONE);
		} else if (v.getId() == R.id.effect_autofix) {
			imgRenderer.setCurrentEffect(EffectType.AUTOFIX);
		} else if (v.getId() == R.id.effect_brightness) {
			imgRenderer.setCurrentEffect(EffectType.BRIGHTNESS);
		} else if (v.getId() == R.id.effect_contrast) {
			imgRenderer.setCurrentEffect(EffectType.CONTRAST);
		} else if (v.getId() == R.id.effect_crossprocess) {
			imgRenderer.setCurrentEffect(EffectType.CROSSPROCESS);
		} else if (v.getId() == R.id.effect_documentary) {
			imgRenderer.setCurrentEffect(EffectType.DOCUMENTARY);
		} else if (v.getId() == R.id.effect_filllight) {
			imgRenderer.setCurrentEffect(EffectType.FILLLIGHT);
		} else if (v.getId() == R.id.effect_fisheye) {
			imgRenderer.setCurrentEffect(EffectType.FISHEYE);
		} else if (v.getId() == R.id.effect_grain) {
			imgRenderer.setCurrentEffect(EffectType.GRAIN);
		} else if (v.getId() == R.id.effect_grayscale) {
			imgRenderer.setCurrentEffect(EffectType.GRAYSCALE);
		} else if (v.getId() == R.id.effect_lomoish) {
			imgRenderer.setCurrentEffect(EffectType.LOMOISH);
		} else if (v.getId() == R.id.effect_negative) {
			imgRenderer.setCurrentEffect(EffectType.NEGATIVE);
		} else if (v.getId() == R.id.effect_posterize) {
			imgRenderer.setCurrentEffect(EffectType.POSTERIZE);
		} else if (v.getId() == R.id.effect_saturate) {
			imgRenderer.setCurrentEffect(EffectType.SATURATE);
		} else if (v.getId() == R.id.effect_sepia) {
			imgRenderer.setCurrentEffect(EffectType.SEPIA);
		} else if (v.getId() == R.id.effect_sharpen) {
			imgRenderer.setCurrentEffect(EffectType.SHARPEN);
		} else if (v.getId() == R.id.effect_temperature) {
			imgRenderer.setCurrentEffect(EffectType.TEMPERATURE);
		} else if (v.getId() == R.id.effect_tint) {
			imgRenderer.setCurrentEffect(EffectType.TINT);
		} else if (v.getId() == R.id.effect_vignette) {
			imgRenderer.setCurrentEffect(EffectType.VIGNETTE);
		}
		mEffectView.requestRender();
	}

	// Opens the adjustment list over a renderer reset to the current image with no effect.
	private void showAdjustment() {
		rlImageFilter.setVisibility(View.VISIBLE);
		hsvEffect.setVisibility(View.GONE);
		hsvAdjustment.setVisibility(View.VISIBLE);
		llAdjustment.setVisibility(View.GONE);
		setInitRenderer(EffectType.NONE);
	}
	
	// The mode is taken from the button's displayed text, so the labels in the layout must match
	// the strings compared here, in setDefaultSeekbar and in setAdjustmentPreview.
	public void adjustmentModeClick(View v) {
		MyTextView tvAdjustment = (MyTextView) v;
		adjustmentMode = tvAdjustment.getText().toString();
		hsvAdjustment.setVisibility(View.GONE);
		llAdjustment.setVisibility(View.VISIBLE);
		tvAdjTitle.setText(adjustmentMode);
		// "Done" closes the filter panel and shows the image as last committed.
		if (adjustmentMode.equals("Done")) {
			rlImageFilter.setVisibility(View.GONE);
			ivImagePrev.setImageBitmap(bmpGalleryOriginal);
		} else if (adjustmentMode.equals("Duo Tone")) {
			// Duo Tone starts with two preset colours and Tint with one; both show colour buttons
			// instead of seek bars and preview at once.
			llColorAdj.setVisibility(View.VISIBLE);
			llbtnColorPar2.setVisibility(View.VISIBLE);
			llSbAdj1.setVisibility(View.GONE);
			llSbAdj2.setVisibility(View.GONE);
			currColorPar1 = "#FFFF00";
			btnColorPar1.setBackgroundColor(Color.parseColor(currColorPar1));
			currColorPar2 = "#a9a9a9";
			btnColorPar2.setBackgroundColor(Color.parseColor(currColorPar2));
			setAdjustmentPreview();
		} else if (adjustmentMode.equals("Tint")) {
			llColorAdj.setVisibility(View.VISIBLE);
			llbtnColorPar2.setVisibility(View.GONE);
			llSbAdj1.setVisibility(View.GONE);
			llSbAdj2.setVisibility(View.GONE);
			currColorPar1 = "#ff00ff";
			btnColorPar1.setBackgroundColor(Color.parseColor(currColorPar1));
			setAdjustmentPreview();
		} else {
			setDefaultSeekbar();
		}
	}
	
	// Opens the colour picker on its adjustment page; the button's tag tells thumbClick which of
	// the two colours to set.
	public void pilihAdjWarnaClick(View v) {
		pilihanWarna.setVisibility(View.VISIBLE);
		setGvPilihWarna(currPageAdj);
		currColorPickMode = v.getTag().toString();		
		currPilihanThumbEvent = PilihanThumbEvent.PilihWarnaAdj;
	}
	
	public void closePilihanWarnaClick(View v) {
		currPilihanThumbEvent = PilihanThumbEvent.PilihanNew;
		pilihanWarna.setVisibility(View.GONE);
	}
			
	// Default bar setup per mode as (max, label, start) for each bar; a max of 0 hides that bar.
	// Modes not listed here leave the bars unchanged.
	private void setDefaultSeekbar() {
		if (adjustmentMode.equals("Black White")) {
			setSeekBarAdjustment(10, "Black", 0f, 10, "White", 1f);
		} else if (adjustmentMode.equals("Auto Fix")) {
			setSeekBarAdjustment(10, "", 0f, 0, "", 0f);
		} else if (adjustmentMode.equals("Brightness")) {
			setSeekBarAdjustment(100, "", 1f, 0, "", 0f);
		} else if (adjustmentMode.equals("Contrast")) {
			setSeekBarAdjustment(100, "", 1f, 0, "", 0f);
		} else if (adjustmentMode.equals("Fill Light")) {
			setSeekBarAdjustment(10, "Strength", 0f, 0, "", 0f);
		} else if (adjustmentMode.equals("Fish Eye")) {
			setSeekBarAdjustment(10, "", 0f, 0, "", 0f);
		} else if (adjustmentMode.equals("Grain")) {
			setSeekBarAdjustment(10, "Strength", 0f, 0, "", 0f);
		} else if (adjustmentMode.equals("Saturate")) {
			setSeekBarAdjustment(20, "", 1f, 0, "", 0f);
		} else if (adjustmentMode.equals("Temperature")) {
			setSeekBarAdjustment(10, "", 0.5f, 0, "", 0f);
		} else if (adjustmentMode.equals("Vignette")) {
			setSeekBarAdjustment(10, "", 0f, 0, "", 0f);
		}
	}
	
	// Progress is the start value times 10: Brightness 1.0 becomes progress 10 of 100. The value
	// label is set after setProgress, so it shows the start value even if the seek-bar listener
	// already wrote one.
	private void setSeekBarAdjustment(int sb1max, String tv1Text, float sb1Progress, int sb2max, String tv2Text, float sb2Progress) {
		llColorAdj.setVisibility(View.GONE);
		llSbAdj1.setVisibility(View.GONE);
		llSbAdj2.setVisibility(View.GONE);
		if (sb1max > 0) {
			llSbAdj1.setVisibility(View.VISIBLE);
			sbAdj1.setMax(sb1max);
			sbAdj1.setProgress((int) (sb1Progress * 10));
			tvAdj1.setText(tv1Text);
			tvAdj1Value.setText(String.valueOf(sb1Progress));
		}
		if (sb2max > 0) {
			llSbAdj2.setVisibility(View.VISIBLE);
		    sbAdj2.setMax(sb2max);
		    sbAdj2.setProgress((int) (sb2Progress * 10));
		    tvAdj2.setText(tv2Text);
		    tvAdj2Value.setText(String.valueOf(sb2Progress));
		}
	}
	
	private void setTvAdjValue() {
	    // set text atau tv progress + - dari 0 ke 1
		if (adjustmentMode.equals("Saturate")) {
			// Saturate is centred: progress 0..20 maps to −1.0..1.0, so 15 gives 0.5. Other modes
			// divide by 10, so Temperature progress 5 gives 0.5.
			currPar1 = (sbAdj1.getProgress() - 10) / 10f;
		    currPar2 = (sbAdj2.getProgress() - 10) / 10f;
		} else {
			currPar1 = sbAdj1.getProgress() / 10f;
		    currPar2 = sbAdj2.getProgress() / 10f;
		}
	    tvAdj1Value.setText(String.valueOf(currPar1));
	    tvAdj2Value.setText(String.valueOf(currPar2));
	}
	
	// Sets the renderer effect from the mode, then passes colours for Duo Tone and Tint or the two
	// numeric parameters for the rest, then requests a frame.
	public void setAdjustmentPreview() {
		if (adjustmentMode.equals("Black White")) {
			imgRenderer.setCurrentEffect(EffectType.BLACKWHITE);
		} else if (adjustmentMode.equals("Auto Fix")) {
			imgRenderer.setCurrentEffect(EffectType.AUTOFIX);
		} else if (adjustmentMode.equals("Brightness")) {
			imgRenderer.setCurrentEffect(EffectType.BRIGHTNESS);
		} else if (adjustmentMode.equals("Contrast")) {
			imgRenderer.setCurrentEffect(EffectType.CONTRAST);
		} else if (adjustmentMode.equals("Duo Tone")) {
			imgRenderer.setCurrentEffect(EffectType.DUOTONE);
		} else if (adjustmentMode.equals("Fill Light")) {
			imgRenderer.setCurrentEffect(EffectType.FILLLIGHT);
		} else if (adjustmentMode.equals("Fish Eye")) {
			imgRenderer.setCurrentEffect(EffectType.FISHEYE);
		} else if (adjustmentMode.equals("Grain")) {
			imgRenderer.setCurrentEffect(EffectType.GRAIN);
		} else if (adjustmentMode.equals("Saturate")) {
			imgRenderer.setCurrentEffect(EffectType.SATURATE);
		} else if (adjustmentMode.equals("Temperature")) {
			imgRenderer.setCurrentEffect(EffectType.TEMPERATURE);
		} else if (adjustmentMode.equals("Tint")) {
			imgRenderer.setCurrentEffect(EffectType.TINT);
		} else if (adjustmentMode.equals("Vignette")) {
			imgRenderer.setCurrentEffect(EffectType.VIGNETTE);
		}
		if (adjustmentMode.equals("Duo Tone")) {
			imgRenderer.setParamColorValue(currColorPar1, currColorPar2);
		} else if (adjustmentMode.equals("Tint")) {
			imgRenderer.setParamColorValue(currColorPar1, "");
		} else {
			imgRenderer.setParamValue(currPar1, currPar2);	
		}
		mEffectView.requestRender();
	}
	
	// "OK" keeps the rendered result as the new image and restarts the renderer from it, so later
	// adjustments build on it; "Cancel" re-inits from the last kept image, dropping the preview;
	// "Reset" clears the effect and bars.
	public void adjusmentCommitClick(View v) {
		MyTextView tv = (MyTextView) v;
		if (tv.getText().equals("OK")) {
			rlImageFilter.setVisibility(View.VISIBLE);
			hsvEffect.setVisibility(View.GONE);
			llAdjustment.setVisibility(View.GONE);
			hsvAdjustment.setVisibility(View.VISIBLE);
			bmpGalleryOriginal = imgRenderer.getBitmap();
			setInitRenderer(EffectType.NONE);
		} else if (tv.getText().equals("Cancel")) {
			showAdjustment();
		} else if (tv.getText().equals("Reset")) {
			setAdjReset();
		}
	}
	
	private void setAdjReset() {
		imgRenderer.setCurrentEffect(EffectType.NONE);
		mEffectView.requestRender();
		setDefaultSeekbar();
	}
	
	// "OK" hands the edited image to its target by currOpenCode; "Cancel" closes the preview and
	// reopens the gallery for the same target.
	public void imagePrevBtnClick(View v) {
		if (v.getTag().toString().equals("OK")) {
			switch (currOpenCode) {
			case Background:
				backgroundCanvas.setImageBitmap(bmpGalleryOriginal);
				backgroundCanvas.setVisibility(View.VISIBLE);
				break;
			case Brush:
				gvPilihanThumb.setVisibility(View.GONE);
				rlBrushStyle.setVisibility(View.VISIBLE);
				llTextBrush.setVisibility(View.GONE);
				
				// Set before setBrushBitmap so the gallery draw mode is chosen.
				imageModeFromGallery = true;
				setBrushBitmap(bmpGalleryOriginal, false);
				break;
			case Frame:
				// The white of a user frame turns transparent before it is shown.
				bmpGalleryOriginal = Util.changeColor(bmpGalleryOriginal, Color.WHITE, Color.TRANSPARENT);
				frameImage.setVisibility(View.VISIBLE);
				frameImage.setImageBitmap(bmpGalleryOriginal);
				break;
			case OpenPicture:
				homeWindow.setVisibility(View.GONE);
				// Fits the image to the canvas width and centres it vertically; a 2000×1000 image
				// on a 1080×1600 canvas becomes 1080×540 at y = 530.
				bmpGalleryOriginal = Util.resizeWidthPropNoMax(bmpGalleryOriginal, rlKanvas.getWidth());
				int startY = (rlKanvas.getHeight() - bmpGalleryOriginal.getHeight()) / 2;
				int startX = 0;
				// If it is still too tall it fits the height and centres horizontally instead:
				// 1000×3000 becomes 533×1600 at x = 273, y = 0.
				if (bmpGalleryOriginal.getHeight() > rlKanvas.getHeight()) {
					bmpGalleryOriginal = Util.resizeHeightPropNoMax(bmpGalleryOriginal, rlKanvas.getHeight());
					startX = (rlKanvas.getWidth() - bmpGalleryOriginal.getWidth()) / 2;
					startY = 0;
				}
				mewarnai.openFile(bmpGalleryOriginal, startX, startY);				
				break;		
			}
			rlImagePrev.setVisibility(View.GONE);
		} else if (v.getTag().toString().equals("Cancel")) {
			rlImagePrev.setVisibility(View.GONE);
			openGallery(currOpenCode);
		}	
	}
	
	// Opens the save grid with fresh thumbnails; openShare differs only in the title and in
	// setting PilihShare.
	private void openSave() {
		pilihanWindow.setVisibility(View.VISIBLE);
		txtTitlePilihan.setText(R.string.save_title);
		gvPilihanThumb.setVisibility(View.VISIBLE);
		rlBrushStyle.setVisibility(View.GONE);
		llTextBrush.setVisibility(View.GONE);
		setGvPilihanSave();
		currPilihanThumbEvent = PilihanThumbEvent.PilihSave;
	}
	
	private void openShare() {
		pilihanWindow.setVisibility(View.VISIBLE);
		txtTitlePilihan.setText(R.string.share_title_dialog);
		gvPilihanThumb.setVisibility(View.VISIBLE);
		rlBrushStyle.setVisibility(View.GONE);
		llTextBrush.setVisibility(View.GONE);
		setGvPilihanSave();
		currPilihanThumbEvent = PilihanThumbEvent.PilihShare;
	}
	
	// Snapshots the chosen layout's drawing cache and writes it as a PNG named imageFileName in
	// storageDir, then scans it. Saving shows a success toast, while sharing sends the file to a
	// chooser. It then runs afterSaveOption, but only for saves.
	private void savePicture(String imageFileName, SaveOption saveOption) {
		boolean saved = false;
		if (Util.isWriteableExternalStorate()) {
			Bitmap bmpSave = null;
			int alertSuccessId = 0;
			OutputStream fOut = null;
			switch (saveOption) {
			case SaveBackground:
				// SaveBackground captures rlMewarnai with the background; SaveBrush crops rlKanvas
				// to its drawn content; SaveTransparent takes rlKanvas whole.
				rlMewarnai.setDrawingCacheEnabled(true);
				bmpSave = rlMewarnai.getDrawingCache();	
				alertSuccessId = R.string.save_success_background;
				break;
			case SaveBrush:
				rlKanvas.setDrawingCacheEnabled(true);
				bmpSave = Util.cropBitmapTransparency(rlKanvas.getDrawingCache());
				alertSuccessId = R.string.save_success_brush;
				break;
			case SaveTransparent:
				rlKanvas.setDrawingCacheEnabled(true);
				bmpSave = rlKanvas.getDrawingCache();
				alertSuccessId = R.string.save_success_transparent;
				break;
			}
			if (currPilihanThumbEvent == PilihanThumbEvent.PilihSave) {
				try {
					File destination = new File(storageDir, imageFileName + ".png");
					fOut = new FileOutputStream(destination);
					bmpSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
					Uri uri = Uri.fromFile(destination);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					Toast.makeText(getApplicationContext(), alertSuccessId, Toast.LENGTH_SHORT).show();
					saved = true;
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else if (currPilihanThumbEvent == PilihanThumbEvent.PilihShare) {
				try {
					File destination = new File(storageDir, imageFileName + ".png");
					fOut = new FileOutputStream(destination);
					bmpSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
					Uri uri = Uri.fromFile(destination);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/png");
					i.putExtra(Intent.EXTRA_STREAM, uri);
					i.putExtra(Intent.EXTRA_TEXT, "Photlot");
					startActivity(Intent.createChooser(i, getString(R.string.share_title_dialog)));
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}				
			}

			// Drops the drawing cache enabled above so later snapshots are taken fresh.
			switch (saveOption) {
			case SaveBackground:
				rlMewarnai.setDrawingCacheEnabled(false); 
				rlMewarnai.destroyDrawingCache();	
				break;
			case SaveBrush:
				rlKanvas.setDrawingCacheEnabled(false); 
				rlKanvas.destroyDrawingCache();	
				break;
			case SaveTransparent:
				rlKanvas.setDrawingCacheEnabled(false); 
				rlKanvas.destroyDrawingCache();	
				break;
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.alert_external_storage, Toast.LENGTH_SHORT).show();
		}
		if (currPilihanThumbEvent == PilihanThumbEvent.PilihSave) {
			// A failed save keeps the drawing: nothing starts anew or exits.
			if (!saved)
				afterSaveOption = AfterSaveOption.NoAction;
			switch (afterSaveOption) {
			case New:
				startNew();
				break;
			case Exit:
				// Cleared before exit, because exit may show the review popup instead of leaving
				// and the activity stays.
				afterSaveOption = AfterSaveOption.NoAction;
				exit();
				break;
			default:
				break;
			}
		}
	}
	
	// Resets zoom and any pending after-save action, shows the start grid, clears the drawing view
	// and returns to brush mode with the current colour and alpha.
	private void startNew() {
		scale = 1f;		
		rlFloodFill.setScaleX(scale);
		rlFloodFill.setScaleY(scale);
		afterSaveOption = AfterSaveOption.NoAction;
		homeWindow.setVisibility(View.VISIBLE);
		
		setGvPilihanNew();
		
		mewarnai.startNew();
		mewarnai.setColor(color, transparent);
		modeKuas();
	}

	// Brush mode: highlights its button, shows the colour and style buttons, applies the bitmap
	// brush if one is set (else the plain brush), and turns off erase and zoom. The colour is
	// reapplied because erasing sets alpha 0.
	private void modeKuas() {
		ivZoom.setVisibility(View.GONE);
		llZoom.setBackgroundResource(R.drawable.tombol);
		llFloodFill.setBackgroundResource(R.drawable.tombol);
		llKuas.setBackgroundResource(R.drawable.tombolclick);
		llHapus.setBackgroundResource(R.drawable.tombol);
		
		llBrushStyle.setVisibility(View.VISIBLE);
		llPilihWarna.setVisibility(View.VISIBLE);
		llHapus.setVisibility(View.VISIBLE);
		
		if (bmpBrush != null) {
			if (imageModeFromGallery) mewarnai.setDrawMode(DrawMode.ImageFromGallery, bmpBrush);
			else mewarnai.setDrawMode(DrawMode.ImageFromLibrary, bmpBrush);
		} else {
			mewarnai.setDrawMode(DrawMode.Brush, null);
		}

		mewarnai.setErase(false);
		mewarnai.setZoom(false);
		mewarnai.setColor(color, transparent);
	}

	// Flood-fill mode: hides the brush-style button, gives the drawing view a fresh snapshot, and
	// turns off erase and zoom with the colour reapplied.
	private void modeFloodFill() {
		ivZoom.setVisibility(View.GONE);
		llZoom.setBackgroundResource(R.drawable.tombol);
		llFloodFill.setBackgroundResource(R.drawable.tombolclick);
		llKuas.setBackgroundResource(R.drawable.tombol);
		llHapus.setBackgroundResource(R.drawable.tombol);

		llBrushStyle.setVisibility(View.GONE);
		llPilihWarna.setVisibility(View.VISIBLE);
		llHapus.setVisibility(View.VISIBLE);
		
		setFloodFill();

		mewarnai.setErase(false);
		mewarnai.setZoom(false);
		mewarnai.setColor(color, transparent);
	}

	// Passes a drawing-cache snapshot of rlFloodFill to the drawing view as the flood-fill source,
	// then drops the cache.
	private void setFloodFill() {
		rlFloodFill.setDrawingCacheEnabled(true);
		mewarnai.setDrawMode(DrawMode.FloodFill, rlFloodFill.getDrawingCache());
		rlFloodFill.setDrawingCacheEnabled(false);
		rlFloodFill.destroyDrawingCache();
	}

	public void homeClick(View v) {
		exitWindow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		exitWindow.setVisibility(View.VISIBLE);
	}

	// "exit" counts exits until the user has rated; from the start grid it leaves at once,
	// otherwise it first asks whether to save. The other tags open the store, the developer page,
	// a video playlist or the share prompt.
	public void exitBtnClick(View v) {
		exitWindow.setVisibility(View.GONE);
		if (v.getTag().toString().equals("exit")) {
			if (!shared.getString("rate", "").equals("yes")) {
				Editor editor = shared.edit();
				editor.putInt("exitCount", shared.getInt("exitCount", 0) + 1);
				editor.commit();
			}
			
			if (homeWindow.getVisibility() == View.VISIBLE) 
				exit();
			else {
				exitWindow.setVisibility(View.GONE);
				popupShow(getString(R.string.exit_title_dialog), getString(R.string.exit_message), PopupEvent.Exit, PopupType.YesNo);
			}
		} else if (v.getTag().toString().equals("rate")) {
			rate();
		} else if (v.getTag().toString().equals("mitetixSoftware")) {
			try {
				// Tries the store app first and falls back to the web page when no app handles the
				// market link.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
			}			
		} else if (v.getTag().toString().equals("youtube")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=YOUR_PLAYLIST_ID")));
		} else if (v.getTag().toString().equals("share")) {
			exitWindow.setVisibility(View.GONE);
			popupShow(getString(R.string.share_title_dialog), getString(R.string.share_message), PopupEvent.HomeShare, PopupType.YesNo);
		}
	}
	
	// Marks the app as rated, which stops exitBtnClick from counting exits, then opens this app's
	// store page, falling back to the web page.
	private void rate() {
		Editor editor = shared.edit();
		editor.putString("rate", "yes");
		editor.commit();
		
		String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}		
	}
	
	// On the exit where the count equals exactly 5, resets it and asks for a review instead of
	// leaving. Otherwise it sends the user to the home screen without finishing the activity.
	private void exit() {
		if (shared.getInt("exitCount", 0) == 5) {
			Editor editor = shared.edit();
			editor.putInt("exitCount", 0);
			editor.commit();
			popupShow(getString(R.string.review_title_dialog), getString(R.string.review_message), PopupEvent.ExitRate, PopupType.YesNo);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);  		
			exitWindow.setVisibility(View.GONE);
		}
	}
	
	public void closeExitWindowClick(View v) {
		exitWindow.setVisibility(View.GONE);
	}
	
	
	public void closeHelpClick(View v) {
		helpWindow.setVisibility(View.GONE);
	}
	
}
