/*
 * Builds the lists of ThumbItem entries that the app's pickers show. Each entry has an integer id
 * and one of these: a bitmap decoded from a drawable looked up by name, a drawable, an #AARRGGBB
 * color string, or a bitmap the caller supplied, plus optional text. Names are resolved at runtime
 * with getIdentifier against the app's own package, so every name string must match a drawable
 * resource. Most icon lists put a lead item at id 0 and shift the rest by one. The save list reads
 * bitmaps that must first be given through setArrPilihanSave.
 */
package com.mitetix.bukugambar.dataaccess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitetix.bukugambar.R;
import com.mitetix.bukugambar.dataobject.ThumbItem;

import java.util.ArrayList;

public class ThumbData {
	/**
	 * Supplies the Resources and package name for every name lookup, and is held for the whole
	 * life of this object.
	 */
	private Context context;
	
	/**
	 * Drawable names for the shape picker, used by both getDataPilihanBentuk and
	 * getDataPilihanBrush; the getter hands out this same array.
	 */
	private String arrPilihanBentuk[] = {"galeri", "tbentuk160","tbentuk163","tbentuk184","tbentuk238","tbentuk249"};	
	private String arrPilihanBG[] = {"bgkosong", "kamera","galeri"};
	private String arrPilihanOF[] = {"kamera", "galeri"};
	/**
	 * Parallel to arrPilihanNewText: text i labels image i. getDataPilihanNew bounds its loop by
	 * this array, so the text array must be at least as long.
	 */
	private String arrPilihanNew[] = {"kamera", "open", "baru","youtube"};
	private String arrPilihanNewText[] = {"Camera", "Gallery","Empty", "Example"};
	/**
	 * Labels for the save options. getDataPilihanSave indexes this array by position in the bitmap
	 * array, so no more bitmaps than labels may be set.
	 */
	private String arrPilihanSaveText[] = {"Cropped Canvas","Transparent Background","Background and Frame"};
	/**
	 * Stays null until setArrPilihanSave is called, and getDataPilihanSave reads its length.
	 */
	private Bitmap arrPilihanSaveBitmap[];
	
	/**
	 * Color palettes: each row is one palette of six-digit RGB hex strings without '#'. The row
	 * index is the jenis argument of getDataPilihWarna, and rows differ in length.
	 */
	private String arrWarna[][] = {{"D00000", "DC143C", "FF0000", "FF1493", "FF6666", "DB7093", "FFC0CB", "FF4500", "FF6600", "FF8C00", "FFA500", "FFFF00", "FFD700", "F0E68C", "006400", "008000", "009900", "27ae60", "009999", "1abc9c", "90EE90", "191970", "34495e", "0000FF", "2980b9", "3498db", "1E90FF", "87CEFA", "4B0082", "6A5ACD", "800080", "9b59b6", "FF00FF", "DA70D6", "EE82EE", "000000", "696969", "708090", "A9A9A9", "bdc3c7", "ecf0f1", "FFFFFF", "A52A2A", "A0522D", "8B4513", "CD853F", "DEB887", "FFE4B5", "FFFACD"},
								   {"f9cac4", "f6afc1", "ee2c75", "ed3125", "ac0634", "a74d0e", "f9ab84", "f08c1c", "fcb912", "ffdd00", "c0d82c", "8dc73d", "c8d5a7", "008651", "00664d", "67c7c5", "000000", "aae0ec", "7db1c9", "0064a2", "792b81", "54628f", "c2c4dd", "ffffff", "c6c7c9", "919596"},
								   {"bc0571","ed008c","f84cb0","0055a2","0082ca","17c2f0","4bb747","a3f344","c4d72d","fe7e00","feae00","ffcc00","cbc525","f7de2a","fcf87b","cc0000","ff2b2a","fb637a"},
								   {"f6dae8","f3bbd4","ed95bd","e972a8","e03d8c","c71f6d","931650","7a1243","650e38"},
								   {"3b351f","593912","65582b","2c3d4d","465e76","659391","3f1e4d","6d3485","9a59b7","194e70","1e5c83","3378a2","137662","159f85","1bbc9b","712436","932f47","ab3953"},
								   {"fdf9ba","fee557","fcaf39","eeae40","e58900","e67002","c34b4a","b44730","7a0015","e56a86","e48068","e34c45","e5de69","cdc769","7c9c3b","cab179","d3a221","9e6828"},
								   {"96ceb3","8ddc9b","24a1a3","527f84","265046","8e8043","d8b415","f5a10a","ce5621","e0bda9","fe6f67","c00000","f38f97","de6898","cd0067","9e3a80","97435d","6e5086"},
                  				   {"c2dff1","6cc9f2","4ca3e6","3b87db","2591b7","135e85","73d4b5","009aa6","4c9a9e","c0d18a","779154","7bae47","e9d4a5","bd9c69","b17d34","8c7241","965339","7d2d2c"},
                  				   {"fef9d3","fdf4af","feee8e","fee75d","fedd1e","e6c400","ab9300","8d7900","736400","feecd4","fedcaf","fecc8d","feb75d","ff9b1f","e67f00","ab5f00","8e4f00","734000","fcdad8","f8b9b4","f59b93","f37066","ef3a2f","d71b0f","a1140b","851007","6d0f07","f6dae8","f3bbd4","ed95bd","e972a8","e03d8c","c71f6d","931650","7a1243","650e38","efddf3","e2c1ec","d6a5e6","c67fdd","af4ecf","962fb6","6f2387","5d1d71","4b185b","f5fbd9","ecf6b7","e5f29a","dbef6c","cce834","b3d016","849a11","6d800c","5a690c","def6dc","c1efbe","a7e9a1","81e07a","53d34a","33bb2b","258b1e","1e7318","185e15","d9f9f4","b8f5f0","98f2e9","6eede2","38e4d4","18cdbc","11978c","0d8073","0c675e","d3effd","aee1fe","8dd5fd","5bc2fd","1db0fd","0095e6","006bab","005a8d","004c73","e7e7e7","d3d3d3","bebebe","a3a3a3","818181","626262","404040","303030","212121"}
								   };
	
	
	public ThumbData(Context context){
		this.context=context;
	}
	
	/**
	 * Ids run 0 to 3 and match the array index, so the id alone tells which option was picked.
	 */
	public ArrayList<ThumbItem> getDataPilihanNew(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		for (int i = 0;i< arrPilihanNew.length;i++){
			ThumbItem ti = new ThumbItem();
			ti.setThumbId(i);
			ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(arrPilihanNew[i],
							"drawable", context.getPackageName())));
			ti.setThumbText(arrPilihanNewText[i]);
			arrThumbItems.add(ti);
		}	
		return arrThumbItems;
	}
	
	/**
	 * Yields undo at id 0, then kamera at id 1 and galeri at id 2.
	 */
	public ArrayList<ThumbItem> getDataPilihanOpenFile(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		ThumbItem ti = new ThumbItem();
		ti.setThumbId(0);
		ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("undo",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti);
		
		for (int i = 0;i< arrPilihanOF.length;i++){
			ThumbItem ti2=new ThumbItem();
			ti2.setThumbId(i+1);
			ti2.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(arrPilihanOF[i],
							"drawable", context.getPackageName())));			
			arrThumbItems.add(ti2);
		}	
		return arrThumbItems;
	}
	
	
	/**
	 * The undo entry takes id 0, so shape i gets id i+1; subtract one from an id to index
	 * arrPilihanBentuk.
	 */
	public ArrayList<ThumbItem> getDataPilihanBentuk(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		ThumbItem ti = new ThumbItem();
		ti.setThumbId(0);
		ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("undo",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti);
		
		for (int i = 0;i< arrPilihanBentuk.length;i++){
			ThumbItem ti2=new ThumbItem();
			ti2.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(arrPilihanBentuk[i],
							"drawable", context.getPackageName())));
			ti2.setThumbId(i+1);
			arrThumbItems.add(ti2);
		}	
		return arrThumbItems;
	}
	
	/**
	 * Ids here are the resource numbers, not positions. For min 160 and max 163 the ids are 0,
	 * 160, 161, 162, 163, decoding tbentuk160 through tbentuk163. If min is greater than max, only
	 * undo is returned. Every number in the range needs a matching drawable.
	 */
	public ArrayList<ThumbItem> getDataBentuk(int min, int max){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		ThumbItem ti = new ThumbItem();
		ti.setThumbId(0);
		ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("undo",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti);
		
		for(int i = min; i<= max;i++){
			ThumbItem ti2 = new ThumbItem();
			ti2.setThumbId(i);
			ti2.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier("tbentuk"+i,
							"drawable", context.getPackageName())));
			arrThumbItems.add(ti2);
		}
		return arrThumbItems;
	}
	
	/**
	 * The first item is the galeri icon at id 0. Frame i gets id i+1, so min 1 and max 3 give ids
	 * 2, 3, 4 for tframe1 to tframe3, and min 0 gives frame 0 the id 1.
	 */
	public ArrayList<ThumbItem> getDataFrame(int min, int max){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		ThumbItem ti = new ThumbItem();
		ti.setThumbId(0);
		ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("galeri",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti);
		
		for(int i = min; i<= max;i++){
			ThumbItem ti2 = new ThumbItem();
			ti2.setThumbId(i+1);
			ti2.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier("tframe"+i,
							"drawable", context.getPackageName())));
			arrThumbItems.add(ti2);
		}
		return arrThumbItems;
	}
	
	/**
	 * Ids 0 to 2 match the indices of arrPilihanBG.
	 */
	public ArrayList<ThumbItem> getDataPilihanBackground(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		for (int i = 0;i< arrPilihanBG.length;i++){
			ThumbItem ti=new ThumbItem();
			ti.setThumbId(i);
			ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(arrPilihanBG[i],
							"drawable", context.getPackageName())));					
			arrThumbItems.add(ti);
		}	
		return arrThumbItems;
	}
	
	/**
	 * jenis must be a valid row index of arrWarna, or the array access throws
	 * ArrayIndexOutOfBoundsException. No bitmap is set here; the item carries only a color.
	 */
	public ArrayList<ThumbItem> getDataPilihWarna(int jenis){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();

		for (int i=0; i<arrWarna[jenis].length;i++){
			ThumbItem ti=new ThumbItem();
			ti.setThumbId(i);
			// The "#FF" prefix adds full alpha. For example, "D00000" becomes "#FFD00000".
			ti.setThumbColor("#FF"+arrWarna[jenis][i]);
			arrThumbItems.add(ti);
		}
		return arrThumbItems;
	}
	
	/**
	 * The ids are fixed: 0 is undo, 1 is the size drawable, 2 is text, and the shapes follow at 3
	 * to 8. Code that reads these ids depends on this order.
	 */
	public ArrayList<ThumbItem> getDataPilihanBrush(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		
		ThumbItem ti4 = new ThumbItem();
		ti4.setThumbId(0);
		ti4.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("undo",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti4);
		
		ThumbItem ti2 = new ThumbItem();
		ti2.setThumbId(1);
		// This entry uses the compile-time R id and a drawable instead of a name lookup and a
		// decoded bitmap.
		ti2.setThumbDrawable(context.getResources().getDrawable(R.drawable.ukuran));
		arrThumbItems.add(ti2);			
				
		ThumbItem ti3 = new ThumbItem();		
		ti3.setThumbId(2);
		ti3.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier("text",
						"drawable", context.getPackageName())));
		arrThumbItems.add(ti3);
		
		// The offset of 3 leaves room for the three fixed entries above.
		for (int i = 0;i< arrPilihanBentuk.length;i++){
			ThumbItem ti=new ThumbItem();
			ti.setThumbId(i+3);
			ti.setThumbBmp(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(arrPilihanBentuk[i],
							"drawable", context.getPackageName())));					
			arrThumbItems.add(ti);
		}	
		return arrThumbItems;
	}
	
	/**
	 * setArrPilihanSave must be called first. Bitmap i is paired with the label at the same index.
	 */
	public ArrayList<ThumbItem> getDataPilihanSave(){
		ArrayList<ThumbItem> arrThumbItems=new ArrayList<ThumbItem>();
		for (int i = 0;i< arrPilihanSaveBitmap.length;i++){
			ThumbItem ti=new ThumbItem();
			ti.setThumbId(i);
			ti.setThumbBmp(arrPilihanSaveBitmap[i]);					
			ti.setThumbText(arrPilihanSaveText[i]);
			arrThumbItems.add(ti);
		}	
		return arrThumbItems;
	}
	
	/**
	 * Returns the internal array itself, so changes the caller makes show up in later shape and
	 * brush lists.
	 */
	public String[] getArrPilihanBentuk(){
		return arrPilihanBentuk;
	}
	
	public String[] getArrPilihanBG(){
		return arrPilihanBG;
	}
	
	/**
	 * Also returns the live two-dimensional array, not a copy.
	 */
	public String[][] getArrWarna(){
		return arrWarna;
	}

	/**
	 * Keeps the caller's array reference, so later changes to it are seen by getDataPilihanSave.
	 */
	public void setArrPilihanSave(Bitmap[] bitmaps) {
		this.arrPilihanSaveBitmap=bitmaps;	
	}
		
}
