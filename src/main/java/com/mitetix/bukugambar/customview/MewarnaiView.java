/*
 * Provides a touch drawing surface that paints into an offscreen ARGB bitmap and shows that bitmap
 * in onDraw. Touch events draw brush strokes, erase with a clearing paint, or stamp a brush image
 * along the finger. In flood-fill mode, the last touch point goes to a background task that fills
 * or erases an area worked out from the shape bitmap. Each finished action becomes a BrushRecord
 * in a history capped at MAX_UNDO. Undo repaints the base images and replays every record but the
 * last, and redo draws one record on top. onSizeChanged must run before any method that draws,
 * since it creates the canvas.
 */
package com.mitetix.bukugambar.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mitetix.bukugambar.R;
import com.mitetix.bukugambar.dataobject.BrushRecord;
import com.mitetix.bukugambar.dataobject.PointDraw;
import com.mitetix.bukugambar.dataobject.PointXY;
import com.mitetix.bukugambar.util.Util;

import java.util.ArrayList;

/**
 * Keeps all drawing state on the UI thread; the flood-fill task reads some of it from a background
 * thread and writes the result back in onPostExecute.
 */
public class MewarnaiView extends View
{
	public enum DrawMode
	{
		FloodFill, Brush, ImageFromLibrary, ImageFromGallery
	}

	// Jumlah maksimum langkah undo sebelum langkah tertua digabung ke bmpUndoMax
	private static final int MAX_UNDO = 50;

	/**
	 * Latest touch position; the flood-fill task also reads it as the point whose area is filled.
	 */
	private float touchX, touchY;
	/**
	 * Position of the last ACTION_DOWN, compared on ACTION_UP to detect a tap without movement.
	 */
	private float oneTouchX, oneTouchY;
	
	/**
	 * Mutable copy of the flood-fill bitmap, built in setDrawMode; the fill area is computed from
	 * it rather than from the painted canvas.
	 */
	private Bitmap bmpShape;
	/**
	 * Persistent drawing; created once in onSizeChanged, so later size changes keep the first
	 * bitmap and its size.
	 */
	private Bitmap kanvasBitmap;

	/**
	 * Flattened result of every record folded out of the history by maxUndo; null until the
	 * history first overflows.
	 */
	private Bitmap bmpUndoMax;
	/**
	 * Image placed by openFile, redrawn as the base layer on undo until maxUndo merges it into
	 * bmpUndoMax.
	 */
	private Bitmap bmpOpen;
	private int bmpOpenStartX;
	private int bmpOpenStartY;
	
	private Canvas kanvas;
	/**
	 * Paint for live strokes and stamps; its xfermode is switched to CLEAR only around erase draws
	 * and reset right after.
	 */
	private Paint warnaKuas;
	/**
	 * Dithering paint used only to copy the canvas bitmap to the screen.
	 */
	private Paint warnaKanvas;
	
	/**
	 * Path of the stroke in progress, also used to collect the runs of a flood-fill erase;
	 * replaced by a new Path after each action is recorded.
	 */
	private Path arahKuas;
	
	/**
	 * Brush size in pixels, converted from dp in setUkuranKuas.
	 */
	private float ukuranKuas;
	/**
	 * Last colour chosen outside erase mode; used to tint library stamps.
	 */
	private int currColor;
	
	/**
	 * Unscaled stamp image and the copy scaled to the brush size that is actually drawn.
	 */
	private Bitmap bmpKuasOri, bmpKuas;
	/**
	 * Half the scaled stamp's size, so a stamp is centred on the touch point: a 40x30 stamp
	 * touched at (100,100) is drawn from (80,85).
	 */
	private int centerX, centerY;
	
	DrawMode currDrawMode;
	private boolean eraseMode;
	private boolean zoomMode;
	
	/**
	 * Stamp positions of the current stroke in image modes, saved with the record so undo and
	 * maxUndo can redraw each stamp.
	 */
	private ArrayList<PointXY> arrPointXY = new ArrayList<PointXY>();
	/**
	 * History of finished actions, oldest first, holding at most MAX_UNDO records.
	 */
	private ArrayList<BrushRecord> arrBrushRecord = new ArrayList<BrushRecord>();
	/**
	 * Redo stack: undo pushes onto the end and redo pops from the end; any new action empties it.
	 */
	private ArrayList<BrushRecord> arrUndoneBrushRecord = new ArrayList<BrushRecord>();
	
	boolean touchMove = false;

    /**
     * Progress dialog shown while a flood fill runs.
     */
    Dialog pd;
	
	public MewarnaiView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupMewarnai();

        pd = new Dialog(context, R.style.translucentDialog);
        pd.setContentView(R.layout.progress_dialog);
	}

	/**
	 * Starts in brush mode with erase and zoom off and sets round joins and caps so strokes have
	 * smooth corners and ends.
	 */
	private void setupMewarnai()
	{
		currDrawMode = DrawMode.Brush;
		eraseMode = false;
		zoomMode = false;
		
		arahKuas = new Path();
		warnaKuas = new Paint();
		warnaKuas.setStyle(Paint.Style.STROKE);
		warnaKuas.setStrokeJoin(Paint.Join.ROUND);
		warnaKuas.setStrokeCap(Paint.Cap.ROUND);
		
		warnaKanvas = new Paint(Paint.DITHER_FLAG);
	}
	
    /**
     * Clears the canvas, both histories and both base images; needs the canvas from onSizeChanged.
     */
    public void startNew()
    {
    	bmpOpen = null;
    	bmpUndoMax = null;
    	
    	arrBrushRecord = new ArrayList<BrushRecord>();
    	arrUndoneBrushRecord = new ArrayList<BrushRecord>();

    	kanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        postInvalidate();
    }
	
    /**
     * Draws an image onto the current canvas without clearing it and keeps it as the base layer
     * that undo redraws. Negative offsets are clamped, so (-20,15) becomes (0,15).
     */
    public void openFile(Bitmap fileBmp, int startX, int startY)
    {
    	bmpOpen = fileBmp;
    	bmpOpenStartX = startX;
    	bmpOpenStartY = startY; 
    	
    	if (bmpOpenStartX < 0)
    		bmpOpenStartX = 0;
    	if (bmpOpenStartY < 0)
    		bmpOpenStartY = 0;
    	
    	Paint wKuas = new Paint();
    	kanvas.drawBitmap(bmpOpen, bmpOpenStartX, bmpOpenStartY, wKuas);
        postInvalidate();        
    }
	
    /**
     * Switching to a mode prepares what it needs: flood fill copies the given bitmap into
     * bmpShape, and image modes build the scaled stamp and its centre. In flood fill a null bitmap
     * keeps the previous bmpShape; the image modes call bmp.getWidth-based helpers on it, so they
     * need a non-null bitmap.
     */
    public void setDrawMode(DrawMode dm, Bitmap bmp)
    {
    	currDrawMode = dm;
    	
    	switch (currDrawMode)
    	{
    		case FloodFill:
				if (bmp != null)
				{
					// Copying through a pixel array gives bmpShape its own bitmap that
					// Util.removeAlphaColor can process without touching the caller's bitmap.
					int w = bmp.getWidth(),h = bmp.getHeight();
					int[] pix = new int[w * h];
					bmp.getPixels(pix, 0, w, 0, 0, w, h);
					
					bmpShape = Bitmap.createBitmap(w, h, bmp.getConfig());
					bmpShape.setPixels(pix, 0, w, 0, 0, w, h);
					bmpShape = Util.removeAlphaColor(bmpShape);
				}    			

    			break;
    		case Brush:
    			break;
    		case ImageFromLibrary:
    			// Library stamps are tinted with the current colour; gallery images below keep
    			// their own colours.
    			bmpKuasOri = Util.changeOneColor(bmp, currColor);
				bmpKuas = Util.resizeHeightProp(bmpKuasOri, ukuranKuas);
				centerX = bmpKuas.getWidth() / 2;
				centerY = bmpKuas.getHeight() / 2;
    			break;
    		case ImageFromGallery:
    			bmpKuasOri = bmp;
    			bmpKuas = Util.resizeHeightProp(bmpKuasOri, ukuranKuas);
    			centerX = bmpKuas.getWidth() / 2;
				centerY = bmpKuas.getHeight() / 2;
    			break;
    	}
    }

    public DrawMode getDrawMode()
    {
    	return currDrawMode;
    }
    
    public void setZoom(boolean _isZoom)
    {
    	zoomMode = _isZoom;
    }
    
    public boolean getZoom()
    {
    	return zoomMode;
    }    
    
    public void setErase(boolean _isErase)
    {
    	eraseMode = _isErase;
    }
    
    public boolean getErase()
    {
    	return eraseMode;
    }
    
    /**
     * Builds an #AARRGGBB string from the 0-255 alpha and the colour hex, padding the alpha to two
     * digits: alpha 5 with "FF0000" gives "#05FF0000".
     */
    public void setColor(String newColorString, int newAlpha)
    {
    	String hxTransparent = Integer.toHexString(newAlpha);
    	if (hxTransparent.length() < 2)
    		hxTransparent = "0" + hxTransparent;
    	
    	int warna = Color.parseColor("#" + hxTransparent + newColorString);

    	// In erase mode the paint colour still changes but currColor keeps the last drawing
    	// colour, so stamps are not tinted with an erase colour.
    	if (!eraseMode)
    		currColor = warna;
    	
    	warnaKuas.setColor(warna);
    	warnaKuas.setAlpha(newAlpha);
    	
    	if (currDrawMode == DrawMode.ImageFromLibrary)
    	{
    		bmpKuasOri = Util.changeOneColor(bmpKuasOri, currColor);
    		bmpKuas = Util.changeOneColor(bmpKuas, currColor);
    	}
    }
    
    /**
     * Converts dp to pixels with the display density, so 10 dp at density 2 gives 20 px; the stamp
     * is rescaled from the unscaled original rather than from the scaled copy.
     */
    public void setUkuranKuas(float newSize)
    {
    	ukuranKuas = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
    	warnaKuas.setStrokeWidth(ukuranKuas);
    	
    	if (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery)
    	{
    		bmpKuas = Util.resizeHeightProp(bmpKuasOri, ukuranKuas);
    		centerX = bmpKuas.getWidth() / 2;
			centerY = bmpKuas.getHeight() / 2;
    	}    	
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
    	// Only the first size change creates the canvas; drawing methods before this point have no
    	// canvas to draw on.
    	if (kanvasBitmap == null)
    	{
    		kanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		kanvas = new Canvas(kanvasBitmap);
    	}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{	
		canvas.drawBitmap(kanvasBitmap, 0, 0, warnaKanvas);

		// The live path is shown on top while a stroke is in progress; in image modes the stamps
		// are already on the canvas, so the path is not shown.
		if (! (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery))
			canvas.drawPath(arahKuas, warnaKuas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// View tidak melakukan apa-apa kalau zoom mode
		// In zoom mode the event is consumed without drawing anything.
		if (! zoomMode)
		{
			touchX = event.getX();
			touchY = event.getY();
			
			// Every event in an image mode records its point, giving the positions that undo and
			// maxUndo replay as stamps.
			if (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery)
			{
				arrPointXY.add(new PointXY(touchX, touchY));
			}
			
			switch(event.getAction()) //untuk mengecek apakah touch event-nya terjadi.
			{	
			case MotionEvent.ACTION_DOWN: //saat layar mulai disentuh
				
				// Flood fill ignores down and move; only ACTION_UP starts the fill.
				if (zoomMode || currDrawMode == DrawMode.FloodFill)						
					break;
				
				touchMove = false;
				arahKuas.moveTo(touchX, touchY);	
				
    			// Erasing draws straight to the canvas with CLEAR so the user sees pixels
    			// disappear; plain brush strokes are only shown through onDraw until ACTION_UP
    			// commits them.
    			if (eraseMode)
    			{
        			warnaKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        			
        			kanvas.drawPath(arahKuas, warnaKuas);
        			
        			warnaKuas.setXfermode(null);
    			}
    			else
    			{	
    				if (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery)
    					kanvas.drawBitmap(bmpKuas, touchX - centerX, touchY - centerY, warnaKuas);
    			}
    			
				oneTouchX = touchX;
				oneTouchY = touchY;
				
			break;
			case MotionEvent.ACTION_MOVE: //saat touch digerakan
	
				if (currDrawMode == DrawMode.FloodFill)
					break;

				touchMove = true;
				
				// The path grows on every move; in erase mode the whole path so far is cleared
				// again each time.
				arahKuas.lineTo(touchX, touchY);
				
    			if (eraseMode)
    			{
        			warnaKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        			
        			kanvas.drawPath(arahKuas, warnaKuas);
        			
        			warnaKuas.setXfermode(null);
    			}

    			else if (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery)
					kanvas.drawBitmap(bmpKuas, touchX - centerX, touchY - centerY, warnaKuas);
				
			break;
			case MotionEvent.ACTION_UP: //saat touch dilepaskan
	
				//Algoritma FLOOD FILL ==============================================
				// Simpan Brush untuk restore lalu next
				if (currDrawMode == DrawMode.FloodFill)
				{
					FloodFill ffill = new FloodFill();
					ffill.execute();
				}
				//Algoritma BRUSH ==============================================
				// Simpan Brush untuk undo restore lalu next
				else
				{
					BrushRecord brushRecord = new BrushRecord();
					
					//--  kalau touch tanpa gerakan  ------------------
					if (Float.compare(touchX, oneTouchX) == 0 && Float.compare(touchY, oneTouchY) == 0)
					{
						touchX += 1;
						oneTouchX = 0;
						oneTouchY = 0;
					}	
					//---------------------------------------
					
					arahKuas.lineTo(touchX, touchY);
					
					if (eraseMode)
	    			{
	        			warnaKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	        			
	        			kanvas.drawPath(arahKuas, warnaKuas);
	        			
	        			warnaKuas.setXfermode(null);	        			
	    			}
	    			else if (currDrawMode == DrawMode.ImageFromLibrary || currDrawMode == DrawMode.ImageFromGallery)
	    				kanvas.drawBitmap(bmpKuas, touchX - centerX, touchY - centerY, warnaKuas);
	    			else
	    				kanvas.drawPath(arahKuas, warnaKuas);
	
					// The record stores the paint's current colour and width and the stroke's
					// path, stamp and points so later replays can redraw this action.
					brushRecord.setImage(bmpKuas);
					brushRecord.setPath(arahKuas);
					brushRecord.setColor(warnaKuas.getColor());
					brushRecord.setSize(warnaKuas.getStrokeWidth());
					brushRecord.setEraseMode(eraseMode);
					brushRecord.setPointDraw(new PointDraw(arrPointXY));
					brushRecord.setDrawMode(currDrawMode);
					
					// Folding the oldest record first keeps the history at MAX_UNDO entries after
					// this one is added.
					if (arrBrushRecord.size() >= MAX_UNDO)
					{
						// membuat bitmap brush yang lama 
						maxUndo();						
					}
					
					arrBrushRecord.add(brushRecord);
					
	
					// A new action empties the redo stack so redo cannot apply records that no
					// longer follow the current drawing.
					if (arrUndoneBrushRecord.size() > 0)
						arrUndoneBrushRecord = new ArrayList<BrushRecord>();
	
					// A fresh path and point list start the next stroke, so it does not add to the
					// stroke just recorded.
					arahKuas = new Path();
					arrPointXY = new ArrayList<PointXY>();
				}	
			
			break;
			default:
				// Other actions return false without redrawing.
				return false;
			}
		
			invalidate();
		
		}
		return true;
	}
	
	/**
	 * Folds the oldest record into bmpUndoMax so the history stays at MAX_UNDO entries. bmpOpen
	 * and the old bmpUndoMax are drawn first and the record on top, so strokes keep their original
	 * order and an erase reaches the opened image too, which from then on lives in bmpUndoMax.
	 */
	private void maxUndo()
	{		
		Bitmap bmpTemp = Bitmap.createBitmap(kanvasBitmap.getWidth(), kanvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas kanvasTemp = new Canvas(bmpTemp);
		BrushRecord brushRecord = arrBrushRecord.get(0);

		Path aKuas = brushRecord.getPath();
		
		Paint wKuas = new Paint();

		if (bmpOpen != null)
			kanvasTemp.drawBitmap(bmpOpen, bmpOpenStartX, bmpOpenStartY, wKuas);
		if (bmpUndoMax != null)
			kanvasTemp.drawBitmap(bmpUndoMax, 0, 0, wKuas);

		
		wKuas.setStyle(Paint.Style.STROKE);
		wKuas.setStrokeJoin(Paint.Join.ROUND);
		wKuas.setStrokeCap(Paint.Cap.ROUND);

		wKuas.setStrokeWidth(brushRecord.getSize());
		wKuas.setColor(brushRecord.getColor());
		if (brushRecord.isEraseMode())
		{
			// Flood-fill erase records are replayed with the 2-pixel stroke that erased their rows.
			if (brushRecord.getDrawMode() == DrawMode.FloodFill)
				wKuas.setStrokeWidth(2);
			
			wKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			kanvasTemp.drawPath(aKuas, wKuas);
			
			wKuas.setXfermode(null);			
		}
		else
		{
			// A fill record holds a full-canvas bitmap, so it is drawn at the origin.
			if (brushRecord.getDrawMode() == DrawMode.FloodFill)
				kanvasTemp.drawBitmap(brushRecord.getImage(), 0, 0, wKuas);
			else if (brushRecord.getDrawMode() == DrawMode.ImageFromLibrary || brushRecord.getDrawMode() == DrawMode.ImageFromGallery)
			{
				int vCenterX = brushRecord.getImage().getWidth() / 2;
				int vCenterY = brushRecord.getImage().getHeight() / 2;

				// Image records are replayed as one stamp per recorded point, centred with the
				// record's own stamp size.
				for (int j=0; j < brushRecord.getPointDraw().getPointXY().size(); j++)
				{
					PointXY pointXY = brushRecord.getPointDraw().getPointXY().get(j);
					kanvasTemp.drawBitmap(brushRecord.getImage(), pointXY.getX() - vCenterX, pointXY.getY() - vCenterY, wKuas);
				}
			}
			else
				kanvasTemp.drawPath(aKuas, wKuas);
		}

		// Removing the record after drawing it means bmpUndoMax now holds it together with
		// everything below.
		arrBrushRecord.remove(0);
		
		bmpUndoMax = bmpTemp;
		bmpOpen = null;
		
	}
	
	/**
	 * Undo rebuilds the canvas from scratch: it clears it, draws the opened image, then
	 * bmpUndoMax, then replays records 0 to n-2 in order, and moves the last record to the redo
	 * stack. With three records, records 0 and 1 are replayed and record 2 moves to redo.
	 */
	public void undo()
	{
		int indexUndo;

		if (arrBrushRecord.size() > 0)
		{
			indexUndo = arrBrushRecord.size() - 1;
			
			BrushRecord brushRecord = arrBrushRecord.get(indexUndo);

			kanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			Path aKuas = brushRecord.getPath();
			
			Paint wKuas = new Paint();

			wKuas.setStyle(Paint.Style.STROKE);
			wKuas.setStrokeJoin(Paint.Join.ROUND);
			wKuas.setStrokeCap(Paint.Cap.ROUND);

			wKuas.setStrokeWidth(brushRecord.getSize() + 2);
			wKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			kanvas.drawPath(aKuas, wKuas);
			wKuas.setXfermode(null);

			postInvalidate();		
			
			if (bmpOpen != null)
			{
				kanvas.drawBitmap(bmpOpen, bmpOpenStartX, bmpOpenStartY, wKuas);
		        postInvalidate(); 				
			}

			if (bmpUndoMax != null)
			{
				kanvas.drawBitmap(bmpUndoMax, 0, 0, wKuas);
		        postInvalidate(); 				
			}

			
			// Replay order matters: erase records clear only what was drawn before them, so
			// drawing out of order would change the picture.
			for(int i = 0; i < indexUndo; i++)
			{
				brushRecord = arrBrushRecord.get(i);
				
				Path aKuasX = brushRecord.getPath();
				wKuas.setColor(brushRecord.getColor());
				wKuas.setStrokeWidth(brushRecord.getSize());
				if (brushRecord.isEraseMode())
				{
					// Flood-fill erase records are stored with the brush size, so replay restores
					// the 2-pixel stroke used for their rows.
					if (brushRecord.getDrawMode() == DrawMode.FloodFill)
						wKuas.setStrokeWidth(2);
					
					wKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					
					kanvas.drawPath(aKuasX, wKuas);
					
					wKuas.setXfermode(null);
					
				}
				else
				{
					if (brushRecord.getDrawMode() == DrawMode.FloodFill)
						kanvas.drawBitmap(brushRecord.getImage(), 0, 0, wKuas);						
					else if (brushRecord.getDrawMode() == DrawMode.ImageFromLibrary || brushRecord.getDrawMode() == DrawMode.ImageFromGallery)
					{
						int vCenterX = brushRecord.getImage().getWidth() / 2;
						int vCenterY = brushRecord.getImage().getHeight() / 2;

						for (int j=0; j < brushRecord.getPointDraw().getPointXY().size(); j++)
						{
							PointXY pointXY = brushRecord.getPointDraw().getPointXY().get(j);
							kanvas.drawBitmap(brushRecord.getImage(), pointXY.getX() - vCenterX, pointXY.getY() - vCenterY, wKuas);
						}
					}
					else
						kanvas.drawPath(aKuasX, wKuas);						
						
				}
				postInvalidate();
			}
			
			arrUndoneBrushRecord.add(arrBrushRecord.remove(indexUndo));
			
		}
	}
	
	/**
	 * Redo draws only the restored record on top of the canvas, which already shows every record
	 * before it, instead of replaying the whole history.
	 */
	public void redo()
	{
		int indexUndo, indexRedo;

		if (arrUndoneBrushRecord.size() > 0)
		{
			indexRedo = arrUndoneBrushRecord.size() - 1;
			
			arrBrushRecord.add(arrUndoneBrushRecord.remove(indexRedo));
			
			indexUndo = arrBrushRecord.size() - 1;
			
			BrushRecord brushRecord = arrBrushRecord.get(indexUndo);

			Path aKuas = brushRecord.getPath();
			
			Paint wKuas = new Paint();

			wKuas.setStyle(Paint.Style.STROKE);
			wKuas.setStrokeJoin(Paint.Join.ROUND);
			wKuas.setStrokeCap(Paint.Cap.ROUND);
			wKuas.setColor(brushRecord.getColor());
			wKuas.setStrokeWidth(brushRecord.getSize());
			
			if (brushRecord.isEraseMode())
			{
				if (brushRecord.getDrawMode() == DrawMode.FloodFill)
					wKuas.setStrokeWidth(2);
				
				wKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				
				kanvas.drawPath(aKuas, wKuas);
				
				wKuas.setXfermode(null);
			}
			else
			{
				if (brushRecord.getDrawMode() == DrawMode.FloodFill)
					kanvas.drawBitmap(brushRecord.getImage(), 0, 0, wKuas);						
				else if (brushRecord.getDrawMode() == DrawMode.ImageFromLibrary || brushRecord.getDrawMode() == DrawMode.ImageFromGallery)
				{
					int vCenterX = brushRecord.getImage().getWidth() / 2;
					int vCenterY = brushRecord.getImage().getHeight() / 2;
	
					for (int j=0; j < brushRecord.getPointDraw().getPointXY().size(); j++)
					{
						PointXY pointXY = brushRecord.getPointDraw().getPointXY().get(j);
						kanvas.drawBitmap(brushRecord.getImage(), pointXY.getX() - vCenterX, pointXY.getY() - vCenterY, wKuas);
					}
				}
				else
					kanvas.drawPath(aKuas, wKuas);
			}
			
			postInvalidate();
		}
	}
	
	/**
	 * Works out the area at the last touch point in the background while the progress dialog is
	 * shown, then fills or erases it and records the result as one history entry on the UI thread,
	 * which owns the canvas, path, paint and history.
	 */
	class FloodFill extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Set only when erasing; onPostExecute uses its non-null value to choose the erase branch.
		 */
		private ArrayList<PointXY> arrPointXYTemp;
		/**
		 * Filled full-canvas bitmap from Util.areaColor, set only when not erasing.
		 */
		private Bitmap bmpTemp;

		public FloodFill()
		{
			pd.show();
		}

		@Override
		protected void onPreExecute()
		{
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected Void doInBackground(Void... unused)
		{
			// Reads eraseMode, bmpShape, the touch point and the paint colour as they are when the
			// task runs, and returns either a point list or a bitmap.
			if (eraseMode)
				arrPointXYTemp = Util.areaColorPoint(bmpShape, touchX, touchY, warnaKuas.getColor());
			else
				bmpTemp = Util.areaColor(bmpShape, touchX, touchY, warnaKuas.getColor());
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			BrushRecord brushRecord = new BrushRecord();
			
			if (arrPointXYTemp != null) // eraseMode
			{
				// Erase runs use a 2-pixel stroke; the brush width is restored afterwards, so the
				// record saves the brush size rather than 2.
				warnaKuas.setStrokeWidth(2);
				warnaKuas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	
				
				// Turns the filled points into horizontal runs. A new row or a gap in x starts a
				// new subpath, and consecutive x values are joined. For example,
				// (3,5),(4,5),(5,5),(8,5) gives a line from 3 to 5, then a dot at 8: each start
				// also draws to itself, so a run of one point is erased too.
				float ytemp = 0, xprev = 0, x, y;
				for (int i = 0; i < arrPointXYTemp.size(); i++)
				{
					x = arrPointXYTemp.get(i).getX();
					y = arrPointXYTemp.get(i).getY();

					if (ytemp != y)
					{
						arahKuas.moveTo(x, y);
						ytemp = y;
					}
					else
					{
						if (xprev != x-1)
							arahKuas.moveTo(x, y);
					}
					arahKuas.lineTo(x, y);
					xprev = x;
				}

				kanvas.drawPath(arahKuas, warnaKuas);
				
				warnaKuas.setXfermode(null);
				warnaKuas.setStrokeWidth(ukuranKuas);
			}		
			else // draw mode
			{
				// The fill bitmap is drawn over the whole canvas and kept in the record so replays
				// can draw it again.
				kanvas.drawBitmap(bmpTemp, 0, 0, warnaKuas);
				
				brushRecord.setImage(bmpTemp);
			}					
			
			arrPointXY.add(new PointXY(0, 0)); 

			brushRecord.setPath(arahKuas);
			brushRecord.setColor(warnaKuas.getColor());
			brushRecord.setSize(warnaKuas.getStrokeWidth());
			brushRecord.setEraseMode(eraseMode);
			brushRecord.setPointDraw(new PointDraw(arrPointXY));
			brushRecord.setDrawMode(DrawMode.FloodFill);
			
			// Same bookkeeping as a brush stroke: fold the oldest record if full, append this one,
			// empty redo and start a fresh path and point list.
			if (arrBrushRecord.size() >= MAX_UNDO)
			{
				maxUndo();						
			}
			
			arrBrushRecord.add(brushRecord);				

			if (arrUndoneBrushRecord.size() > 0)
				arrUndoneBrushRecord = new ArrayList<BrushRecord>();

			arahKuas = new Path();
			arrPointXY = new ArrayList<PointXY>();			
			
			// The dialog is dismissed only after the canvas and history are updated.
			pd.dismiss();

			invalidate();
		}
	}

}
