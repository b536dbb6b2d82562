/*
 * Runs a full-screen finger-painting activity in which a custom view turns touch events into
 * smoothed paths or random rings and draws them onto one off-screen bitmap. On every frame that
 * bitmap is shown over a solid background colour. Toolbar click handlers change one shared static
 * Paint (colour, width, mask filter, shader) and static flags such as KIDSMODE and colorCircles,
 * and the touch handler reads these on each stroke. The picture can be replaced by a gallery or
 * camera image, saved as a JPEG on external storage, shared through a chooser, posted to Facebook,
 * or uploaded to a Box folder over its REST API. Box state (token, login name, folder id) is
 * filled by getlogininfo and parseXML before boxStart picks an upload, a browse, or the
 * Authentication screen, and static BOX_* flags carry that choice across activity restarts.
 */
package app.IxmeLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.ResponseListeners.FileUploadListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is itself the width slider's listener and the colour picker's callback, so both
 * dialogs report straight back into the shared paint.
 */
public class FingerPaint extends Activity implements OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener {
    
	/**
	 * These flags are static, so they outlive any single instance of the activity. BOX_* records
	 * which Box action is pending so a fresh onCreate can resume it, HIDEOUT tracks toolbar
	 * visibility, KIDSMODE and colorCircles are read by MyView on each touch, and CHANGEBACKCOLOR
	 * tells colorChanged whether a picked colour is for the background or the brush.
	 */
	public static boolean BOX_SAVE=false,BOX_BROWSE=false,BOX_SHARE=false,BACK_CHANGE=false,HIDEOUT=false,KIDSMODE=false,CHANGEBACKCOLOR=false,colorCircles=false;
	private LinearLayout adlayout;
	private static ProgressDialog uploadDialog;
	/**
	 * Brush width in pixels, mirrored in the width slider; onProgressChanged copies it into mPaint
	 * as the slider moves.
	 */
	private  float paintwidth=12;
	private LinearLayout frame;
	Uri targetUri;
	private static Random rand = new Random();
	Box box;
	/**
	 * Kids mode takes one random stroke colour from this list on each ACTION_DOWN. With 13
	 * entries, rand.nextInt(length) yields indexes 0 to 12, which are always in range.
	 */
	int[] brightColors = new int[] {
		 	    0xFFFF4000,
		 	    0xFFFF8000,
		 	    0xFFFFFF00,
		 	   0xFFBFFF00,
		 	   0xFF80FF00,
		 	   0xFF00FFFF,
		 	   0xFF8904B1,
		 	   0xFFFF00FF,
		 	   0xFFFF0040,
		 	   0xFFFFFFFF,
		 	   0xFFFF00FF,
		 	   Color.BLUE,
		 	   0xFF444444,
		 	};
	private View layout;
	private Display display;
	/**
	 * Off-screen bitmap that holds every finished stroke; mCanvas draws into it and onDraw copies
	 * it to the screen. It is replaced whole when a picture background is loaded.
	 */
	private Bitmap mBitmap;
	/**
	 * Absolute path of the last JPEG written, set by saveOnPhone and the share branch. postToWall,
	 * saveOnBox and onCreate read it back, so a save has to happen before any of them.
	 */
	public static String savedFileName;
	/**
	 * Row data for the five pick-list dialogs is built in loadbackgroundpop, and each dialog's
	 * click index depends on the order of its array.
	 */
	private backgroundpop[] backgroundpop;
	private sharepop[] sharepop;
	private effectsbasicpop[] effectsbasicpop;
	private savepop[] savepop;
	private infopop[] infopop;
	/**
	 * Colour filled under the bitmap in onDraw and also used as the eraser colour, so the two stay
	 * in step only while this value is unchanged.
	 */
	public static int BACKCOLOR = Color.BLACK;
	public static final String PREFS_FILE_NAME = "prefs";
	public static final String PREFS_KEY_AUTH_TOKEN = "AUTH_TOKEN";
	public final static String BOX_API_KEY = "YOUR_BOX_API_KEY";
	long folderId;
	public final static String ADMOB_KEY = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * A single static paint shared by the touch view and every click handler. Any setting, such as
	 * a shader or mask filter, stays in place until some handler clears or replaces it.
	 */
	public static Paint mPaint;
	//box xml parsing vars
	int saveCount;
	/**
	 * Sent as the XML body of each Box REST post.
	 */
	String xmlContentToSend = "";
	String targetDomain = "www.box.net";
	/**
	 * Login name parsed from a get_account_info reply. boxStart and the Box background branch
	 * treat a non-null value as a signed-in account and offer to continue with it.
	 */
	private static String userlogin;
	WebView loginWebView;
	SeekBar seekBar;
	private TextView mValueText;
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook = new Facebook(FACEBOOK_APPID);
	private final Handler mFacebookHandler = new Handler();
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private static final String MSG = "Message from FacebookSample";
	private static final String TAG = "FacebookSample";
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
		}
	};
	String temp,ticket;
	/**
	 * Static canvas over mBitmap. It is rebuilt every time mBitmap is replaced so that strokes
	 * land on the current bitmap.
	 */
	public static Canvas mCanvas;
	/**
	 * Box auth token read from shared preferences. The default string "Box Login Fail" marks that
	 * no token is stored.
	 */
	private static String token;
	/**
	 * Paint used to blit mBitmap. After a picture background is loaded its transfer mode is set to
	 * SRC_IN.
	 */
	private Paint       mBitmapPaint;
	/**
	 * Stroke in progress: onDraw draws it live on top of the bitmap, and touch_up copies it into
	 * mBitmap.
	 */
	private Path        mPath;
		
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // MyView has to be built first, because its constructor sets display, mBitmap,
	        // mCanvas, mPath and mBitmapPaint, which the code below reads.
	        MyView mView=new MyView(this);
	        colorCircles=false;
	        setContentView(R.layout.main);
	        // A Box action chosen before the activity restarted is resumed here.
	        if(BOX_SAVE||BOX_BROWSE||BOX_SHARE)
	        	boxStart(getCurrentFocus());
	        KIDSMODE=false;
	        BACKCOLOR=Color.BLACK;
	        // When a drawing was saved earlier, its file is reloaded as the canvas, scaled to the
	        // screen size.
	        if(savedFileName!=null)
	        {
	        	// The config is read from the blank bitmap before mBitmap is reassigned, so the
	        	// copy below matches it.
	        	Bitmap.Config con=mBitmap.getConfig();
	        	 if(BACK_CHANGE)
	        		 Toast.makeText(getApplicationContext(), "Background Changed", Toast.LENGTH_SHORT).show();
	        	BACK_CHANGE=false;
	        	mBitmap=BitmapFactory.decodeFile(savedFileName);
	        	mBitmap= Bitmap.createScaledBitmap(mBitmap,display.getWidth(),display.getHeight(), true);
	        	// copy with the mutable flag set gives a bitmap that a Canvas can draw into, which
	        	// a decoded or scaled bitmap may not be.
	        	mBitmap = mBitmap.copy(con,true);
	        	mCanvas = new Canvas(mBitmap);
        		mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        }
	       	adlayout=findViewById(R.id.adlayout);   
	       	AdView adView = new AdView(this, AdSize.BANNER, ADMOB_KEY);
	       	adlayout.addView(adView);
			AdRequest request=new AdRequest();
			adView.loadAd(request);
			 frame = findViewById(R.id.paint);
		 	 // The paint view is added after the layout's own children, so the two
		 	 // bringChildToFront calls put the toolbar and the lnr view back on top of it.
		 	 frame.addView( mView);	
		 	frame.bringChildToFront(findViewById(R.id.hsv));
		 	frame.bringChildToFront(findViewById(R.id.lnr));
		 	
		 	 // Default brush: an antialiased, round-joined 6 px stroke with a solid blur mask of
		 	 // radius 14. This is the same filter that the Neon Light effect sets.
		 	 mPaint = new Paint();
		  	 mPaint.setAntiAlias(true);
		  	 mPaint.setDither(true);
		     mPaint.setColor(0xFF00FF00);
		  	 mPaint.setStyle(Paint.Style.STROKE);
		     mPaint.setStrokeJoin(Paint.Join.ROUND);
		     mPaint.setStrokeCap(Paint.Cap.ROUND);
		     mPaint.setStrokeWidth(6);
		     mPaint.setAlpha(255);
		     mPaint.setMaskFilter(new BlurMaskFilter(14, Blur.SOLID));
		     display=((WindowManager) getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay() ;
		     // The pick-list rows must exist before any toolbar dialog builds its adapter from
		     // them.
		     loadbackgroundpop();
	    }
	 /**
	  * Returns the brush to its startup settings, turns kids mode off and wipes the drawing by
	  * filling the bitmap with BACKCOLOR.
	  */
	 public void clicknew1(View v)
	 {
		 	mPaint.setShader(null);
		 	colorCircles=false;
		    if(KIDSMODE==true)
		    {
		    	Toast.makeText(getApplicationContext(), "Kids Mode OFF", Toast.LENGTH_SHORT).show();
		    	KIDSMODE=false;
		    	mPaint.setMaskFilter(null);
		    }
		
		     mPaint.setAntiAlias(true);
		  	 mPaint.setDither(true);
		     mPaint.setColor(0xFF00FF00);
		  	 mPaint.setStyle(Paint.Style.STROKE);
		     mPaint.setStrokeJoin(Paint.Join.ROUND);
		     mPaint.setStrokeCap(Paint.Cap.ROUND);
		     mPaint.setStrokeWidth(6);
		     mPaint.setAlpha(255);
		     mPaint.setXfermode(null);
		  	 // A new Canvas is made over the same bitmap; the fill below is what removes the
		  	 // strokes.
		  	 mCanvas = new Canvas(mBitmap);
		  
		  	 // drawColor overwrites every pixel, so earlier strokes are gone. The next line draws
		  	 // the bitmap onto itself, and the path drawn after it is normally empty, because
		  	 // touch_up resets mPath.
		  	 mCanvas.drawColor(BACKCOLOR);
		  	 mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            mCanvas.drawPath(mPath, mPaint);
		     // The glow filter is set last, after kids mode may have cleared it above, so the new
		     // canvas always starts with the default brush.
		     mPaint.setMaskFilter(new BlurMaskFilter(14, Blur.SOLID));
		     Toast.makeText(getApplicationContext(), "Start painting for new canvas!", Toast.LENGTH_SHORT).show();
		 }
	 public void clickcolor(View v)
	 {
		 	// Shader, circles mode and kids mode are all cleared so the picked colour is what the
		 	// next stroke shows.
		 	mPaint.setShader(null);
		 	colorCircles=false;
		    if(KIDSMODE==true)
		    {
		    	Toast.makeText(getApplicationContext(), "Kids Mode OFF", Toast.LENGTH_SHORT).show();
		    	KIDSMODE=false;
		    	mPaint.setMaskFilter(null);
		    }
		    mPaint.setXfermode(null);
		    // With the flag false, colorChanged sends the pick to the brush; the dialog opens at
		    // the current brush colour.
		    CHANGEBACKCOLOR=false;
		 	new ColorPickerDialog(this, this, mPaint.getColor()).show();
	 }
	 /**
	  * Turns kids mode on and fills the bitmap with one random colour from a 14-entry list. The
	  * random colour, width and effect for each stroke are chosen in MyView.onTouchEvent.
	  */
	 public void clickkids(View v)
	 {
		 	mPaint.setShader(null);
		 	colorCircles=false;
		 KIDSMODE=true;
		 Toast.makeText(getApplicationContext(), "Kids mode ON", Toast.LENGTH_SHORT).show();
		 int[] kidsBack = new int[] {
				 		 0xFFFF4000,
				 		 0xFFFF8000,
				 		 0xFFFFFF00,
				 		 0xFFBFFF00,
				 		 0xFF80FF00,
				 		 0xFF00FFFF,
				 		 0xFF8904B1,
				 		 0xFFFF00FF,
				 		 0xFFFF0040,
				 		 0xFFFFFFFF,
				 		 0xFFFF00FF,
				 		 0xFF000000,
				 		 0xFFCCCCCC,
				 		 0xFF444444,
				 		};
		 // nextInt(14) returns 0 to 13, so the index is always valid. The same colour is stored in
		 // BACKCOLOR so that erasing paints with the new background.
		 int backIndex = rand.nextInt(kidsBack.length);
		 mCanvas.drawColor(kidsBack[backIndex]);
		 BACKCOLOR=kidsBack[backIndex];
	 }
	 public void clicksize(View v)
	 {
		 	mPaint.setShader(null);
		 	paintwidth=mPaint.getStrokeWidth();
		 	  LayoutInflater inflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			  // The slider layout is inflated and attached to the R.id.baap view, and its seek bar
			  // and value label are then looked up from the returned view.
			  layout = inflater.inflate(R.layout.dialog_slider,findViewById(R.id.baap), true);
			  seekBar = layout.findViewById(R.id.seek_bar);
			  mValueText = layout.findViewById(R.id.current_value);
			  seekBar.setOnSeekBarChangeListener(this);
			  // The label and listener are set before setProgress, because a change in progress
			  // calls onProgressChanged, which writes to mValueText.
			  seekBar.setProgress((int) paintwidth);
		      AlertDialog.Builder builder = new AlertDialog.Builder (this);
		      builder.setView (layout);
		      builder.setTitle("Brush Width");
		      // Ok stores the slider value in paintwidth; the stroke width itself is already
		      // applied live by onProgressChanged.
		      builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {           public void onClick(DialogInterface dialog, int whichButton) 
		      {     paintwidth= seekBar.getProgress();
		      }
		      });
		      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {           public void onClick(DialogInterface dialog, int whichButton) 
		      {
		          }
		      });
		      builder.create();
		      // show() returns at once, so the next line sets the width that was current when the
		      // dialog opened; later changes arrive through onProgressChanged.
		      builder.show();
		 	mPaint.setStrokeWidth( paintwidth);
	 }
	 /**
	  * Background choices by index: 0 colour picker, 1 gallery picture, 2 Box browsing, 3 camera
	  * photo. The order matches backgroundpop in loadbackgroundpop.
	  */
	 public void clickbackground(View v)
	 {
		 	mPaint.setShader(null);
			BackgroundAdapter adapter = new BackgroundAdapter(this,backgroundpop);
	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setTitle("Choose Background");
	        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	          
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{
							clickcolor(v);
							// This is set after clickcolor, which clears it. colorChanged runs
							// later, when the user picks, and then sends the colour to the
							// background. In the reverse order the pick would go to the brush.
							CHANGEBACKCOLOR=true;
					}
					else if(1 == which)
					{  Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 1 is handled by the gallery branch of onActivityResult.
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
					}
					else if(2 == which)
					{
						// The static flag stays set if Authentication is opened instead, so a
						// later onCreate resumes the browse.
						BOX_BROWSE=true;
							// Refreshes token and userlogin from storage and, when a token exists,
							// from the Box account-info call.
							getlogininfo();
							if(userlogin!=null)
							{
								 AlertDialog.Builder builder = new AlertDialog.Builder(FingerPaint.this);
								 builder.setMessage("User "+userlogin+" logged in to Box. Continue with the same account?")
							       .setCancelable(true)
							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        	   Intent Act2Intent = new Intent(FingerPaint.this, Browse.class);
							     			startActivity(Act2Intent);
							     			// All three Box flags are cleared before this activity
							     			// finishes, so the next FingerPaint start does not
							     			// resume a Box action.
							     			BOX_BROWSE=false;BOX_SAVE=false;BOX_SHARE=false;
							     			finish();
							                dialog.cancel();
							           }
							       })
							       .setNegativeButton("Change Account", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        		Intent Act2Intent = new Intent(FingerPaint.this, Authentication.class);
							     			startActivity(Act2Intent);
							     			finish();
							           }
							       });
							       AlertDialog alert = builder.create();
							       alert.show();
							}
							else
							{
								Intent Act2Intent = new Intent(FingerPaint.this, Authentication.class);
				     			startActivity(Act2Intent);
								finish();
							}
					}
					//camera
					else if(3 == which)
					{
						 // Request code 2 is handled by the camera branch of onActivityResult,
						 // which reads the picture from the "data" extra.
						 Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);startActivityForResult(cameraIntent, 2);
					}
	    					dialog.dismiss();
	            }
	        });
	        ad.show();
	 }
	/**
	 * Sweep gradient centred on the screen. With null positions the ten colours are spread evenly
	 * around the circle. Only kids mode, case 4, uses it.
	 */
	private Shader makeSweep() {
        return new SweepGradient(display.getWidth()/2, display.getHeight()/2,
                                 new int[] { 0xFFFF4000, 0xFFFF8000, 0xFFFFFF00,
                                             0xFFBFFF00, 0xFF80FF00, 0xFF00FFFF,
                                             0xFF8904B1, 0xFFFF00FF, 0xFFFF0040,
                                             0xFFFFFFFF },
                                 null);
    }
	 /**
	  * Effect choices by index: 0 no filter, 1 solid blur radius 14, 2 emboss, 3 outer blur radius
	  * 10, 4 normal blur radius 8, 5 circles mode. The order matches effectsbasicpop.
	  */
	 public void clickeffects(View v)
	 {
		 	mPaint.setShader(null);
		 	colorCircles=false;
		    if(KIDSMODE==true)
		    {
		    	Toast.makeText(getApplicationContext(), "Kids Mode OFF", Toast.LENGTH_SHORT).show();
		    	KIDSMODE=false;
		    	mPaint.setMaskFilter(null);
		    }
			EffectsAdapter adapter = new EffectsAdapter(this,effectsbasicpop);
	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setTitle("Choose Color Effects");
	        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	          
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{
				    	mPaint.setMaskFilter(null);
					}
					else if(1 == which)
					{  
				    	mPaint.setMaskFilter(new BlurMaskFilter(14, Blur.SOLID));
					}
					else if(2 == which)
					{
						// Makes the painting frame visible before the emboss filter is set.
						findViewById(R.id.paint).setVisibility(android.view.View.VISIBLE);
						  mPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 },
	                                                    0.4f, 6, 3.5f));
					}
					else if(3 == which)
					{
						 mPaint.setMaskFilter(new BlurMaskFilter(10, Blur.OUTER));
					}
					else if(4 == which)
					{
						 mPaint.setMaskFilter(new BlurMaskFilter(8, Blur.NORMAL));
					}
					else if(5 == which)
					{
						 // In circles mode, MyView's ACTION_MOVE stamps circles instead of
						 // extending the path. The mask filter is left as it was.
						 colorCircles=true;
					}
	    					dialog.dismiss();
	            }
	        });
	        ad.show();
	 }
	 /**
	  * Erasing paints with BACKCOLOR rather than clearing pixels. onDraw fills BACKCOLOR under the
	  * bitmap, so erased areas match the background only while it is a solid colour. The mode
	  * lasts until a handler sets another colour.
	  */
	 public void clickerase(View v)
	 {
		 	colorCircles=false;
		 	mPaint.setShader(null);
		    if(KIDSMODE==true)
		    {
		    	Toast.makeText(getApplicationContext(), "Kids Mode OFF", Toast.LENGTH_SHORT).show();
		    	KIDSMODE=false;
		    	mPaint.setMaskFilter(null);
		    }
		        Toast.makeText(getApplicationContext(), "Erase Mode ON - Click other icons (except brush size) to make it OFF", Toast.LENGTH_LONG).show();
    	mPaint.setXfermode(null);
    	mPaint.setMaskFilter(null);
        mPaint.setColor(BACKCOLOR);
	 }
	 
	 /**
	  * Save choices: 0 writes a JPEG to the phone; 1 writes the JPEG and then starts the Box flow
	  * with BOX_SAVE set, so the upload sends the file just written.
	  */
	 public void clicksave(View v)
	 {
		    SaveAdapter adapter = new SaveAdapter(this,savepop);
	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setTitle("Save Canvas On");
	        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	          
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{
						saveOnPhone();
						// The toast shows whatever saveOnPhone left in savedFileName. If the write
						// failed, that is the previous path or null.
						Toast.makeText(getBaseContext(),"Saved as "+savedFileName, Toast.LENGTH_LONG).show();
					}
					else if(1 == which)
					{  saveOnPhone();
						BOX_SAVE=true;
						boxStart(getCurrentFocus());
					}
	    					dialog.dismiss();
	            }
	        });
	        ad.show();
	 }
	 /**
	  * Share choices: 0 writes a separate JPEG and offers it to other apps, 1 saves and posts to
	  * Facebook, 2 saves and uploads to Box, then opens BOXShare.
	  */
	 public void clickshare(View v)
	 {
		    ShareAdapter adapter = new ShareAdapter(this,sharepop);
	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setTitle("Share Canvas With");
	        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	          
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{
					    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				            FileOutputStream out = null;
				            try
				            {
				            	File file = new File(extStorageDirectory+"/IxmeLia/");
				            	File imageFile;
				            	// The file goes in the IxmeLia folder when it exists or mkdir
				            	// creates it, and otherwise in the storage root. The millisecond
				            	// timestamp keeps each share's name unique.
				            	if(file.exists()){
				            	imageFile = new File(extStorageDirectory+"/IxmeLia/", "PNS_"+System.currentTimeMillis()+".jpg");
				            	}
				            	else {
				            		
				        		    boolean mkdirwork=new File(extStorageDirectory+"/IxmeLia/").mkdir();
				        			    if(mkdirwork==true)
				            		{
				            			imageFile = new File(extStorageDirectory+"/IxmeLia/", "PNS_"+System.currentTimeMillis()+".jpg");
				            		}
				            		else
				            		{	
				            			imageFile = new File(extStorageDirectory,"PNS_"+System.currentTimeMillis()+".jpg");
				            		}
				             	}
				                out = new FileOutputStream(imageFile);
				                // mBitmap is written at JPEG quality 100, so transparent areas
				                // that onDraw shows as BACKCOLOR are not filled with that colour
				                // in the file.
				                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				                // insertImage adds the file to MediaStore and returns the new
				                // item's URI string, which is only logged.
				                Log.e("ImagePath", "Image Path : "+MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName()));

				                // savedFileName now points to this shared copy, so later Facebook
				                // or Box actions use it.
				                savedFileName=imageFile.getAbsolutePath();
				                out.flush();
				                out.close();
					            Uri uri = Uri.fromFile(new File(savedFileName));
					            Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
					            picMessageIntent.setType("image/jpeg");
					            picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					            startActivity(Intent.createChooser(picMessageIntent, "Send your picture using:"));
				            } catch(Exception e)
				            {
				                    Log.e("PNS - clickshare", e.toString());
				                    // The stream is closed on any failure, and the share chooser
				                    // is not shown.
				                    if (out != null) try { out.close(); } catch (IOException ignored) {}
				            }
					}
					else if(1 == which)
					{  

						// The drawing is saved first because postToWall decodes the file at
						// savedFileName.
						saveOnPhone();
						logintofb();
					}
					else if(2 == which)
					{
						// BOX_SHARE stays set through the upload; the upload callback reads it to
						// open BOXShare with the new file id.
						BOX_SHARE=true;
						saveOnPhone();
						BOX_SAVE=true;
						boxStart(getCurrentFocus());
					}
	    					dialog.dismiss();
	            }
	        });
	        ad.show();
	 }
	 public void clickabout(View v)
	 {
		 	
		    // About choices: 0 help dialog, 1 email to the developer, 2 the app's Facebook page, 3
		    // the market listing.
		    InfoAdapter adapter = new InfoAdapter(this,infopop);
	        AlertDialog.Builder ad = new AlertDialog.Builder (this);
	        ad.setCancelable(true);
	        ad.setTitle("About PNS");
	        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	          
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{
						  LayoutInflater inflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);
						  // The help layout is inflated and attached to the R.id.baap view, and
						  // the returned view is shown in a non-cancelable dialog.
						  layout = inflater.inflate(R.layout.about_info,findViewById(R.id.baap), true);	
					      AlertDialog.Builder builder = new AlertDialog.Builder (FingerPaint.this);
					      builder.setView (layout);
					      builder.setTitle("Help");
					      builder.setCancelable(false);
					      builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {           public void onClick(DialogInterface dialog, int whichButton) 
					      {       
					          }
					      });
					      builder.create();
					      builder.show();
					}
					else if(1 == which)
					{
						 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				            emailIntent.setType("text/html");

				            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "developer@app.example" });
				            
				            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Reg Paint N Share app");

				            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				                "It's a wonderful app, I am loving it :).");

				            startActivity(Intent.createChooser(emailIntent, "Email:"));
				            // The activity finishes once the email chooser is launched, so the
				            // drawing screen closes.
				            finish();
					}
					else if(2 == which)
					{
						// The page address is built from the Facebook app id constant.
						String url = "http://www.facebook.com/apps/application.php?id=" + FACEBOOK_APPID;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
					else if(3 == which)
					{
						 Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setData(Uri.parse("market://details?id=app.IxmeLia"));
						    startActivity(intent);
					}
	    					dialog.dismiss();
	            }
	        });
	        ad.show();
	 }
	 /**
	  * Writes mBitmap as a quality-100 JPEG named PNS_ plus a timestamp down to the second. Two
	  * saves within the same second get the same name, and the second overwrites the first. Any
	  * exception is logged and swallowed, and savedFileName keeps its old value.
	  */
	 private void saveOnPhone(){
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			
	        try
	        {
	        	File file = new File(extStorageDirectory+"/IxmeLia/");
	        	File imageFile;
	        	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH-mm-ss");
           	// Uses the same folder fallback as the share branch: the IxmeLia folder if it exists
           	// or can be created, otherwise the storage root.
           	if(file.exists()){
           	imageFile = new File(extStorageDirectory+"/IxmeLia/", "PNS_"+sdf.format(System.currentTimeMillis())+".JPEG");
           	}
           	else {
           		
       		    boolean mkdirwork=new File(extStorageDirectory+"/IxmeLia/").mkdir();
       			    if(mkdirwork==true)
           		{
           			imageFile = new File(extStorageDirectory+"/IxmeLia/", "PNS_"+sdf.format(System.currentTimeMillis())+".JPEG");
           		}
           		else
           		{	
           			imageFile = new File(extStorageDirectory,"PNS_"+sdf.format(System.currentTimeMillis())+".JPEG");
           		}
            	}
	            FileOutputStream out = new FileOutputStream(imageFile);
	            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            // refresh the media store so the image shows in the gallery
	            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
	            // The path is recorded before the stream is flushed and closed.
	            savedFileName=imageFile.getAbsolutePath();
	            out.flush();
	            out.close();	
	        } catch(Exception e)
	        {
	                Log.e("PNS - saveOnPhone", e.toString());
	        }	 
	 }

	 /**
	  * The slider value is applied to the brush at once, so the width changes while dragging even
	  * if the dialog is then cancelled.
	  */
	 @Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mValueText.setText(Integer.toString(progress));
				paintwidth=progress;
				mPaint.setStrokeWidth( paintwidth);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Shows the width as a float, for example "12.0", while onProgressChanged shows whole
			// numbers.
			mValueText.setText(Float.toString(paintwidth));
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	    /**
	     * Builds the rows for the five pick lists. An array position here is the which index its
	     * dialog handler branches on, so reordering rows means changing those handlers too.
	     */
	    private void loadbackgroundpop() 
	    {
	     	backgroundpop = new backgroundpop[4];
	    	 effectsbasicpop = new effectsbasicpop[6];
	    	 savepop = new savepop[2];
	    	 sharepop = new sharepop[3];
	    	infopop = new infopop[4];
	    	 savepop[0] = new savepop("   Phone", getImg(R.drawable.android),"dog1");
	    	 savepop[1] = new savepop("   Box", getImg(R.drawable.box),"cat1");
	    	 infopop[0] = new infopop("   Help", getImg(R.drawable.help),"dog1");
	    	 infopop[1] = new infopop("   Contact Developer", getImg(R.drawable.contactdeveloper),"cat1");
	    	 infopop[2] = new infopop("   PNS FB page", getImg(R.drawable.fb),"cat1");
	    	 infopop[3] = new infopop("   Rate the app", getImg(R.drawable.about),"cat1");
	    	 sharepop[0] = new sharepop("   Apps on Phone", getImg(R.drawable.market),"dog1");
	    	 sharepop[1] = new sharepop("   Facebook", getImg(R.drawable.fb),"cat1");
	    	 sharepop[2] = new sharepop("   Box", getImg(R.drawable.box),"cat1");
	    	 backgroundpop[0] = new backgroundpop("   Pick Color", getImg(R.drawable.color),"dog1");
	    	 backgroundpop[1] = new backgroundpop("   Gallery", getImg(R.drawable.gallery),"cat1");
	    	 backgroundpop[2] = new backgroundpop("   Box", getImg(R.drawable.box),"bird1");
	    	 backgroundpop[3] = new backgroundpop("   Camera", getImg(R.drawable.camera),"bird1");
	    	
	    	 effectsbasicpop[0] = new effectsbasicpop("   None", getImg(R.drawable.color),"dog1");
	    	 effectsbasicpop[1] = new effectsbasicpop("   Neon Light", getImg(R.drawable.neon),"cat1");
	    	 effectsbasicpop[2] = new effectsbasicpop("   Emboss", getImg(R.drawable.emboss),"bird1");
	    	 effectsbasicpop[3] = new effectsbasicpop("   Path Effect", getImg(R.drawable.path),"bird1");
	    	 effectsbasicpop[4] = new effectsbasicpop("   Spray", getImg(R.drawable.spray),"bird1");
	    	 effectsbasicpop[5] = new effectsbasicpop("   Colored Circles", getImg(R.drawable.coloredcircles),"bird1");
	    	 
	    	 
	     }
	    /**
	     * Bounds are set to 48 by 48 because setCompoundDrawables draws a drawable with the bounds
	     * it already has, unlike the WithIntrinsicBounds variant.
	     */
	    private Drawable getImg(int res) {
	        Drawable img = getResources().getDrawable(res);
	        img.setBounds(0, 0, 48, 48);
	        return img;
	    }
	    @Override
	    public void setContentView(View view) {
	        super.setContentView(view);
	    }
	    public void colorChanged(int color) 
	    {
	    	// Background > Pick Color sets CHANGEBACKCOLOR, so that pick becomes the background.
	    	if(CHANGEBACKCOLOR)
	    		BACKCOLOR=color;
	    	else
	    		mPaint.setColor(color);
	    }
	    
	    /**
	     * Touch surface that draws into the shared mBitmap through the static mCanvas and paint.
	     */
	    public class MyView extends View {
	        
	        /**
	         * A move smaller than 4 px on both axes is ignored, so jitter does not add curve
	         * segments.
	         */
	        private static final float TOUCH_TOLERANCE = 4;

	        private float mX, mY;
	        public MyView(Context c) 
	        {
	            super(c);
	            display=((WindowManager) getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay() ;
	            // The bitmap takes the display size, not the view size. onSizeChanged is empty, so
	            // it keeps that size.
	            mBitmap = Bitmap.createBitmap(display.getWidth(),
                        display.getHeight(), Bitmap.Config.ARGB_8888);
	            mCanvas = new Canvas(mBitmap);
	            mPath = new Path();
	            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	            
	        }
	        @Override
	         protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	         }
	        @Override
	        protected void onDraw(Canvas canvas) 
	        {
		        // Draw order is background fill, then committed strokes, then the live path. The
		        // ARGB_8888 bitmap starts transparent, so BACKCOLOR shows wherever nothing has
		        // been drawn.
		        canvas.drawColor(BACKCOLOR);
		              	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	            canvas.drawPath(mPath, mPaint);
	        }
	        private void touch_start(float x, float y) 
	        {
	            // Clearing the path starts each stroke fresh, so only this stroke appears as the
	            // live path.
	            mPath.reset();
	            mPath.moveTo(x, y);
	            mX = x;
	            mY = y;
	        }
	        private void touch_move(float x, float y) 
	        {
	            // A segment is added as a quadratic curve, with the last accepted point as control
	            // and the midpoint as end. Example: from (10,10) to (20,14), dx=10 passes, the
	            // curve ends at (15,12) and the last point becomes (20,14). A move to (12,11)
	            // gives dx=2 and dy=1, both under 4, so it is skipped.
	            float dx = Math.abs(x - mX);
	            float dy = Math.abs(y - mY);
	            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
	            {
	                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	                mX = x;
	                mY = y;
	            }
	        }
	        private void touch_up() 
	        {
	            // The path is finished at the last accepted point, drawn into the bitmap with the
	            // current paint, and reset so onDraw stops drawing it separately.
	            mPath.lineTo(mX, mY);
	            mCanvas.drawPath(mPath, mPaint);
	            mPath.reset();
	        }
	        @Override
	        public boolean onTouchEvent(MotionEvent event) 
	        {
	            float x = event.getX();
	            float y = event.getY();

	            switch (event.getAction()) 
	            {
	                case MotionEvent.ACTION_DOWN:
	                	// Kids mode sets a new random colour, width and effect on every
	                	// ACTION_DOWN, before the stroke starts.
	                	if(KIDSMODE==true)
					    {		   
		                	  // kids mode: random colour, width and effect for every stroke
		                	  int colorIndex=rand.nextInt( brightColors.length );
		                	  mPaint.setColor( brightColors[colorIndex] );
		      			    int max = 16;
		      			    int min = 4;

		      			    // nextInt(13) + 4 gives a width from 4 to 16 inclusive.
		      			    int strokeWidth = rand.nextInt((max - min) + 1) + min;
		                	  mPaint.setStrokeWidth(strokeWidth);
		                	  mPaint.setShader(null);
		                	  // nextInt(8) returns 0 to 7. Cases 0 to 4 leave colorCircles as it
		                	  // was, 6 and 7 both turn it off, and case 4 adds the sweep shader
		                	  // while keeping the previous stroke's mask filter.
		                	  int effectRand = rand.nextInt(8);
		                	  switch (effectRand) {
	                	        case 0:
	                	        	mPaint.setMaskFilter(new BlurMaskFilter(14, Blur.SOLID));
	                	            break;
	                	        case 1:
	                	        	mPaint.setMaskFilter(null);
	                	            break;
	                	        case 2:
	                	        	  mPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 },
                                              0.4f, 6, 3.5f));
	                	            break;
	                	        case 3:
	                	        	mPaint.setMaskFilter(new BlurMaskFilter(10, Blur.OUTER));
	                	            break;
	                	        case 4:
	                	        	mPaint.setShader(makeSweep());
	                	        	break;
	                	        case 5:
	                	        	colorCircles=true;
	                	            break;
                	        case 6:
                	        	colorCircles=false;
                	            break;
                	        case 7:
                	        	colorCircles=false;
                	            break;
	                	      }
					    }
	                    // A new path starts even in circles mode, so touch_up later draws at least
	                    // the single down point.
	                    touch_start(x, y);
	                    invalidate();
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                	// Each move event stamps a circle straight into mBitmap. Its radius is a
	                	// third of the view width times the touch size: a 720 px view and a size
	                	// of 0.1 give (720/3)*0.1 = 24. The width is divided as an int first.
	                	if(colorCircles)
	                	{
	                		
	                		// draw a circle based on the pointer location
	                		Rect mRect =new Rect();
	                		  float mCurSize;
	      	                final int mCurX = (int) event.getX ();
	      	                final int mCurY = (int) event.getY ();
	                		// this is a range from 0-1
	      	                mCurSize = event.getSize ();
	      	                int mCurWidth = (int) (( getWidth () / 3) * mCurSize);
	      	                // ensure we have at least some size to view
	      	                if (mCurWidth < 1)
	      	                     mCurWidth = 1;
	      	               
	      	              // The paint style is STROKE, so each circle is drawn as a ring whose
	      	              // line width is the stroke width.
	      	              mCanvas.drawCircle(mCurX, mCurY, mCurWidth, mPaint);
	      	            // The redraw area is padded by 2 px around the circle; the full
	      	            // invalidate() further down redraws the whole view anyway.
	      	            mRect.set (mCurX - mCurWidth - 2, mCurY - mCurWidth - 2, mCurX + mCurWidth + 2, mCurY + mCurWidth + 2);
	      	            invalidate (mRect);  
	      	          int[] brightCircleColors = new int[] {
	      	        			   Color.BLACK,
	      	        			   Color.RED,
	      	        			   0xFF0000A0,
	      	        			   0xFFFF0080,
	      	        				0xFFFFA500,
	      	        				0xff800080, 
	      	        				Color.YELLOW,
	      	        			    Color.GREEN,
	      	        				Color.MAGENTA,
	      	        				Color.WHITE,
	      	        				0xFF7500EB,
	      	        				0xFFEB00B0,
	      	        				0xFFEB00DB,
	      	        				0xFF1B00EB,
	      	        				0xFF1FEB00,
	      	        				0xFFEB2B00,
	      	        				0xFFEB0081,
	      	        				0xFF00EBEB,
	      	        				0xFFEB0004,
	      	        				0xFFEB9100,
	      	        				0xFF1FEB00,
	      	        				0xFF0010EB,
	      	        				0xFFEB00BB,
	      	        				0xffff00ff,
	      	        				0xff444444,
	      	        				Color.BLUE,
	      	        				Color.CYAN,
	      	        				Color.GREEN,
	      	        				0xFFCCCCCC,
	      	                	  };
	      	                	  // A new colour and width are picked after the circle is drawn,
	      	                	  // so each circle uses the values from the previous move, and the
	      	                	  // first uses the brush settings.
	      	                	  mPaint.setColor( brightCircleColors[rand.nextInt(brightCircleColors.length)] );
	      	                
	      	      			    int max = 7;
	      	      			    int min = 2;
	      			    
	      	      			    // nextInt(6) + 2 gives a ring width from 2 to 7.
	      	      			    int strokeWidth = rand.nextInt((max - min) + 1) + min;
	      	                	  mPaint.setStrokeWidth(strokeWidth);
	                	}
	                	else
	                		touch_move(x, y);	
	                    invalidate();
	                    break;
	                case MotionEvent.ACTION_UP:
	                	
	                    // touch_up commits the path with the current paint, so in circles mode the
	                    // single down point is also drawn.
	                    touch_up();
	                    invalidate();
	                    break;
	            }
	            // Returning true for every event keeps MOVE and UP events arriving after DOWN.
	            return true;
	        }
	    }
	 
		public boolean onCreateOptionsMenu(Menu menu) 
		{
		    // The menu has no items; the menu key is used only through onPrepareOptionsMenu.
		    super.onCreateOptionsMenu (menu);   
		    return true;
		}
		 // the menu key toggles the toolbar and the ad banner
		 public boolean onPrepareOptionsMenu(Menu menu) 
		 {
		            super.onPrepareOptionsMenu(menu);
		            if(HIDEOUT==true)
		            {
		            	findViewById(R.id.hsv).setVisibility(View.VISIBLE);
		            	findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
		            	HIDEOUT=false;
		            }
		            else
		            {
		            	findViewById(R.id.hsv).setVisibility(View.GONE);
		            	findViewById(R.id.adlayout).setVisibility(View.GONE);
		            	HIDEOUT=true;
		            }
		            // The menu is empty and never opens, so it is marked stale for the next key press
		            // to prepare it, and toggle, again.
		            invalidateOptionsMenu();
		       return true;
		    }
		  
		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        return super.onOptionsItemSelected(item);
		    }
		
		  /**
		   * Each row's name and 48 px icon are shown in the text view of the pops layout. A
		   * ViewHolder stored in the row's tag lets recycled rows skip findViewById. The four
		   * adapters below differ only in the row type they cast to.
		   */
		  static class BackgroundAdapter extends ArrayAdapter {
			   private static final int RESOURCE = R.layout.pops;
			   private LayoutInflater inflater;

			   public BackgroundAdapter(Context context, backgroundpop[] objects) {
			    super(context, RESOURCE, objects);
			    inflater = LayoutInflater.from(context);
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder;

			    if (convertView == null) {
			     // Inflated with a null parent, so the row's layout params come from the list when
			     // it is added.
			     convertView = inflater.inflate(RESOURCE, null);
			     holder = new ViewHolder();
			     holder.nameTxVw = convertView.findViewById(R.id.miastorow_text);
			     convertView.setTag(holder);
			    }else{
			     holder = (ViewHolder) convertView.getTag();
			    }
			    backgroundpop row = (backgroundpop) getItem(position);
			    holder.nameTxVw.setText(row.getName());
			    holder.nameTxVw.setCompoundDrawables(row.getImg(), null, null, null);
			    return convertView;
			   }
			   static class ViewHolder { TextView nameTxVw;}
			 
			  }
		  /**
		   * Same binding as BackgroundAdapter, for sharepop rows.
		   */
		  static class ShareAdapter extends ArrayAdapter {
			   private static final int RESOURCE = R.layout.pops;
			   private LayoutInflater inflater;

			   public ShareAdapter(Context context, sharepop[] objects) {
			    super(context, RESOURCE, objects);
			    inflater = LayoutInflater.from(context);
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder;
			    if (convertView == null) {
			     convertView = inflater.inflate(RESOURCE, null);
			     holder = new ViewHolder();
			     holder.nameTxVw = convertView.findViewById(R.id.miastorow_text);
			     convertView.setTag(holder);
			    }else {
			     holder = (ViewHolder) convertView.getTag();
			    }
			    sharepop row = (sharepop) getItem(position);
			    holder.nameTxVw.setText(row.getName());
			    holder.nameTxVw.setCompoundDrawables(row.getImg(), null, null, null);
			    return convertView;
			   }	   
			   static class ViewHolder { TextView nameTxVw;}
			 
			  }
		  /**
		   * Same binding as BackgroundAdapter, for savepop rows.
		   */
		  static class SaveAdapter extends ArrayAdapter {
			   private static final int RESOURCE = R.layout.pops;
			   private LayoutInflater inflater;

			   public SaveAdapter(Context context, savepop[] objects) {
			    super(context, RESOURCE, objects);
			    inflater = LayoutInflater.from(context);
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder;

			    if (convertView == null) {
			     convertView = inflater.inflate(RESOURCE, null);
			     holder = new ViewHolder();
			     holder.nameTxVw = convertView.findViewById(R.id.miastorow_text);
			     convertView.setTag(holder);
			    }
			    else {
			     holder = (ViewHolder) convertView.getTag();
			    }
			    savepop row = (savepop) getItem(position);
			    holder.nameTxVw.setText(row.getName());
			    holder.nameTxVw.setCompoundDrawables(row.getImg(), null, null, null);
			    return convertView;
			   }
			   static class ViewHolder { TextView nameTxVw;}
			 
			  }
		  /**
		   * Same binding as BackgroundAdapter, for infopop rows.
		   */
		  static class InfoAdapter extends ArrayAdapter {
			   private static final int RESOURCE = R.layout.pops;
			   private LayoutInflater inflater;

			   public InfoAdapter(Context context, infopop[] objects) {
			    super(context, RESOURCE, objects);
			    inflater = LayoutInflater.from(context);
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder;

			    if (convertView == null) {
			     convertView = inflater.inflate(RESOURCE, null);
			     holder = new ViewHolder();
			     holder.nameTxVw = convertView.findViewById(R.id.miastorow_text);
			     convertView.setTag(holder);
			    }
			    else {
			     holder = (ViewHolder) convertView.getTag();
			    }
			    infopop row = (infopop) getItem(position);
			    holder.nameTxVw.setText(row.getName());
			    holder.nameTxVw.setCompoundDrawables(row.getImg(), null, null, null);
			    return convertView;
			   }
			   static class ViewHolder { TextView nameTxVw;}
			 
			  }
		  /**
		   * Same binding as BackgroundAdapter, for effectsbasicpop rows.
		   */
		  static class EffectsAdapter extends ArrayAdapter {
			   private static final int RESOURCE = R.layout.pops;
			   private LayoutInflater inflater;

			   public EffectsAdapter(Context context, effectsbasicpop[] objects) {
			    super(context, RESOURCE, objects);
			    inflater = LayoutInflater.from(context);
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder;

			    if (convertView == null) {
			     convertView = inflater.inflate(RESOURCE, null);
			     holder = new ViewHolder();
			     holder.nameTxVw = convertView.findViewById(R.id.miastorow_text);
			     convertView.setTag(holder);
			    }
			    else {
			     holder = (ViewHolder) convertView.getTag();
			    }
			    effectsbasicpop row = (effectsbasicpop) getItem(position);
			    holder.nameTxVw.setText(row.getName());
			    holder.nameTxVw.setCompoundDrawables(row.getImg(), null, null, null);
			    return convertView;
			   }
			   static class ViewHolder { TextView nameTxVw;}
			 
			  }
		  
		   @Override
		   protected void onActivityResult(int requestCode, int resultCode, Intent data)
		   {
			   super.onActivityResult(requestCode, resultCode, data);
			   	// The config is read from the current bitmap before it is replaced, so the new
			   	// copy matches it.
			   	Bitmap.Config con=mBitmap.getConfig();
		        if (requestCode == 1 && data!=null)
		        {
		            	Uri targetUri = data.getData();

						targetUri.getEncodedPath();

					     // A picture without a file path, as from a document or cloud provider, is read
					     // from the provider. One that can't be read leaves the canvas as it is.
					     String path = getPath(targetUri);
					     Bitmap picked = path == null ? null : BitmapFactory.decodeFile(path);
					     if (picked == null) {
					    	 try {
					    		 InputStream in = getContentResolver().openInputStream(targetUri);
					    		 picked = BitmapFactory.decodeStream(in);
					    		 in.close();
					    	 } catch (IOException e) {
					    		 Log.e("PNS - gallery", e.toString());
					    	 }
					     }
					     if (picked == null) {
					    	 Toast.makeText(getApplicationContext(), "The picture could not be opened", Toast.LENGTH_SHORT).show();
					    	 return;
					     }
					     Toast.makeText(getApplicationContext(), "Background Changed", Toast.LENGTH_SHORT).show();
					     // The picture is stretched to exactly the display size, so the aspect
					     // ratio is not kept.
					     mBitmap= Bitmap.createScaledBitmap(picked,display.getWidth(),display.getHeight(), true);
						 mBitmap = mBitmap.copy(con,true);
						 mCanvas = new Canvas(mBitmap);
						 // Same as in onCreate: a picture background puts SRC_IN on the blit
						 // paint, and the canvas now draws onto the picture.
						 mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        }
		        else if(requestCode == 2 && data!=null)
		        {
		        	 // The camera returns its picture as a Bitmap in the "data" extra. It is
		        	 // encoded to a JPEG, decoded again and then scaled up to the screen.
		        	 mBitmap = (Bitmap)data.getExtras().get("data");

		            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		            byte[] b = baos.toByteArray();
		            mBitmap=BitmapFactory.decodeByteArray(b, 0, b.length);
		            mBitmap= Bitmap.createScaledBitmap(mBitmap,display.getWidth(),display.getHeight(), true);
					 mBitmap = mBitmap.copy(con,true);
					 mCanvas = new Canvas(mBitmap);
					 mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        }
		        else{

		        // Any other case goes to the Facebook SDK so its login flow can finish. This
		        // includes a gallery or camera result with null data.
		        facebook.authorizeCallback(requestCode, resultCode, data);
		        }
		    }
		    /**
		     * Returns the file path in the DATA column of the first row for a gallery URI, or null
		     * when the provider gives no row or no such column.
		     */
		    public String getPath(Uri uri)
		    {  
		        String[] projection = {MediaStore.Images.Media.DATA};
		        // A null cursor or a missing DATA column gives -1, and the check below then
		        // returns null instead of reading a column.
		        Cursor cursor = managedQuery(uri, projection, null, null, null);  
		        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		        if (column_index < 0 || !cursor.moveToFirst()) return null;  
		        return cursor.getString(column_index);  
		    }
				    
		    /**
		     * Requests publish_stream permission. On success the saved file is posted; each
		     * failure or cancel only shows a toast.
		     */
		    private void logintofb() {
				facebook.authorize(this, new String[] { FACEBOOK_PERMISSION },	new DialogListener() {
		            public void onFacebookError(FacebookError e) {
						Toast.makeText(getApplicationContext(), "FB error, Please try again",Toast.LENGTH_LONG).show();
		            }

		            public void onError(DialogError dialogError) {
						Toast.makeText(getApplicationContext(), "FB error, Please try again",Toast.LENGTH_LONG).show();
		            }

		            public void onComplete(Bundle values) {
		                final String accessToken = values.getString("access_token");	 
		                postToWall(accessToken);
		                Toast.makeText(getApplicationContext(), "Successfully Uploaded to Facebook",Toast.LENGTH_LONG).show();
		            }
		            public void onCancel() {
		            	Toast.makeText(getApplicationContext(), "Cancelled!",Toast.LENGTH_LONG).show();
					}
		        });
			}
		    /**
		     * Decodes the JPEG at savedFileName, encodes it again at quality 100 and sends the
		     * bytes as "picture" to me/photos.
		     */
		    private void postToWall(String accessToken) {
		    	Bundle params = new Bundle();
		    	params.putString("access_token", accessToken);
		    	//photo upload
		    	Bitmap b = BitmapFactory.decodeFile(savedFileName);
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    	byte[] data = baos.toByteArray();
		    	params.putByteArray("picture", data);
		    	try {
		    		facebook.request("me/photos", params, "POST");
					// Logging out right after the post means the next Facebook share asks for
					// authorization again.
					facebook.logout(getApplicationContext());

		    	} catch (FileNotFoundException e) 
		    	{
		    		Log.e("PNS - FB FileNotFOund", e.toString());
		    		Toast.makeText(getApplicationContext(), "NO file found for uploading",Toast.LENGTH_LONG).show();		
				} catch (MalformedURLException e) {
					Log.e("PNS - FB URL ", e.toString());
					Toast.makeText(getApplicationContext(), "FB error",Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Log.e("PNS - FB ioException", e.toString());
					Toast.makeText(getApplicationContext(), "FB error",Toast.LENGTH_LONG).show();
				}
			}
		    //////////////////////////////////////box///////////////////////////
		    public void saveOnBox()
		    {
		    	String urlToSendRequest = "/api/1.0/rest?action=create_folder&api_key="+BOX_API_KEY+"&auth_token="+token+"&parent_id=0&name=Paint%20N%20Share%20Images&share=1";
		    	String description="Image%20folder%20for%20your%20Android%20Paint%20N%20Share%20app";
		    	String response = "Request failed!";
		    	DefaultHttpClient httpClient = new DefaultHttpClient();
		    	HttpHost targetHost = Constants.boxHost();
		    	HttpPost httpPost = new HttpPost(urlToSendRequest);
		    	try
		    	{
		    		StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
		    		entity.setContentType("application/xml");
		    		httpPost.setEntity(entity);
		    		ResponseHandler<String> handler = new BasicResponseHandler();
		    		response = httpClient.execute(targetHost, httpPost, handler);
		            // If the reply has no folder_id tag, folderId keeps its previous value, which
		            // starts at 0.
		            parseXML(response);

		            description=Uri.parse(description).toString();
		            String setDesc = "/api/1.0/rest?action=set_description&api_key="+BOX_API_KEY+"&auth_token="+token+"&target=folder&target_id="+folderId+"&description="+description;
    		        String settags ="/api/1.0/rest?action=add_to_tag&api_key="+BOX_API_KEY+"&auth_token="+token+"&tags[]="+"Paint%20N%20Share"+"&tags[]="+"Android"+"&tags[]="+"My%20Drawings"+"&target=folder&target_id="+folderId;
    		        HttpPost descriptionPost = new HttpPost(setDesc);
		    		
		            httpClient.execute(targetHost, descriptionPost, handler);

		    		HttpPost tagsPost = new HttpPost(settags);
		    		httpClient.execute(targetHost, tagsPost, handler);
		    		
		    		Bundle mBundle = new Bundle();
		    		mBundle.putString("filepath", savedFileName);
		    		Box boxServiceHandler = Box.getInstance(BOX_API_KEY);
		    		// The listener's results are moved onto the UI thread with runOnUiThread,
		    		// because they show toasts and dialogs.
		    		boxServiceHandler.upload("upload", savedFileName, token, folderId, new FileUploadListener(){
		    			@Override
		    			public void onComplete(final BoxFile boxFile_param, final String status) {
		    				runOnUiThread(new Runnable() {
		    					public void run() {

		    						if (status.equals("upload_ok"))
		    						{
		    							// uploadDialog is assigned in boxStart after saveOnBox returns.
		    							// This callback assumes that has happened by the time it
		    							// runs.
		    							uploadDialog.dismiss();
		    							Toast.makeText(getApplicationContext(), "Your drawing is successfully uploaded to Box", Toast.LENGTH_LONG).show();
		    					        AlertDialog.Builder alert = new AlertDialog.Builder(FingerPaint.this);

		    					        alert.setTitle("Tags for your file");

		    					        // Set an EditText view to get user input 
		    					        final EditText input = new EditText(FingerPaint.this);
		    					        input.setHint("Comma separated tags");
		    					        alert.setView(input);

		    					        alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
		    					        public void onClick(DialogInterface dialog, int whichButton) {
		    					        	// Spaces become %20, then the text is split on commas,
		    					        	// and each part becomes a tags[] parameter. Example:
		    					        	// "sun, sea" becomes "sun,%20sea", then ["sun",
		    					        	// "%20sea"], then "&tags[]=sun&tags[]=%20sea".
		    					        	String typedTags = input.getText().toString().replace(" ", "%20");
		    					        	String[] fileTags = typedTags.split(",");
		    					        	String tagString ="";
		    					        	for(int y=0;y<fileTags.length;y++)
		    					        	{
		    					        		tagString=tagString.concat("&tags[]="+fileTags[y]);
		    					        	}
		    					        	String setFiletags ="/api/1.0/rest?action=add_to_tag&api_key="+BOX_API_KEY+"&auth_token="+token+tagString+"&target=file&target_id="+boxFile_param.getId();
		    					    		HttpPost fileTagsPost = new HttpPost(setFiletags);
		    					    		try {
		    									String resultString = httpClient.execute(targetHost, fileTagsPost, handler);
		    									fileTagsPost.abort();
		    									// Success is detected by the substring addtotag_ok
		    									// in the reply.
		    									if(resultString.contains("addtotag_ok"))
		    									{	
		    										Toast.makeText(getApplicationContext(), "Tags successfully added", Toast.LENGTH_LONG).show();
		    									}
		    									else
		    									{
		    										Toast.makeText(getApplicationContext(), "Failed to add tags", Toast.LENGTH_LONG).show();		
		    									}
		    								} catch (ClientProtocolException e) {
		    									Log.e("PNS - client protocol", e.toString());
		    									Toast.makeText(getApplicationContext(), "Failed to add tags", Toast.LENGTH_LONG).show();
		    									e.printStackTrace();
		    								} catch (IOException e) {
		    									Log.e("PNS - ioex", e.toString());
		    									Toast.makeText(getApplicationContext(), "Failed to add tags", Toast.LENGTH_LONG).show();
		    									e.printStackTrace();
		    								}
		    			    		        // For a share, BOXShare opens with the uploaded file
		    			    		        // id once tagging is done, and this activity finishes.
		    			    		        if(BOX_SHARE)
		    			    		        {
		    			    		        	Intent Act2Intent = new Intent(FingerPaint.this, BOXShare.class);
		    			    	       			Act2Intent.putExtra("fileIdBox", Long.toString(boxFile_param.getId()));
		    			    	       			startActivityForResult(Act2Intent, 1553);
		    			    	       			finish();
		    			    		        }
		    					        }
		    					        });

		    					        alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
		    					          public void onClick(DialogInterface dialog, int whichButton) {
		    					        	// Skipping tags still goes on to BOXShare when a share
		    					        	// was requested.
		    					        	if(BOX_SHARE)
		    			    		        {
		    			    		        	Intent Act2Intent = new Intent(FingerPaint.this, BOXShare.class);
		    			    	       			Act2Intent.putExtra("fileIdBox", Long.toString(boxFile_param.getId()));
		    			    	       			startActivityForResult(Act2Intent, 3);
		    			    	       			finish();
		    			    		        }
		    					          }
		    					        });

		    					        alert.show();
		    						}
		    						else
		    						{
		    							uploadDialog.dismiss();
		    							Toast.makeText(getApplicationContext(), "Upload failed - "+status, Toast.LENGTH_LONG).show();

		    						}
		    					}
		    				});
		    			}

		    			@Override
		    			public void onIOException(final IOException e) {
		    				e.printStackTrace();
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						Log.e("PNS - upload fail io", e.toString());
		    						Toast.makeText(getApplicationContext(), "Upload failed - "+e.getMessage(), Toast.LENGTH_LONG).show();
		    					}
		    				});
		    			}

		    			@Override
		    			public void onMalformedURLException(final MalformedURLException e) {
		    				e.printStackTrace();
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						Log.e("PNS - Upload fail malformed", e.toString());
		    						Toast.makeText(getApplicationContext(), "Upload failed - "+e.getMessage(), Toast.LENGTH_LONG).show();
		    					}
		    				});
		    			}

		    			@Override
		    			public void onFileNotFoundException(final FileNotFoundException e) {
		    				e.printStackTrace();
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						Log.e("PNS - upload fail file not found", e.toString());
		    						Toast.makeText(getApplicationContext(), "Upload failed - "+e.getMessage(), Toast.LENGTH_LONG).show();
		    					}
		    				});
		    			}


		    		});


		    		// Each request is aborted so its connection is released; the upload carries on
		    		// through its listener.
		    		httpPost.abort();
		    		descriptionPost.abort();
		    		tagsPost.abort();

		    	}
		    	catch(Exception e)
		    	{
		    		Log.e("PNS - wronmg??", e.toString());
		    	}

		    }
		    /**
		     * Without a stored token no request is made, and userlogin keeps whatever value it had
		     * before. With a token, get_account_info is called and parseXML sets userlogin from
		     * the reply. Any failure is logged, and userlogin is again left unchanged.
		     */
		    private void getlogininfo() {
		    	token = this.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY_AUTH_TOKEN, "Box Login Fail");
		    	if(!token.equals("Box Login Fail"))
		    	{
		    		String urlToSendRequest = "/api/1.0/rest?action=get_account_info&api_key="+BOX_API_KEY+"&auth_token="+token;
		    		String response = "Request failed!";
		    		DefaultHttpClient httpClient = new DefaultHttpClient();
		    		HttpHost targetHost = Constants.boxHost();
		    		HttpPost httpPost = new HttpPost(urlToSendRequest);
		    		try
		    		{
		    			StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
		    			entity.setContentType("application/xml");
		    			httpPost.setEntity(entity);
		    			ResponseHandler<String> handler = new BasicResponseHandler();
		    			response = httpClient.execute(targetHost, httpPost, handler);
		    			parseXML(response);
		    			httpPost.abort();
		    		}
		    		catch(Exception e)
		    		{
		    			Log.e("PNS - loginInfo", e.toString());
		    		}
		    	}
		    }
		    /**
		     * Walks the XML events once. A login element's text goes into userlogin and a
		     * folder_id element's text into folderId. A non-numeric folder_id makes parseLong
		     * throw, and both callers catch that.
		     */
		    private void parseXML(String xmlCode) throws XmlPullParserException, IOException {
		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(true);
		        XmlPullParser xpp = factory.newPullParser();

		         xpp.setInput(new StringReader(xmlCode));
		        int eventType = xpp.getEventType();

		        
		        // picks up the login name and the folder id from a Box API response
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            if (eventType == XmlPullParser.START_TAG) {
		            	if (xpp.getName().equals("login")) 
		            	{
		            		// next() moves from the start tag to its text node, whose content
		            		// getText returns.
		            		xpp.next();
		            		userlogin = xpp.getText();
		            		xpp.next();
		            	}
		            	if (xpp.getName().equals("folder_id")) 
		            	{
		            		xpp.next();
		            		folderId = Long.parseLong(xpp.getText());
		            	}
		            }
		            eventType = xpp.next();
		        }

		        
		    }
		    /**
		     * Refreshes the login, then asks whether to keep the current Box account. Yes either
		     * uploads (save or share) or opens Browse. Change Account, or having no known login,
		     * opens Authentication and finishes, and the static flags keep the pending action for
		     * the next onCreate.
		     */
		    public void boxStart(View v)
		    {
		    	getlogininfo();
		    	if(userlogin!=null)
				{
					 AlertDialog.Builder builder = new AlertDialog.Builder(FingerPaint.this);
					 builder.setMessage("User "+userlogin+" logged in to Box. Continue with the same account?")
				       .setCancelable(true)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   if(BOX_SAVE||BOX_SHARE)
				        	   {
				        		   // saveOnBox runs its folder requests and starts the upload
				        		   // before the progress dialog is created; the upload callback
				        		   // later dismisses that dialog.
				        		   saveOnBox();BOX_SAVE=false;BOX_BROWSE=false;
				         		   uploadDialog = ProgressDialog.show(FingerPaint.this, "", "Uploading to Box. Please wait...", true);
				        	   }
				        	   if(BOX_BROWSE)
				        	   {
				        		   Intent Act2Intent = new Intent(FingerPaint.this, Browse.class);
				        		   BOX_SAVE=false;BOX_BROWSE=false;
				        		   startActivity(Act2Intent);
				        		   finish();
				        	   }
				                // Save and browse flags are cleared so a later onCreate does not
				                // run them again. BOX_SHARE is not cleared here because the upload
				                // callback still reads it.
				                dialog.cancel();
				                BOX_SAVE=false;
		        				BOX_BROWSE=false;
				           }
				       })
				       .setNegativeButton("Change Account", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        		Intent Act2Intent = new Intent(FingerPaint.this, Authentication.class);
				     			startActivity(Act2Intent);
				     			finish();
				           }
				       });
				       AlertDialog alert = builder.create();
				       alert.show();
				}
				else
				{
					Intent Act2Intent = new Intent(FingerPaint.this, Authentication.class);
	     			startActivity(Act2Intent);
					finish();
				}
		    }

		/**
		 * Back asks for confirmation before exiting; every key, Back included, returns false here.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			        	    @Override
			        	    public void onClick(DialogInterface dialog, int which) {
			        	        switch (which){
			        	        case DialogInterface.BUTTON_POSITIVE:
			        	        	// killProcess ends the whole process, so the drawing and all
			        	        	// static flags are dropped with it.
			        	        	android.os.Process.killProcess(android.os.Process.myPid());
			        			    finish();
			        	            break;

			        	
			        	        }
			        	    }
			        	};

			        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        	builder.setMessage("Exit from paint N Share?").setPositiveButton("Yes", dialogClickListener)
			        	    .setNegativeButton("No", dialogClickListener).show();
				}
			return false;
		}
		}
