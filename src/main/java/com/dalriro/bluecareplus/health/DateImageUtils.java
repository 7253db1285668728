/*
 * Static helpers for two separate jobs. One turns compact date strings (yyyyMMdd, optionally
 * followed by HHmm) into display text, ages and timestamps. The other scales photo bitmaps down
 * and turns them upright from their EXIF orientation. The methods that take a date string cut it
 * at fixed positions, so shorter input throws StringIndexOutOfBoundsException, except
 * formatDateShort, which returns it as is. A failed date parse is printed and leaves the result
 * empty. loadRotatedBitmap feeds exifToDegrees into rotate, and formatDateTime reuses formatTime
 * for its time part.
 */
package com.dalriro.bluecareplus.health;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateImageUtils {
	/**
	 * Parses s as a base-16 long, where a leading minus is accepted, and returns it as a float,
	 * e.g. "1A" gives 26 and then 26.0f. Non-hex characters or values beyond the long range throw
	 * NumberFormatException, and values above 2^24 may be rounded in the float.
	 */
	public static float hexToFloat(String s) {
	    long num = Long.parseLong(s, 16); // Convert to long.
	    // Going through the decimal text gives the same float as a plain (float) cast of num.
	    float floatNum = Float.parseFloat(String.valueOf(num));
	    return floatNum;
	}
	
	/**
	 * Maps the three rotation tags to clockwise degrees. Every other value, including flipped or
	 * transposed orientations, becomes 0, so mirrored photos are left unrotated.
	 */
	private static int exifToDegrees(int exifOrientation) {        
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }            
        return 0;    
    }
	
	/**
	 * Builds a new filtered bitmap through a rotation matrix. For 90 or 270 degrees the width and
	 * height swap; with 0 the matrix is identity and the pixels are unchanged.
	 */
	private static  Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);        
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), 
                                      bitmap.getHeight(), m, true);
        return rotatedBitmap;
    }	
	
	/**
	 * Shrinks the bitmap so its longer side is at most imageSize, keeping the aspect ratio; a
	 * bitmap already within the limit keeps its size, so it is never enlarged. Example: 4000x3000
	 * with imageSize 1000 gives 1000x750, from 3000 × 1000/4000. A square image takes the portrait
	 * branch, which gives the same result. The derived side is truncated by the int cast.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int imageSize){
		Bitmap resizedBitmap;
        int bitmapHight = 0;
        int bitmapWidth = 0;
        
        if (bitmap.getWidth() > bitmap.getHeight()) { // 가로형 이미지
           // imageSize 보다 width가 클경우 이미지 사이즈를 조절한다.
           if (imageSize < bitmap.getWidth()) {
              bitmapWidth = imageSize;
              // 가로사진 기준으로 비율을 맞춰서 줄인다.
              bitmapHight = (int) (bitmap.getHeight() * ((float) bitmapWidth / (float) bitmap.getWidth()));
           } else { // 작을 경우에는 기존크기 그대로 한다.
              bitmapHight = bitmap.getHeight();
              bitmapWidth = bitmap.getWidth();
           }
        } else { // 세로형 이미지
           // imageSize 보다 height가 클경우 이미지 사이즈를 조절한다.
           if (imageSize < bitmap.getHeight()) {
              bitmapHight = imageSize;
              // 세로사진 기준으로 비율을 맞춰서 줄인다.
              bitmapWidth = (int) (bitmap.getWidth() * ((float) bitmapHight / (float) bitmap.getHeight()));
           } else { // 작을 경우에는 기존크기 그대로 한다.
              bitmapHight = bitmap.getHeight();
              bitmapWidth = bitmap.getWidth();
           }
        }
        // 비트맵을 만든다.
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
              bitmapHight, true);
        
        return resizedBitmap;
	}
	
	/**
	 * Local time as 14 digits, year down to second, in the device default time zone. Its first
	 * eight characters are the yyyyMMdd date that the other methods cut out.
	 */
	public static String currentTimestamp(){
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String strDate = sdf.format(date);
		return strDate;
	}
	/**
	 * Formats the first eight characters (yyyyMMdd) for the language of the Context configuration.
	 * Korean and English get their own patterns with localized weekday names, while Russian,
	 * Portuguese and any other language share one numeric pattern with English weekday names.
	 */
	public static String formatDateByLocale(Context context, String dateString){
		dateString =  dateString.substring(0, 8);

		String currentLocale = context.getResources().getConfiguration().locale.getLanguage();

		SimpleDateFormat destFomart = null;

		if(currentLocale != null && currentLocale.equals("ko"))
			destFomart = new SimpleDateFormat("yyyy.MM.dd EEE", Locale.KOREAN);
		else if(currentLocale != null && currentLocale.equals("en"))
			destFomart = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
		else if(currentLocale != null && currentLocale.equals("ru"))
			destFomart = new SimpleDateFormat("EEE dd MM yyyy", Locale.ENGLISH);
		else if(currentLocale != null && currentLocale.equals("pt"))
			destFomart = new SimpleDateFormat("EEE dd MM yyyy", Locale.ENGLISH);
		else
			destFomart = new SimpleDateFormat("EEE dd MM yyyy", Locale.ENGLISH);

		// Parser and formatter both use the default time zone, so the calendar day is kept.
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");
		String newDate = "";
		try {
			newDate = destFomart.format(parserSDF.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDate;

	}
	/**
	 * Turns each byte into exactly two lowercase hex digits: adding 0x100 forces a three-digit
	 * result whose leading 1 is then dropped. Example: byte 0x0A gives 266, "10a", then "0a"; byte
	 * -1 masks to 255, "1ff", then "ff". A null array lands in the catch and returns null, and an
	 * empty one returns an empty string.
	 */
	public static String toHex(byte[] b){
        try{
            String result = "";
            for (int i = 0; i < b.length; i++) {
              result +=
                  Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
            return result;
        }catch(Exception e){
            return null;
        }
    }

	/**
	 * Expects at least eight characters, yyyyMMdd, and returns the whole years completed as of
	 * today. It starts from the difference of calendar years and subtracts one when this year's
	 * birthday has not come yet, meaning a later month, or the same month with a later day.
	 * Example: birth month 06 day 15, checked on month 06 day 10, yields the year difference minus
	 * one.
	 */
	public static String calculateAge(String birth){ // 생년월일 8자리가 첨부 입력으로 들어옴

		Calendar today = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		String year = birth.substring(0, 4);
		String month = birth.substring(4,6);
		String date = birth.substring(6, 8);
		dob.set(Calendar.YEAR, Integer.parseInt(year));
		// Calendar months count from 0, so the two-digit month is shifted down by one before it is
		// compared with today's month.
		dob.set(Calendar.MONTH, Integer.parseInt(month)-1);
		dob.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date));
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		if (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH)){
			age--;
		} else if (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH)){
			if (dob.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)){
				age--;
			}
		}
		return String.valueOf(age);
	}

	/**
	 * Pure string slicing with no date check: characters 4-5 and 6-7 joined by a dot, so month 03
	 * day 07 gives "03.07".
	 */
	public static String formatMonthDotDay(String dateString) {
		// dateString :시간정보가 없는 8자리 20120101
		return dateString.substring(4,6) + "." + dateString.substring(6,8);

	}

	/**
	 * Joins the long localized form of the first eight characters with the HH:mm form of
	 * characters 8 to 11. Input shorter than twelve characters throws before any parsing.
	 */
	public static String formatDateTime(String dateString){
		// dateString : 시간정보가 붙은 12자리 +  "201201011210"
		String dateOnly =  dateString.substring(0, 8);
		String timeOnly = dateString.substring(8, 12);
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");
		// DateFormat.LONG follows the JVM default locale, unlike formatDateByLocale, which reads
		// the language from the Context configuration.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

		String newDate = "";
		try {
			newDate = df.format(parserSDF.parse(dateOnly));
			newDate = newDate +" " + formatTime(timeOnly); // 날짜가 아닌 시간정보 추가함.
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;

	}

	public static String formatDate(String dateString){
		// dateString : 시간정보가 없는 8자리 20120101
		dateString =  dateString.substring(0, 8);
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

		String newDate = "";
		try {
			newDate = df.format(parserSDF.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;

	}
	
	/**
	 * Gives the same output as formatDate. The only difference is the guard, which returns input
	 * under eight characters, an empty string included, unchanged instead of throwing.
	 */
	public static String formatDateShort(String dateString){

		if(dateString.length()<8){
			return dateString;
		}

		// dateString : 시간정보가 없는 8자리 20120101
		dateString =  dateString.substring(0, 8);
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

		String newDate = "";
		try {
			newDate = df.format(parserSDF.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;

	}

	public static String formatMonthDay(String dateString){
		// dateString : 8자리 "YYYYMMDD"
		dateString =  dateString.substring(0, 8);
		// Always prints the month and the day as two digits each, whatever the device locale.
		SimpleDateFormat destFomart=new SimpleDateFormat("MM/dd", Locale.KOREAN);
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyyMMdd");

		String newDate = "";
		try {
			newDate = destFomart.format(parserSDF.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;

	}

	/**
	 * Reprints text that fits HHmm with a colon, so "1405" becomes "14:05". Unparseable text has
	 * its stack trace printed and gives an empty string.
	 */
	public static String formatTime(String timeString){
		// timeString : 4자리 "0832"
		SimpleDateFormat destFomart=new SimpleDateFormat("HH:mm", Locale.KOREAN);
		SimpleDateFormat parserSDF=new SimpleDateFormat("HHmm");

		String newDate = "";
		try {
			newDate = destFomart.format(parserSDF.parse(timeString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;

	}
	/**
	 * Decodes the file at full size, reads its EXIF orientation and returns a copy turned upright.
	 * If the EXIF data cannot be read, the angle stays 0. If decoding fails, decodeFile returns
	 * null and rotate then throws NullPointerException.
	 */
	public static Bitmap loadRotatedBitmap(String filePath){
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		ExifInterface exif = null;    
	    int exifOrientation;
	    int rotate = 0;    
	    try {        
	    	exif = new ExifInterface(filePath);            
		} catch (IOException e) {        
			e.printStackTrace();
		    exif = null;
		}   
	    if (exif != null) {        
	    	// A missing orientation tag reads as ORIENTATION_NORMAL and so maps to 0 degrees.
	    	exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        rotate = exifToDegrees(exifOrientation);    
	    }
	    bitmap = rotate(bitmap, rotate);
	    return bitmap;
	}
}
