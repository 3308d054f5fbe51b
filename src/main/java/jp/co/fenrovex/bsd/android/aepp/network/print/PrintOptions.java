/*
 * Holds a printer's capabilities as comma-separated strings and maps, and filters the app's
 * resource string arrays against them. getPaperSizes and getMediaTypes keep each resource entry
 * that also appears in the printer's list, in resource order. getBorderOptions filters the border
 * resource array against a fixed ON/OFF pair. supportsJpeg and isOptionOn answer yes/no checks on
 * the stored strings and maps.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

public class PrintOptions {
	private String fileTypes;
	private String paperSizes;
	private HashMap optionKeys;
	private String mediaTypes;
	private HashMap optionValues;

	public PrintOptions(String fileTypes, String duplex, String layout, String paperSizes, HashMap printers, HashMap optionKeys, String mediaTypes, HashMap optionValues) {
		this.fileTypes = fileTypes;
		this.paperSizes = paperSizes;
		this.optionKeys = optionKeys;
		this.mediaTypes = mediaTypes;
		this.optionValues = optionValues;
	}

	/**
	 * Intersects the resource array with the comma-separated paperSizes, keeping resource order
	 * rather than the printer's order; for example, resources [A4, Letter, Legal] with paperSizes
	 * "Legal,A4" give [A4, Legal]. A size listed twice in paperSizes is added twice. Tokens are
	 * compared exactly, so " A4" with a space does not match. paperSizes has to be non-null for
	 * split to run.
	 */
	public ArrayList getPaperSizes(Context context) {
		int i, j;
		String[] paperSizesInPrinter = null;
		String[] printOptionPaperSize = null;

		Resources res = context.getResources();

		ArrayList paperSizeArrayList = null;

		// mapping of string array
		paperSizesInPrinter = res.getStringArray(R.array.ivec_papersize);
		printOptionPaperSize = paperSizes.split(",");

		paperSizeArrayList = new ArrayList();

		for(i = 0; i < paperSizesInPrinter.length; i++) {
			for(j = 0; j < printOptionPaperSize.length; j++) {
				if(paperSizesInPrinter[i].equals(printOptionPaperSize[j])) {
					paperSizeArrayList.add(paperSizesInPrinter[i]);
				}
			}
		}

		return paperSizeArrayList;
	}

	/**
	 * Each comma-separated token is compared exactly and case-sensitively: "PNG,JPEG" gives true,
	 * while "jpeg" or " JPEG" give false. A null fileTypes gives false.
	 */
	public boolean supportsJpeg() {
		if(fileTypes == null)
			return false;
		boolean isJPEG = false;
		String[] strTypeArray = null;
		strTypeArray = fileTypes.split(",");
		for(int i = 0; i < strTypeArray.length; i++) {
			if(strTypeArray[i].equals("JPEG")) {
				isJPEG = true;
				break;
			}
		}

		return isJPEG;
	}

	/**
	 * Makes two lookups. First, optionKey has to equal some key of optionKeys. Then optionValue
	 * itself is used as a key into optionValues, and the mapped comma-separated string has to
	 * contain an exact "ON" token. For example, optionValues {"border" -> "OFF,ON"} with
	 * optionValue "border" returns true. A missing map, key or mapping returns false.
	 */
	public boolean isOptionOn(String optionKey, String optionValue) {
		if(optionKeys == null) {
			return false;
		}

		boolean isPrinterSupported = false;
		Set entrySet = optionKeys.keySet();
		Iterator iter = entrySet.iterator();
		while(iter.hasNext()) {
			Object mapKey = iter.next();

			if(optionKey.equals(mapKey)) {
				isPrinterSupported = true;
				break;
			}
		}

		if(isPrinterSupported == false) {
			return false;
		}


		String valueMapper = null;

		valueMapper = (optionValues == null) ? null : (String) optionValues.get(optionValue);
		if(valueMapper == null) {
			return false;
		}

		String[] valueArray = valueMapper.split(",");

		for(int i = 0; i < valueArray.length; i++) {
			if(valueArray[i].equals("ON")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same intersection as getPaperSizes, matching mediaTypes against the media resource
	 * array. mediaTypes has to be non-null.
	 */
	public ArrayList getMediaTypes(Context context) {
		int i, j;
		String[] printerMediaTypes = null;
		String[] optionMediaTypes = null;

		Resources res = context.getResources();

		ArrayList printerMediaTypeList = null;

		// mapping of string array
		printerMediaTypes = res.getStringArray(R.array.ivec_media);
		optionMediaTypes = mediaTypes.split(",");

		printerMediaTypeList = new ArrayList();

		for(i = 0; i < printerMediaTypes.length; i++) {
			for(j = 0; j < optionMediaTypes.length; j++) {
				if(printerMediaTypes[i].equals(optionMediaTypes[j])) {
					printerMediaTypeList.add(printerMediaTypes[i]);
				}
			}
		}

		return printerMediaTypeList;
	}


	/**
	 * Reads no printer field, so the result depends only on the resource array: each entry exactly
	 * equal to "ON" or "OFF" is kept, in resource order.
	 */
	public ArrayList getBorderOptions(Context context) {
		int i, j;
		String[] printerBorderOptions = null;
		String[] supportedBorderTypes = null;

		Resources res = context.getResources();

		ArrayList borderTypeList = null;

		// mapping of string array
		printerBorderOptions = res.getStringArray(R.array.ivec_border);
		supportedBorderTypes = new String[]{"ON", "OFF"};

		borderTypeList = new ArrayList();

		for(i = 0; i < printerBorderOptions.length; i++) {
			for(j = 0; j < supportedBorderTypes.length; j++) {
				if(printerBorderOptions[i].equals(supportedBorderTypes[j])) {
					borderTypeList.add(printerBorderOptions[i]);
				}
			}
		}

		return borderTypeList;
	}

}
