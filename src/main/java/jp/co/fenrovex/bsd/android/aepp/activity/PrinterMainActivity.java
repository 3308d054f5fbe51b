/*
 * Takes the images or PDF pages another app shares with it, shows them as thumbnails next to a
 * printer-settings list, and runs a print job over them. onCreate reads and checks the incoming
 * URIs and builds imageUris with per-page rotation and readability flags, plus reversed copies
 * (uriList, supportedFlags) for display. It then starts and binds two services and calls
 * setupLayout, which builds a grid in landscape or a gallery in portrait and fills the settings
 * list. onResume and reloadImages start a ThumbnailLoader over uriList, and onPause cancels it.
 * startPrint repeats the pages once per copy, hands them to a PrintJobThread, and is guarded by
 * busy and BusyFlag.acquire(), while status codes reach the UI through postMessage and
 * messageHandler.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import jp.co.fenrovex.bsd.android.aepp.R;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.ImageUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.NetworkChecker;
import jp.co.fenrovex.bsd.android.aepp.common.PrinterPreferences;
import jp.co.fenrovex.bsd.android.aepp.common.SettingListAdapter;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.common.ThumbnailLoadTask;
import jp.co.fenrovex.bsd.android.aepp.common.ThumbnailLoader;
import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;
import jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService;
import jp.co.fenrovex.bsd.android.aepp.network.print.PrintService;
import jp.co.fenrovex.bsd.android.aepp.selphy.SelphyRemoteService;
import jp.co.fenrovex.bsd.android.aepp.selphy.SelphyService;

/**
 * Most fields and constants are package-visible so that the listener, handler and thread objects
 * built with this, which are referenced here without imports and so belong to the same package,
 * can read and change them.
 */
public class PrinterMainActivity
	extends Activity
{
	/**
	 * Dialog IDs.
	 */
	private static final int	DLG_ID_PRINTER_NOT_SELECTED   = 1;
	static final int	DLG_ID_PRINT_PROC_BAR         = 2;
	static final int	DLG_ID_PRINT_PROC_MSG         = 4;
	static final int	DLG_ID_COPIES                 = 5;
	private static final int	DLG_ID_FORMAT_PROBLEM         = 6;
	static final int	DLG_ID_PRINT_CANT_COMMUNICATE = 7;
	static final int	DLG_ID_BUSY                   = 8;
	static final int	DLG_ID_PRINTER_SELECT_MISS    = 9;
	private static final int	DLG_ID_PRINT_PAGE_COUNT_OVER  = 10;
	private static final int	DLG_ID_INTERNAL_ERROR         = 11;
	private static final int	DLG_ID_PRINT_WIFI_PROBLEM     = 12;
	static final int	DLG_ID_PRINT_BORDER           = 13;

	/**
	 * Passed as the size argument to both loadUris calls in reloadImages.
	 */
	private static final int	IMAGE_CACHE_SIZE              = 39;

	/**
	 * Printer related.
	 */
	static BJNPData	 printerData   = new BJNPData();
	/**
	 * Static, so it is shared by every instance of this activity; startPrint resets it to false
	 * before each new job.
	 */
	static boolean		cancelRequested = false;
	/**
	 * Static and replaced by a fresh thread on each successful startPrint.
	 */
	private static PrintJobThread
						printTask    = null;
	
	/**
	 * Filled in onCreate; setupLayout looks up border, paper size and media type values in it to
	 * get display text, and a new instance overwrites it.
	 */
	private static Map
						paperNames;

	/**
	 * Broadcast receiver.
	 */
	private BroadcastReceiver
						mediaReceiver = null;

	/**
	 * Services.
	 */
	private Intent
						printServiceIntent = null;
	IPrintService
						printService = null;
	private ServiceConnection
						printConnection = new PrinterServiceConnection(this);
	private Intent
						selphyServiceIntent = null;
	SelphyRemoteService
						selphyService = null;
	private ServiceConnection
						selphyConnection = new SelphyServiceConnection(this);

	/**
	 * Target thumbnails related data.
	 */
	ContentResolver
						resolver;
	/**
	 * One Boolean per imageUris entry, added in the same loop so indices match; showViewer reads
	 * it by page index and loadUris receives the whole list.
	 */
	ArrayList
						rotateFlags = new ArrayList();
	String
						mimeType;
	/**
	 * Pages accepted in onCreate; the source for print lists and page counts.
	 */
	ArrayList
			    		imageUris = new ArrayList();
	/**
	 * Result of isReadableImage for each imageUris entry at the same index; copied once per copy
	 * into printFlags.
	 */
	private ArrayList
						pageFlags  = new ArrayList();
	/**
	 * pageFlags in reverse, so that it lines up with uriList; updateThumbnail reads it by item
	 * index.
	 */
	private ArrayList
						supportedFlags = new ArrayList();

	/**
	 * Data for actual print process.
	 */
	ArrayList
						printUris = new ArrayList();
	/**
	 * Kept parallel to printUris: both are cleared and refilled together in startPrint.
	 */
	ArrayList
						printFlags = new ArrayList();

	/**
	 * Thumbnail loader and its properties.
	 */
	ArrayList
						uriList = new ArrayList();
	
	/**
	 *  Progress dialog
	 */
	PrintProgressDialog
						progressDialog = new PrintProgressDialog(this);
	/**
	 * Expected to stay between 1 and 5; the copies dialog resets anything else to 1 and uses
	 * copies - 1 as the checked row.
	 */
	int
						copies = 1;
	private ThumbnailLoader
						imageCache = null;
	private Gallery
						gallery;
	private GridView
						gridView;
	ThumbnailLoadTask
						previewLoader;
	private GalleryAdapter
						galleryAdapter;
	private GridAdapter
						gridAdapter;
	/**
	 * visibleCount is computed only in portrait setupLayout; viewTop is set to -1 in onCreate,
	 * restored from saved state and clamped to 0 in portrait.
	 */
	int
						visibleCount, viewTop;

	/**
	 * Printing properties.
	 */
	boolean 
						printEnded = false;
	/**
	 * Paused in onPause and resumed in onResume around the activity's visible lifetime.
	 */
	PrintStatusHandler
						messageHandler = new PrintStatusHandler(this);

	/**
	 * Wraps an int status code in a Bundle under the key "messenger" and queues it, so callers on
	 * any thread hand the code to messageHandler's thread instead of handling it themselves.
	 */
	void postMessage(
			int	message
	)
	{
		Message
			activityMsg = messageHandler.obtainMessage();
		Bundle
			bundle = new Bundle();
		
		bundle.putInt("messenger", message);
		activityMsg.setData(bundle);

		messageHandler.sendMessage(activityMsg);
	}
	
	/**
	 * Builds a detail line and title from mimeType, then opens the viewer on the page's file path.
	 * Any other MIME type returns without opening anything. Example: a PDF with pageIndex 0 gets
	 * the page-1 text.
	 */
	void showViewer(Uri uri, int pageIndex)
	{
		int		width, height;
		String	text = "", title = "";
		
		/*
		 * Create details info.
		 */
		if (mimeType.equals("image/jpeg")) {
			// If either dimension comes back 0 or negative, only the pixel label is shown, with no
			// numbers.
			width  = ImageUtils.getWidth(resolver, uri);
			height = ImageUtils.getHeight(resolver, uri);
			
			text = getString(R.string.n6_1_pixels) + ": ";
			if (width > 0 && height > 0) {
				text += String.valueOf(width) + " x " + String.valueOf(height);
			}
			title = getString(R.string.n26_7_viewer_img);
		} else if (mimeType.equals("application/pdf")) {
			text = String.format(getString(R.string.n31_1_view_page), pageIndex + 1);
			title = getString(R.string.n26_6_viewer_pdf);
		} else {
			/*
			 * Does nothing here
			 */
			return;
		}

		/*
		 * Get path to file and start viewer.
		 */
		String 	path = MediaFileUtils.queryDataPath(resolver, uri, "image/jpeg");
		
		// An empty path means no data path was found for the URI, so no viewer is started.
		if (!path.equals("")) {
			boolean rotation = false;
			
			// An empty rotateFlags means no rotation; otherwise pageIndex must be a valid index
			// into it.
			if (!rotateFlags.isEmpty()) {
				rotation = (Boolean)rotateFlags.get(pageIndex);
			}
			
			startActivity(StoragePaths.createRotatableImageViewerIntent(
					this, 
					new String[] { path }, 
					title,
					text,
					false,
					false,
					rotation));
		}
	}

	/**
	 * Fills one thumbnail cell for the uriList entry at itemIndex. A non-image URI gets the stock
	 * delete icon. A cached bitmap is shown, with the no-support marker driven by supportedFlags.
	 * A bitmap not loaded yet is requested from the cache while the spinner shows.
	 */
	void updateThumbnail(View itemView, int itemIndex)
	{
		ImageView		image   = (ImageView) itemView
								.findViewById(R.id.img_picture);
		ImageView		nosupport = (ImageView) itemView
								.findViewById(R.id.img_nosupport);
		ProgressBar		loader  = (ProgressBar) itemView
								.findViewById(R.id.img_onload);
	
		Bitmap			bitmap = null;

		if (uriList == null)
		{
			AppLog.log("");
		} 
		// An index past the end leaves bitmap null, so the final block shows an empty image with
		// the spinner.
		if (uriList.size() <= itemIndex)
		{
			AppLog.log("");
		} 
		else if (!MediaFileUtils.isImageUri(resolver,
				(Uri) uriList.get(itemIndex)))
		{
			bitmap = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_delete);
			loader.setVisibility(View.INVISIBLE);
			nosupport.setVisibility(View.INVISIBLE);
		} 
		else if (imageCache != null)
		{
			/*
			 * Get image from cache, or request it when it is not loaded yet.
			 */
			bitmap = imageCache.getBitmap(itemIndex);
			if (bitmap == null)
			{
				// A cache miss asks the loader for this index and keeps the spinner visible until
				// a later refresh finds the bitmap.
				imageCache.prioritize(itemIndex);
				loader.setVisibility(View.VISIBLE);
				nosupport.setVisibility(View.INVISIBLE);
			} else
			{
				loader.setVisibility(View.INVISIBLE);
				// supportedFlags is in uriList order, so the same itemIndex applies to it.
				if ((Boolean) supportedFlags.get(itemIndex))
				{
					nosupport.setVisibility(View.INVISIBLE);
				} else
				{
					nosupport.setVisibility(View.VISIBLE);
				}
			}
		}

		// Shared fallback for every path that produced no bitmap: the image is cleared and the
		// spinner is shown.
		if (bitmap == null)
		{
			image.setImageBitmap(null);
			loader.setVisibility(View.VISIBLE);
			nosupport.setVisibility(View.INVISIBLE);
		} else
		{
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns true only when openInputStream succeeds; the stream is closed right away. A null
	 * URI, any Exception or an OutOfMemoryError gives false after logging.
	 */
	private boolean canOpen(
			Uri				streamUri
	)
	{
		boolean isOpen = false;
		
		if (streamUri != null)
		{
			InputStream
				stream = null;
    		try
    		{
    			stream = getContentResolver().openInputStream(streamUri);
    			isOpen = true;
    		} catch (FileNotFoundException e)
    		{
    			AppLog.log(e.toString());
    		} catch (Exception e)
    		{
    			AppLog.log(e.toString());
    		} catch (OutOfMemoryError e)
    		{
    			AppLog.log(e.toString());
    			// After running out of memory, a collection is requested before later work
    			// continues.
    			System.gc();
    		} finally
    		{
    			if (stream != null)
    			{
    				try
    				{
    					stream.close();
    				} catch (IOException e)
    				{
    					AppLog.log(e.toString());
    				}
    			}
    		}
		}
	
		return isOpen;
	}

	/**
	 * Throws away any existing loader and builds a new one over uriList, bound to the adapter for
	 * the current orientation, then restores the selection. Landscape selects viewTop directly.
	 * Portrait selects the middle of the visible range: visibleCount 5 and viewTop 3 give (5 - 1)
	 * / 2 + 3 = 5. Out-of-range values fall back to 0.
	 */
	final void reloadImages()
	{
		Uri[] uris;
		if (imageCache != null)
		{
			imageCache.cancelLoading();
			imageCache = null;
		}

		imageCache = new ThumbnailLoader();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			/*
			 * Convert ArrayList to Array for giving to loadUris.
			 */
			uris = (Uri[]) uriList.toArray(new Uri[0]);
			imageCache.loadUris(this, gridAdapter, uris,
					IMAGE_CACHE_SIZE, rotateFlags);

			if (gridView != null)
			{
				gridView.setAdapter(gridAdapter);
			}
			// Selection is only set when the adapter has items.
			int items = gridAdapter.getCount();
			if (items > 0)
			{
				if (viewTop >= 0 && viewTop < items)
				{
					gridView.setSelection(viewTop);
				} else
				{
					gridView.setSelection(0);
				}
			}
		} else
		{
			uris = (Uri[]) uriList.toArray(new Uri[0]);
			imageCache.loadUris(this, galleryAdapter, uris,
					IMAGE_CACHE_SIZE, rotateFlags);

			if (gallery != null)
			{
				gallery.setAdapter(galleryAdapter);
			}
			int items = galleryAdapter.getCount();
			if (items > 0)
			{
				// With visibleCount 0, (0 - 1) / 2 is 0 in Java integer division, so index equals
				// viewTop.
				int index = (visibleCount - 1) / 2;
				index += viewTop;
				if (index >= 0 && index < items)
				{
					gallery.setSelection(index);
				} else
				{
					gallery.setSelection(0);
				}
			}
		}
	}

	/**
	 * (re)create layout regarding to orientation.
	 */
	final void setupLayout()
	{
		// Called from onCreate, onConfigurationChanged and onActivityResult. Each call replaces
		// the content view, so adapters and listeners are rebuilt every time.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			/*
			 * Setup landscape.
			 */
			setContentView(R.layout.setting_landscape);

			/*
			 * Image grid.
			 */
			gridView = (GridView) findViewById(R.id.gridview);

			/*
			 * Create default content.
			 */
			gridAdapter = new GridAdapter(this, this);

			/*
			 * Attach to grid and associate.
			 */
			gridView.setAdapter(gridAdapter);
			// imageCache is null before the first onResume and after onPause; when present, it is
			// pointed at the new adapter because the old one belonged to the discarded layout.
			if (imageCache != null)
			{
				imageCache.setAdapter(gridAdapter);
			}

			/*
			 * Activate event callbacks.
			 */
			gridView.setOnItemClickListener(new ImageItemClickListener(this));
			gridView.setOnItemLongClickListener(new ImageItemLongClickListener(this));
			gridView.setOnScrollListener(new PrinterMainScrollListener(this));
			
			// Same range test as in reloadImages: viewTop must be a valid uriList index.
			if (viewTop >= 0 && viewTop <= uriList.size() - 1)
			{
				gridView.setSelection(viewTop);
			} 
			else
			{
				gridView.setSelection(0);
			}
		} 
		else
		{
			/*
			 * Setup portrait.
			 */
			setContentView(R.layout.setting_portrait);

			/*
			 * Image browser.
			 */
			gallery = (Gallery) findViewById(R.id.gallery);

			/*
			 * Create default content.
			 */
			galleryAdapter = new GalleryAdapter(this, this);

			/*
			 * Attach to gallery and associate.
			 */
			gallery.setAdapter(galleryAdapter);
			if (imageCache != null)
			{
				imageCache.setAdapter(galleryAdapter);
			}

			/*
			 * Activate event callbacks.
			 */
			gallery.setOnItemClickListener(new PrinterItemClickListener(this));
			gallery.setOnItemLongClickListener(new PrinterItemLongClickListener(this));
			gallery.setOnItemSelectedListener(new PrinterItemSelectedListener(this));

			/*
			 * Calculate how many items there in gallery can be.
			 */
			visibleCount = 0;
			Display display = null;
			DisplayMetrics metrics;
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			if (windowManager != null)
			{
				int itemSize = getResources().getInteger(R.integer.gallery_img_size);
				int itemMargin = getResources().getInteger(R.integer.gallery_img_space);
				
				metrics = new DisplayMetrics();
				display = windowManager.getDefaultDisplay();
				display.getMetrics(metrics);
				// The first item takes its full size and each further one takes size plus margin,
				// in scaled pixels. Example: width 480, size 100, margin 10, scaledDensity 1.5
				// gives (480 - 150) / 165 = 2, plus 1, so 3 items.
				visibleCount = (int)
					(((float) display.getWidth() - (itemSize * metrics.scaledDensity)) / 
					((itemSize + itemMargin) * metrics.scaledDensity)) + 1;
			}
			/*
			 * Select the item in the middle of the visible range.
			 */
			if (viewTop < 0)
			{
				// Turns the -1 set in onCreate into a valid starting position.
				viewTop = 0;
			}
			// Centres the selection: visibleCount 3 gives an offset of 1 from viewTop.
			int index = (visibleCount - 1) / 2;

			index += viewTop;
			if (index >= 0 && index <= uriList.size() - 1)
			{
				gallery.setSelection(index);
			} else
			{
				gallery.setSelection(0);
			}
		}

		/*
		 * Create setting list content.
		 */
		printerData.loadPrinter(this);
		Bitmap setting = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_more);
		SettingListAdapter settingsAdapter = new SettingListAdapter(this);

		// A configured printer gets three rows with real values; otherwise all three rows show the
		// none text.
		if (printerData.isConfigured())
		{
			settingsAdapter.addItem(setting, getString(R.string.n7_4_printer),
					printerData.getModelName());
			// When the printer data's type value is 1, only the border row is shown; otherwise
			// paper size, media type and border are stacked on three lines.
			if (printerData.getSelphyType() == 1)
			{
				settingsAdapter.addItem(setting, getString(R.string.n7_9_border),
						(String) paperNames.get(printerData.getBorder()));
			} else
			{
				settingsAdapter.addItem(setting, getString(R.string.n7_6_paper_setting),
						(String) paperNames.get(printerData.getPaperSize()) + "\n" 
						+ (String) paperNames.get(printerData.getMediaType()) + "\n" 
						+ (String) paperNames.get(printerData.getBorder()));
			}
			String pageInfo = "";
			// The page-count text uses imageUris.size() and the copies text uses copies; an
			// unknown MIME type leaves only the copies part.
			if (mimeType.equals("image/jpeg"))
			{
				pageInfo = String.format(getString(R.string.n3_3_images), imageUris.size());
			}
			else if (mimeType.equals("application/pdf"))
			{
				pageInfo = String.format(getString(R.string.n7_14_copies_page), imageUris.size());
			}
			pageInfo += " x " + String.format(getString(R.string.n7_14_copies_copy), copies);
			settingsAdapter.addItem(setting, getString(R.string.n7_12_copies), pageInfo);
		} else
		{
			settingsAdapter.addItem(setting, getString(R.string.n7_4_printer), getString(R.string.n32_1_none));
			settingsAdapter.addItem(setting, getString(R.string.n7_6_paper_setting), getString(R.string.n32_1_none));
			settingsAdapter.addItem(setting, getString(R.string.n7_12_copies), getString(R.string.n32_1_none));
		}
		ListView settingsList = (ListView) findViewById(R.id.settinglist);
		settingsList.setAdapter(settingsAdapter);
		settingsList.requestFocus();
		settingsList.setOnItemClickListener(new PrinterMainItemClickListener(this));

		/*
		 * Number of pictures and print button.
		 */
		TextView			countText = (TextView) findViewById(R.id.num_pic);
	
		if (mimeType.equals("image/jpeg")) {
			// Shows the total printed: 3 pages with copies 2 gives 6.
			countText.setText(String.format(getString(R.string.n3_3_images), imageUris.size() * copies));
		}
		else if (mimeType.equals("application/pdf")) {
			countText.setText(String.format(getString(R.string.n7_14_copies_page), imageUris.size() * copies));
		}
		else {
			// An unknown MIME type returns here, so the print button gets no listener and the
			// progress preview is not refreshed.
			return;
		}

		Button printButton = (Button) findViewById(R.id.btn_print);
		// Printing can only be started from the button once a printer is configured.
		printButton.setEnabled(printerData.isConfigured());
		printButton.setOnClickListener(new PrinterMainClickListener(this));

		/*
		 * Update progress.
		 */
		progressDialog.refreshPreview();
	}

	/**
	 * busy blocks re-entry. Each refusal (no printer, no Wi-Fi, BusyFlag not acquired) shows a
	 * dialog or posts a code and clears busy again. The success path starts the job and leaves
	 * busy set.
	 */
	final void startPrint()
	{
		if (!busy)
		{
			busy = true;
			
			if (!printerData.isConfigured())
			{
				showDialog(DLG_ID_PRINTER_SELECT_MISS);
				busy = false;
			} else if (!NetworkChecker.isWifiConnected(getApplicationContext()))
			{
				showDialog(DLG_ID_PRINT_WIFI_PROBLEM);
				busy = false;
			} else
			{
				if (BusyFlag.acquire())
				{
					cancelRequested = false;

					printUris.clear();
					printFlags.clear();
					// Example: imageUris [A, B] with copies 3 gives printUris A, B, A, B, A, B,
					// and printFlags is built the same way, so the indices stay matched.
					for (int index = 0; index < this.copies; index++) {
						printUris.addAll(imageUris);
						printFlags.addAll(pageFlags);
					}
					
					// A new thread is made for each job; the static field keeps the latest one.
					printTask  = new PrintJobThread(this);
					printTask.start();
	
					showDialog(DLG_ID_PRINT_PROC_BAR);
				} else
				{
					// Posts code 4 through messageHandler instead of starting a job.
					postMessage(4);
					busy = false;
				}
			}
		}
	}

	/**
	 * Receives the preview loader's results, which onResume requests with code 1.
	 */
	Handler		handler 	 = new PrinterMainHandler(this);
	boolean		busy = false;

	/**
	 * Rebuilds the layout whatever the request or result, so returning from another screen
	 * refreshes the settings rows from the saved printer data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setupLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The activity object survives the change, so viewTop, imageCache and the page lists carry
		// over into the new layout.
		super.onConfigurationChanged(newConfig);

		setupLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/*
		 * Initialize name mapping.
		 */
		paperNames = PrinterPreferences.getNameMap(this);

		/*
		 * Create title.
		 */
		setTitle(getString(R.string.n4_3_app_name) + "  - " +
				getString(R.string.n7_2_print_setting) + " -");

		/*
		 * Intent received from other application.
		 */
		resolver = getContentResolver();
		// Only two actions give URIs; any other intent leaves uris null and ends in the internal
		// error dialog.
		Intent intent = getIntent();
		imageUris.clear();
		mimeType = "";
		rotateFlags.clear();
		ArrayList uris = null;
		boolean[] rotate = null;

		// A multiple-send is always treated as JPEG and carries no rotation flags.
		if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
		{
			uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			mimeType = "image/jpeg";
		} 
		else if ("jp.co.fenrovex.bsd.android.aepp.intent.ACTION_SEND_AEPP".equals(intent.getAction()))
		{
			/*
			 * Get extra passed data.
			 */
			uris = intent.getParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP");
			// A missing MIME becomes "", which later makes setupLayout return early and showViewer
			// do nothing.
			mimeType = intent.getStringExtra("params.MIME");
			if (mimeType == null)
			{
				mimeType = "";
			}
			rotate = intent.getBooleanArrayExtra("params.FLG_ROTATE");

			/*
			 * Verify transfer.
			 */
			if (uris != null && rotate != null)
			{
				// More URIs than rotation flags rejects the whole transfer by nulling uris; fewer
				// URIs are accepted.
				if (uris.size() > rotate.length)
				{
					AppLog.log("");
					uris = null;
				}
			}
		}
		
		/*
		 * Verify if retrieved data can be opened.
		 */
		boolean streamRejected = false;

		if (uris != null && imageUris != null)
		{
			if (uris.size() >= 1)
			{
				int size = uris.size();
				for (int i = 0; i < size; i++)
				{
					// Walks from last to first, so [u0, u1, u2] is added as [u2, u1, u0]; each
					// accepted URI gets the rotation flag at loop position i.
					Uri uri = (Uri) uris.get(size - (i + 1));
					try
					{
						if (canOpen(uri))
						{
							imageUris.add(uri);
							if (rotate != null)
							{
								rotateFlags.add(rotate[i]);
							} else
							{
								rotateFlags.add(false);
							}
						} else
						{
							AppLog.log("");
							// The first URI that cannot be opened stops the loop, and the size
							// check below then rejects everything.
							break;
						}
					} catch (Exception e)
					{
						AppLog.log(e.toString());
						imageUris.clear();
						break;
					}
				}
				// Acceptance is all or nothing: any missing URI empties imageUris and shows the
				// internal error dialog.
				if (size != imageUris.size())
				{
					AppLog.log("");
					imageUris.clear();
					showDialog(DLG_ID_INTERNAL_ERROR);
					streamRejected = true;
				}
			} else
			{
				/*
				 * No images were passed.
				 */
				showDialog(DLG_ID_FORMAT_PROBLEM);
				streamRejected = true;
			}
		} else
		{
			/*
			 * Intent is not interesting, or has no extra.
			 */
			AppLog.log("");
			showDialog(DLG_ID_INTERNAL_ERROR);
			streamRejected = true;
		}
		
		// PDF with over 100 pages cannot be printed.
		if (mimeType.equals("application/pdf") && (imageUris.size() > 100)) {
			showDialog(DLG_ID_PRINT_PAGE_COUNT_OVER);
			imageUris.clear();
			streamRejected = true;
		}

		/*
		 * Verify target printer and initialize BJNP data.
		 */
		if (!streamRejected)
		{
			// The printer check runs only for an accepted stream; a failed load asks the user to
			// select a printer.
			if (!printerData.loadPrinter(this))
			{
				showDialog(DLG_ID_PRINTER_NOT_SELECTED);
			}
		}
		
		/*
		 * Verify each page.
		 */
		pageFlags.clear();
		
		// Runs even after a rejection, when imageUris is empty and the loop does nothing.
		for (int i = 0; i < imageUris.size(); i++) {
			pageFlags.add(MediaFileUtils.isReadableImage(resolver, (Uri)imageUris.get(i)));
		}

		/*
		 * Create Uris.
		 */
		uriList.clear();
		supportedFlags.clear();
		// Reverses imageUris again, so uriList and supportedFlags follow the intent's original
		// order: [u2, u1, u0] becomes [u0, u1, u2].
		for (int i = imageUris.size() - 1; i >= 0; i--) {
			uriList.add(imageUris.get(i));
			supportedFlags.add(pageFlags.get(i));
		}

		/*
		 * Start service.
		 */
		printServiceIntent = new Intent(this, PrintService.class);
		// Each service is both started and bound; onDestroy unbinds and stops both.
		startService(printServiceIntent);
		bindService(printServiceIntent, printConnection, Context.BIND_AUTO_CREATE);
		selphyServiceIntent = new Intent(this, SelphyService.class);
		startService(selphyServiceIntent);
		bindService(selphyServiceIntent, selphyConnection, Context.BIND_AUTO_CREATE);

		/*
		 * Prepare thumbnails and layout.
		 */
		viewTop = -1;
		visibleCount = 0;
		// Must come after the lists and mimeType are set, because setupLayout reads them.
		setupLayout();
	}

	/**
	 * Managed dialogs are created once per id by showDialog and then reused, so the values read
	 * here (printEnded, copies, the border setting) are those at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;

		switch (id)
		{
		case DLG_ID_PRINT_PROC_BAR:
			dlg = progressDialog.createDialog(this);
			break;
		case DLG_ID_PRINT_CANT_COMMUNICATE:
			/* Use an AlertDialog.Builder to create dialog */
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n16_5_print_status)
					.setMessage(R.string.n17_5_msg_cant_comm_print)
					.setCancelable(false)
					.setPositiveButton(R.string.n7_18_ok,
							new ConfirmNoOpClickListener(this))
					.create();
			break;
		case DLG_ID_PRINT_PROC_MSG:
			/* Use an AlertDialog.Builder to create dialog */
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n16_5_print_status)
					.setMessage(printEnded ? R.string.n16_7_msg_print_end
							: R.string.n16_6_msg_print_end)
					.setCancelable(false)
					.setPositiveButton(R.string.n7_18_ok,
							new FinishPrintingClickListener(this))
					.create();
			break;
		case DLG_ID_PRINTER_NOT_SELECTED:
			/* Use an AlertDialog.Builder to create dialog */
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n11_3_select_printer)
					.setMessage(R.string.n11_4_msg_not_select)
					.setPositiveButton(R.string.n7_18_ok,
							new ForceSearchClickListener(this))
					.setNegativeButton(R.string.n6_3_cancel,
							new ExitNoOpClickListener(this))
					.create();
			break;
		case DLG_ID_PRINTER_SELECT_MISS:
			/* Use an AlertDialog.Builder to create dialog */
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n13_2_error_select_printer)
					.setMessage(R.string.n13_3_msg_cant_set_printer)
					.setPositiveButton(R.string.n7_18_ok,
							new SettingNoOpClickListener(this))
					.create();
			break;
		case DLG_ID_INTERNAL_ERROR:
			dlg = DialogHelper.createTitledDialog(this,
					getString(R.string.n17_9_app_error),
					getString(R.string.n17_11_msg_app_error));
			// Not cancellable, so the dialog cannot be dismissed with the back key.
			dlg.setCancelable(false);
			dlg.setOnCancelListener(new FinishOnCancelListener(this));
			break;
		case DLG_ID_BUSY:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n17_9_app_error)
					.setMessage(R.string.n17_10_msg_used)
					.setCancelable(false)
					.setPositiveButton(R.string.n7_18_ok,
							new CancelNoOpClickListener(this))
					.create();
			break;
		case DLG_ID_PRINT_PAGE_COUNT_OVER:
			dlg = DialogHelper.createNumberLimitDialogWithFlag(this, true, "application/pdf");
			break;
		case DLG_ID_FORMAT_PROBLEM:
			/* Use an AlertDialog.Builder to create dialog */
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n43_3_format_err_all)
					.setMessage(R.string.n43_4_msg_format_err_all)
					.setCancelable(false)
					.setPositiveButton(R.string.n7_18_ok,
							new CancelPrintClickListener(this))
					.create();
			break;
		case DLG_ID_PRINT_WIFI_PROBLEM:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n5_7_title_wifi)
					.setMessage(R.string.n5_8_msg_wifi)
					.setPositiveButton(R.string.n7_18_ok,
							new ErrorNoOpClickListener(this))
					.create();
			break;
		case DLG_ID_COPIES:
			String [] items = {"1", "2", "3", "4", "5"};
			// Clamps copies so copies - 1 is a valid row among the five choices.
			if (copies < 1 || copies > 5) {
				copies = 1;
			}
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.n7_12_copies)
					.setSingleChoiceItems(items, copies - 1, new CopiesSelectClickListener(this))
					.create();
			break;
		case DLG_ID_PRINT_BORDER:
			String [] borderItems = this.getResources().getStringArray(R.array.list_pborder);
			// The printer data supplies the row that starts out checked.
			int borderSelect = printerData.getBorderValue(getApplicationContext());
			dlg = new AlertDialog.Builder(this)
					.setSingleChoiceItems(borderItems, borderSelect, new PrinterSettingClickListener(this))
					.create();
			break;
		}
		// An unknown id returns null.
		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuDialogs.addMenuItems(this, menu, 1);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// TempCopyDeleteRunnable runs on its own thread, so onDestroy does not wait for it.
		Thread thread = new Thread(new TempCopyDeleteRunnable(this));
		thread.start();

		// The null checks and the resetting of the intent fields make each service unbind and stop
		// at most once.
		if (printServiceIntent != null)
		{
			unbindService(printConnection);
			stopService(printServiceIntent);
			printServiceIntent = null;	
		}
		if (selphyServiceIntent != null)
		{
			unbindService(selphyConnection);
			stopService(selphyServiceIntent);
			selphyServiceIntent = null;	
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		/* Creates AlertDialog according to menu ID */
		Dialog dlg = MenuDialogs.createDialog(this, item);

		/* Shows AlertDialog */
		dlg.show();

		// Every menu item is reported as handled, after its dialog is shown.
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		/*
		 * Stop handler.
		 */
		messageHandler.pause();

		/*
		 * Stop thumbnail loader.
		 */
		if (imageCache != null)
		{
			imageCache.cancelLoading();
			imageCache = null;
		}

		/*
		 * Stop preview loader.
		 */
		if (previewLoader != null)
		{
			previewLoader.stopWithCallback(null);
		}
		// Pairs with registerReceiver in onResume, which creates a new receiver each time.
		unregisterReceiver(mediaReceiver);

		/*
		 * Delete all views from viewer.
		 */
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Clears the child views; onResume's reloadImages repopulates them through a new
			// loader.
			gridView.removeAllViewsInLayout();
		} 
		else
		{
			gallery.removeAllViewsInLayout();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		/* Return normally */
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The key must match the one in onSaveInstanceState character for character, including the
		// trailing space.
		viewTop = savedInstanceState.getInt("PrinterMainActivity.view_top ");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Storage directories are recreated on every resume, before any thumbnails or previews
		// load.
		StoragePaths.recreateDirs();

		/*
		 * Start handler.
		 */
		messageHandler.resume();
		
		/*
		 * Create thumbnails.
		 */
		reloadImages();

		/*
		 * Create media receiver.
		 */
		mediaReceiver = new MediaReceiver(this);

		/*
		 * Register for media scanner.
		 */
		final IntentFilter
			f = new IntentFilter();
		// The file data scheme is required because these broadcasts carry file URIs; a filter with
		// no scheme would not match intents that have data.
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addDataScheme("file");

		registerReceiver(mediaReceiver, f);

		/*
		 * Verify those thumbnails.
		 */
		ArrayList targets = new ArrayList();

		// File paths are collected in uriList order for the preview loader, which reports back to
		// handler with code 1.
		for (int i = 0; i < uriList.size(); i++)
		{
			targets.add(MediaFileUtils.queryDataPath(resolver, (Uri) uriList.get(i), "image/jpeg"));
		}
		// A fresh preview loader starts on each resume; onPause stops the previous one.
		previewLoader = new ThumbnailLoadTask();
		previewLoader.startWithHandler(this, handler, 1,
				(String[]) targets.toArray(new String[0]));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saves the current position so onRestoreInstanceState can put it back into viewTop.
		outState.putInt("PrinterMainActivity.view_top ", viewTop);
	}
}
