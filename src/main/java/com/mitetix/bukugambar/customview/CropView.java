/*
 * Draws a crop selection over an image area and lets the user resize it by dragging eight handles,
 * or move it by dragging inside it. setInit fixes the image bounds, builds the offscreen bitmap
 * and places handles at the four corners (0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right)
 * and the four edge midpoints (4 top, 5 left, 6 bottom, 7 right). setInit must run before the view
 * is drawn, since drawCrop uses the canvas and points it creates. onTouchEvent moves the handles
 * in the CropPoint list and rejects moves that would leave the bounds or bring opposite sides
 * within minCropSize. The getters read the selection back relative to the image's top-left corner.
 */
package com.mitetix.bukugambar.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitetix.bukugambar.R;
import com.mitetix.bukugambar.dataobject.CropPoint;

import java.util.ArrayList;

public class CropView extends View {  
	
	Paint paint;
  	Canvas canvas;
  	/**
  	 * Offscreen layer in view coordinates, X+Width by Y+Height, so the image rectangle fits when
  	 * onDraw blits it at 0,0.
  	 */
  	private Bitmap kanvasBitmap;
  	Paint paintCanvas;
  	/**
  	 * Initial handle positions; drawCrop uses the bounding box of this array as the crop window.
  	 */
  	Point[] points;
  	/**
  	 * Index into cropPoint of the handle being dragged, or -1 when ACTION_DOWN hit none and a drag
  	 * moves the whole frame.
  	 */
  	private int cpId;
  	/**
  	 * Previous touch position; 0 counts as unset, so the first MOVE after a DOWN gives a zero
  	 * offset.
  	 */
  	private int lastX, lastY;
  	/**
  	 * Image bounds in view coordinates; handles and frame are kept inside them, inclusive.
  	 */
  	private int minX, minY, maxX, maxY;
  	private int imgCanvasWidth, imgCanvasHeight;
	private ArrayList<CropPoint> cropPoint=new ArrayList<CropPoint>();
	
	/**
	 * In pixels; during a handle drag, opposite sides must stay more than this apart.
	 */
	int minCropSize=100;
	
    public CropView(Context context,AttributeSet set){
        super(context,set);
        setupCropView();
    }

      private void setupCropView(){
    	paint = new Paint();
        setFocusable(true);
        paintCanvas = new Paint(Paint.DITHER_FLAG);
      }
    
   /**
    * X and Y are the image's offset in the view, and Width and Height are its size; the handles
    * start on the image outline, so the first selection is the whole image.
    */
   public void setInit(int X,int Y,int Width,int Height) {
	   kanvasBitmap = Bitmap.createBitmap(X+Width, Y+Height, Bitmap.Config.ARGB_8888);
       canvas = new Canvas(kanvasBitmap);
       
       points= new Point[8];
       cpId= 0;
       paint = new Paint();
       cropPoint=new ArrayList<CropPoint>();
       setFocusable(true);
       
       minX=X;
       minY=Y;
       maxX=X+Width;
       maxY=Y+Height;
       imgCanvasWidth=Width;
       imgCanvasHeight=Height;
       
       // Integer division, so X=20 and Width=301 give a centre of 170.
       int cHorz=X+Width/2;
       int cVert=Y+Height/2;
               
       points[0]=new Point();
       points[0].x = X;
       points[0].y = Y;
       
       points[1] = new Point();
       points[1].x = X;
       points[1].y = maxY;
       
       points[2] = new Point();
       points[2].x = maxX;
       points[2].y = maxY;
       
       points[3] = new Point();
       points[3].x = maxX;
       points[3].y = Y;

       points[4] = new Point();
       points[4].x = cHorz;
       points[4].y = Y;
       
       points[5] = new Point();
       points[5].x = X;
       points[5].y = cVert;
       
       points[6] = new Point();
       points[6].x = cHorz;
       points[6].y = maxY;
       
       points[7] = new Point();
       points[7].x = maxX;
       points[7].y = cVert;
        
       // Each handle's ID equals its list position, which onTouchEvent relies on when it uses cpId
       // as an index.
       int idx=0;
       for(Point pt:points){
   			cropPoint.add(new CropPoint(getContext(),R.drawable.cropcircle,pt,idx++));     	   
       }
            
       drawCrop();
       postInvalidate();
    }

  @Override
  protected void onDraw(Canvas canvas) {
    // The whole layer is repainted on every draw, so each invalidate shows the current handle
    // state.
    drawCrop();
    canvas.drawBitmap(kanvasBitmap, 0, 0, paintCanvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int X = (int)event.getX();
    int Y = (int)event.getY();

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
        lastX=0;
        lastY=0;
        // Scanning from last to first lets an edge handle win over a corner where they overlap;
        // with no hit, cpId stays -1.
        cpId=-1;
        
        //check if any of crop point has been touched from last to first
        for(int i=(cropPoint.size()-1);i>=0;i--){
        	CropPoint ball=cropPoint.get(i);
            int centerX=ball.getX();
            int centerY=ball.getY();
            
            // Distance from the touch to the handle centre; the hit radius is the getWidthOfBall()
            // value itself.
            double radCircle=Math.sqrt(((centerX-X)*(centerX-X))+(centerY-Y)*(centerY-Y));
 		     		     
            if(radCircle<ball.getWidthOfBall()){
               cpId=ball.getID();
               break;
            }
        }      
      
      break;
         
    case MotionEvent.ACTION_MOVE:
      if(lastX==0) lastX=X;
      if(lastY==0) lastY=Y;

      // Previous minus current, so subtracting it applies the finger's travel: lastX 200 and X 210
      // give difx -10, and a handle at 150 goes to 160.
      int difx=lastX-X;
      int dify=lastY-Y;

      if(cpId>-1){
    	  //drag the ball
    	  int cx=cropPoint.get(cpId).getX()-difx;
          int cy=cropPoint.get(cpId).getY()-dify;
          
          // A proposed position outside the image bounds drops the move, though lastX and lastY
          // still advance.
          if(cx>=minX&&cx<=maxX&&cy>=minY&&cy<=maxY) {
          
    	  // The side handles are re-centred from the corners once these have moved.
    	  int cHorz1, cVert1;
          switch (cpId) {
	        	// Edge handles move on one axis only, and only while the opposite edge stays more
	        	// than minCropSize away. For example, with the bottom edge at 400, the top edge
	        	// can go no lower than 299.
	        	case 4: if(cropPoint.get(6).getY()-cy>minCropSize) {
		        		cropPoint.get(4).setY(cy);
					    cropPoint.get(0).setY(cy);
					    cropPoint.get(3).setY(cy);
					    cVert1=cropPoint.get(0).getY()+(cropPoint.get(1).getY()-cropPoint.get(0).getY())/2;
					    cropPoint.get(5).setY(cVert1);
					    cropPoint.get(7).setY(cVert1);
	        	 	   }
		        	   break;
		        // With the right edge at 500, the left edge can go no further right than 399.
		        case 5:	if(cropPoint.get(7).getX()-cx>minCropSize) {
			           		cropPoint.get(5).setX(cx);
			           		cropPoint.get(0).setX(cx);
		        			cropPoint.get(1).setX(cx);
		        			cHorz1=cropPoint.get(0).getX()+(cropPoint.get(3).getX()-cropPoint.get(0).getX())/2;
						    cropPoint.get(4).setX(cHorz1);
						    cropPoint.get(6).setX(cHorz1);
						   }
			           	   break;
			    // Mirrors case 4: the bottom edge must stay more than minCropSize below the top
			    // handle.
			    case 6:if(cy-cropPoint.get(4).getY()>minCropSize) {
				    		cropPoint.get(6).setY(cy);
							cropPoint.get(1).setY(cy);
							cropPoint.get(2).setY(cy);
							cVert1=cropPoint.get(0).getY()+(cropPoint.get(1).getY()-cropPoint.get(0).getY())/2;
							cropPoint.get(5).setY(cVert1);
							cropPoint.get(7).setY(cVert1);
		        	 	   }
				       	   break;
		        // Mirrors case 5: the right edge must stay more than minCropSize right of the left
		        // handle.
		        case 7: if(cx-cropPoint.get(5).getX()>minCropSize) {
				            cropPoint.get(7).setX(cx);
				            cropPoint.get(2).setX(cx);
				        	cropPoint.get(3).setX(cx);
				        	cHorz1=cropPoint.get(0).getX()+(cropPoint.get(3).getX()-cropPoint.get(0).getX())/2;
				        	cropPoint.get(4).setX(cHorz1);
				        	cropPoint.get(6).setX(cHorz1);
		        		   }
			       	   	   break;
			   	   default:
			   		   	   // Set only when the corner's new position keeps more than minCropSize
			   		   	   // from the opposite side on both axes.
			   		   	   boolean lewat=false;
			   		   	   if(cpId==0){
			   		   		   //JIKA BALL YG DITARIK ADALAH POINT0(KIRI-ATAS)
			   		   		   if(cropPoint.get(3).getX()-cx>minCropSize && cropPoint.get(1).getY()-cy>minCropSize){
			   		   		       	lewat=true; 
			   		   		   }
			   		   	   }
			   		   	   else if(cpId==1){
			   		   		   //JIKA BALL YG DITARIK ADALAH POINT1(KIRI-BAWAH)
			   		   		   if(cropPoint.get(2).getX()-cx>minCropSize && cy-cropPoint.get(0).getY()>minCropSize){
				   		   		lewat=true;
			   		   		   }
			   		   	   }
			   		   	   else if(cpId==2){
			   		   		   //JIKA BALL YG DITARIK ADALAH POINT2(KANAN-BAWAH)
			   		   		   if(cx-cropPoint.get(1).getX()>minCropSize && cy-cropPoint.get(3).getY()>minCropSize){
				   		   		lewat=true;
			   		   		   }
			   		   	   }
			   		   	   else if(cpId==3){
			   		   		   //JIKA BALL YG DITARIK ADALAH POINT3(KANAN-ATAS)
			   		   		   if(cx-cropPoint.get(0).getX()>minCropSize && cropPoint.get(2).getY()-cy>minCropSize){
			   		   			lewat=true;
			   		   		   }
			   		   	   }		   			   			   		   			   			   		   
			   		   	   
			   		   	   if(lewat){
				   		   		cropPoint.get(cpId).setX(cx);
				   		   		cropPoint.get(cpId).setY(cy);
			   		   
					   		   	// The two corners not dragged are rebuilt from the dragged one and
					   		   	// its opposite, which keeps a rectangle: 0 at (50,60) and 2 at
					   		   	// (400,500) give 1 at (50,500) and 3 at (400,60).
					   		   	if(cpId==0 || cpId==2){
					   		   		cropPoint.get(1).setX(cropPoint.get(0).getX());
				 		       		cropPoint.get(1).setY(cropPoint.get(2).getY());
				 		       		cropPoint.get(3).setX(cropPoint.get(2).getX());
				 		       		cropPoint.get(3).setY(cropPoint.get(0).getY());
					   		   	}
				   		   		else if(cpId==1 || cpId==3) {
				   		   			cropPoint.get(0).setX(cropPoint.get(1).getX());
				       		   		cropPoint.get(0).setY(cropPoint.get(3).getY());
				       		   		cropPoint.get(2).setX(cropPoint.get(3).getX());
				       		   	    cropPoint.get(2).setY(cropPoint.get(1).getY());
				   		   		}
						  		    // The midpoint handles are recomputed from the corners, so
						  		    // they stay centred on each side.
						  		    cHorz1=cropPoint.get(0).getX()+(cropPoint.get(3).getX()-cropPoint.get(0).getX())/2;
						  		    cVert1=cropPoint.get(0).getY()+(cropPoint.get(1).getY()-cropPoint.get(0).getY())/2;
						  		    cropPoint.get(4).setX(cHorz1);
						  		    cropPoint.get(4).setY(cropPoint.get(0).getY());
						  		    cropPoint.get(5).setX(cropPoint.get(0).getX());
						  		    cropPoint.get(5).setY(cVert1);
						  		    cropPoint.get(6).setX(cHorz1);
						  		 	cropPoint.get(6).setY(cropPoint.get(1).getY());
						  		 	cropPoint.get(7).setX(cropPoint.get(2).getX());
						  		 	cropPoint.get(7).setY(cVert1);
			   		   	   }
	        	   	   }
	               invalidate();
          }
      }
      else{
    	  //drag the frame
    	  int currMinX=cropPoint.get(0).getX();
     	  int currMaxX=cropPoint.get(3).getX();
     	  int currMinY=cropPoint.get(0).getY();
     	  int currMaxY=cropPoint.get(1).getY();
     	 
    	  if((currMinX-difx)>=minX && (currMaxX-difx)<=maxX && (currMinY-dify)>=minY && (currMaxY-dify)<=maxY){
    		 if((currMinX<X && X<currMaxX) && (currMinY<Y && Y<currMaxY)){
		          for(int i=0;i<cropPoint.size();i++){
		        	  cropPoint.get(i).setX(cropPoint.get(i).getX()-difx);
		        	  cropPoint.get(i).setY(cropPoint.get(i).getY()-dify);
		          }
		          invalidate();
    		 }
    	  }
      }
      
      // Stored on every MOVE, including rejected ones, so the next offset is measured from here.
      lastX=X;
      lastY=Y;

      break;
    }
    invalidate();

    // Returning true on ACTION_DOWN makes Android deliver the MOVE events that follow.
    return true;
  }

  /**
   * Clears the layer, dims the image area, cuts the crop window out of the dimming, then draws the
   * border, the thirds grid and the handle bitmaps.
   */
  protected  void drawCrop(){
	  canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	  int cropStrokeWidth=2;
	  // The window is the bounding box of all eight entries in points.
	  int left=points[0].x;
	  int top=points[0].y;
	  int right=points[0].x;
	  int bottom=points[0].y;
	  for(int i=1;i<points.length;i++){
		  if(left>points[i].x)  left=points[i].x;
		  if(top>points[i].y)   top=points[i].y;
		  if(right<points[i].x) right=points[i].x;
		  if(bottom<points[i].y) bottom=points[i].y;
	  }
      
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStyle(Paint.Style.FILL);
      // Semi-transparent black over the image area outside the window.
      paint.setColor(Color.parseColor("#99000000"));
      paint.setStrokeWidth(0);
      canvas.drawRect(minX, minY, maxX, maxY, paint);
     
	  // CLEAR makes the fill erase pixels to transparent; resetting it at 314 lets the grid
	  // strokes paint normally instead of erasing.
	  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      //fill sementara ini akan terlihat sebagai jendela cropping
      canvas.drawRect(left,top,right,bottom, paint);
      paint.setXfermode(null);
      
	  //=========DRAW GRID=============================
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.parseColor("#b3ffffff"));
      paint.setStrokeWidth(cropStrokeWidth);
      
      //draw border rectangel
      canvas.drawRect(left,top,right,bottom, paint);
      
      //draw horisontal line
      int tempPos=(bottom-top)/3;
      int top2=top+tempPos;
      int bottom2=bottom-tempPos;
      canvas.drawRect(left,top2,right,bottom2,paint);
      
      //draw vertical line
      tempPos=(right-left)/3;
      // Same trick for the two vertical thirds lines.
      int left2=left+tempPos;
      int right2=right-tempPos;
      canvas.drawRect(left2,top,right2,bottom, paint);
      

      
      //==========DRAW POINT============================
      paint.setColor(Color.BLUE);
      for(int i=0;i<cropPoint.size();i++){
    	  CropPoint ball=cropPoint.get(i);
    	  // Offsets by half the bitmap size so each handle image is centred on its point.
    	  int bx=ball.getX()-ball.getWidthOfBall()/2;
    	  int by=ball.getY()-ball.getHeightOfBall()/2;
	      canvas.drawBitmap(ball.getBitmap(),bx,by,paint);
      }
  }
  
/**
 * Returns the Width given to setInit, not the width of the selection.
 */
public int getImgCanvasWidth(){
	return imgCanvasWidth;
}
	 
public int getCropX(){
  //untuk memperoleh X yang diawali dari nol/origin terhadap ImageView
	return cropPoint.get(0).getX()-minX;
}

public int getCropY(){
  //untuk memperoleh Y yang diawali dari nol/origin terhadap ImageView
	return cropPoint.get(0).getY()-minY;
}

/**
 * Corners 0 and 3 share a top edge after every handle drag, so their x difference is the selection
 * width.
 */
public int getCropWidth(){
	return cropPoint.get(3).getX()-cropPoint.get(0).getX();
}
/**
 * Uses the left edge, corners 0 and 1, for the selection height.
 */
public int getCropHeight(){
	return cropPoint.get(1).getY()-cropPoint.get(0).getY();
}
 
}
