/*
 * Static helpers for time-window checks, time-zone shifting, HTML tag stripping, number and date
 * formatting, screen-density unit conversion, broadcasts and string storage in private
 * SharedPreferences. The methods do not call one another. The one exception is that setsharedkey
 * and getsharedkey are used as a pair: values are trimmed on save, and an empty stored value reads
 * back as null. The public static fields are mutable and visible to the whole process.
 */
package com.android.futures;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstUtil {
	 public static String code = "600000";
	 public static double zuoshou =5;
	 public static boolean hqopen = false;
	 
	 
	 
	 //根据 server的时间，比较时区 + 指定的时区的时间
	 public static String getTimeByZone(String time, int timezone) throws ParseException
	 {
		 String rettime ;
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		 
		 // Parsing throws ParseException unless the text starts with the twelve-digit pattern.
		 // Parse and format both use the device's default zone, so the only shift is the added
		 // hours.
		 Date d1 = simpleDateFormat.parse(time);

		 // Each zone step is 3,600,000 ms, and a negative timezone shifts backward. A parsed 09:30
		 // with timezone 8 formats as 17:30. Only HH:mm is returned, so crossing midnight is
		 // silent.
		 long targettime = d1.getTime() + (3600 *1000) * timezone ;
		 
		 
		
		 simpleDateFormat.applyPattern("HH:mm");
		 rettime = simpleDateFormat.format(new Date(targettime));
		 
		 

		 return rettime;
	}
	 
	 
	 /**
	  * marktime is a comma-separated list of "start-end" minute-of-day ranges. For
	  * "540-690,780-900" the result at 10:00 (600) is true. Entries without exactly one dash are
	  * skipped, a non-numeric bound throws NumberFormatException, and the loop stops at the first
	  * matching range.
	  */
	 public static boolean getiftime(String marktime)
	 {
		//按照,分隔
		 boolean flag = false;
		 if(!marktime.isEmpty())
		 {
		 String[] options = marktime.split(",");
		 // A string holding only commas splits to an empty array, so this guard can be false.
		 if(options.length>0)
		 {
			 for(int i=0;i<options.length;i++)
			 {
				String[] options2 = options[i].split("-");
				if(options2.length==2)
				{
					flag = getTimesflag(Integer.valueOf(options2[0]),Integer.valueOf(options2[1]));
					if(flag) break;
					
				}
			 }
		 }
		 }
		 else
			 flag = false;
		 
		 return flag;
	 }
	 
	 //当前时间（当天的分钟数）是否在 time1 与 time2 之间
	 public static boolean getTimesflag(int time1,int time2)
	 { 		 
		 int nowhour,nowminute,nowminutes;
	      Calendar c = Calendar.getInstance(); 
	      
	      nowhour = c.get(Calendar.HOUR_OF_DAY);
	      nowminute=c.get(Calendar.MINUTE);
	      nowminutes = nowhour * 60 + nowminute ;
	      if( nowminutes >= time1  && nowminutes <= time2  )
	      {
	    	  return true;
	      }
	      else
	      {
	    	  return false;
	      }	      
	 }
	 
	 
	 public static final String htmldelete(String inputString)   
	 {   
	     String htmlStr = inputString; //含html标签的字符串   
	     String textStr ="";   
	     
	     Pattern p_html;   
	     Matcher m_html;
	     // The (.|\n) alternation lets a tag span line breaks, which a bare dot would not match.
	     // The non-greedy *? stops at the first '>', so "<b>Hi</b>" becomes "Hi"; entities such as
	     // &amp; are left as they are.
	     String regEx_html = "<(.|\n)*?>"; //定义HTML标签的正则表达式   
	    
	     
	     p_html = Pattern.compile(regEx_html);    
	     m_html = p_html.matcher(htmlStr);    
	     htmlStr = m_html.replaceAll(""); //过滤html标签    
	     
	     textStr = htmlStr;   
	    
	     return textStr;// 返回文本字符串   
	  }
	  
	  
	//发送广播
	 public void sendBroadCast( Context context,String action, String data)  
	{  
		Intent intent = new Intent();        

		intent.setAction(action);        

		intent.putExtra("data", data);        

		context.sendBroadcast(intent);
	}
	  
	// 获取字体大小
	 public static int getFontSize(Context context,int defaultSize)
	 {
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
		    // The result is truncated: 14 at density 2.0 gives 28.
		    return (int)(defaultSize * dm.density);
	 }
	 
	 
	 

	 
	 //判断是否为空
	 public static String trimemptytodouble(String str)
	 {
		 // Null or blank input gives "-". Otherwise the text is parsed as a double and formatted
		 // to two decimals in the default locale, so "3.14159" gives "3.14". Non-numeric text
		 // throws NumberFormatException.
		 if(str != null && !str.trim().equals("") )

	    	 return String.format("%.2f", Double.valueOf(str));
	     else
	    	 return "-";
	 }
	 
	 
	 
	 //判断是否为空
	 public static String trimemptytodouble(String str,String ret)
	 {
		 // Parsing as float loses precision beyond about seven significant digits, and the caller
		 // chooses the fallback for blank input.
		 if(str != null && !str.trim().equals("") )

	    	 return String.format("%.2f", Float.valueOf(str));
	     else
	    	 return ret;
	 }
	 
	 
	 
	 
	 
	 //格式化日期时间
	 public static String formatDateTime(long time) { 
        // Zero is treated as "no time" and yields an empty string.
        if (0l==time) { 
            return ""; 
        } 
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    } 
	 
	 public static String formatDateTimeOnlyTime(long time) { 
		        if (0l==time) { 
		            return ""; 
		        } 
			 return new SimpleDateFormat("HH:mm").format(new Date(time));
	    } 
		 
	 public static String formatDate(long time) { 
		        if (0l==time) { 
		            return ""; 
		        } 
		        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		    } 
		 
		 
		public static  String getMarkCode(String code)
		{
			return code;
		}
	 
	  public static int dip2px(Context context, float dpValue) {
	       final float scale = context.getResources().getDisplayMetrics().density;
	       // Adding 0.5 before the int cast rounds positive results to the nearest value: 3dp at
	       // density 1.5 is 4.5+0.5, giving 5. Negative results truncate toward zero instead.
	       return (int) (dpValue * scale + 0.5f);
	   }

	    public static int px2dip(Context context, float pxValue) {
	       final float scale = context.getResources().getDisplayMetrics().density;
	       return (int) (pxValue / scale + 0.5f);
	   }
	    
	    public static int px2sp(Context context, float pxValue) {
	        // scaledDensity includes the user's font-size setting, unlike density.
	        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;    
	        return (int) (pxValue / fontScale + 0.5f);    
	    }    
	    
	    public static int sp2px(Context context, float spValue) {    
	        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;    
	        return (int) (spValue * fontScale + 0.5f);    
	    }

	    /**
	     * 123456 falls in the middle band and becomes 12.35 with unit[0]. Negative numbers take
	     * the first branch.
	     */
	    public static String trans(double num)
	    {
	    	String[] unit = new String[]{"万","亿"};
	    	if (num < 10000)
	    		return String.format("%.2f%s", num,"");
	    	else if (num >= 10000  && num < 100000000)
	    	{
	    		return String.format("%.2f%s", num/10000,unit[0]);
	    	}
	    	else if (num >= 100000000)
	    	{
	    		return String.format("%.2f%s", num/100000000,unit[1]);
	    	}
	    	else
	    		return "无穷";
	    } 
	    
	    
	    //保存共享配置
	    public static boolean setsharedkey(Context context,String sharedfilename,String key,String value)
	    {
	    	boolean flag = false;
	    	try{
	    	SharedPreferences sharedPreferences = context.getSharedPreferences(sharedfilename, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = sharedPreferences.edit();    
	    	editor.putString(key, value.trim());    
	    	editor.commit();  
	    	flag = true;
	    	}
	    	catch(Exception ex){
	    		
	    	}
	    	return flag;
	    }
    	//获取共享配置，空值返回 null
		public static String getsharedkey(Context context,String sharedfilename,String key)
		{
			String keyvalue = null;
			SharedPreferences sharedPreferences = context.getSharedPreferences(sharedfilename, Context.MODE_PRIVATE); 			
			// A missing key reads as "", which becomes null. A value saved through setsharedkey is
			// already trimmed, so whitespace-only input also reads back as null.
			keyvalue = sharedPreferences.getString(key, "");
			keyvalue = keyvalue.equals("")?null:keyvalue.trim();
			return keyvalue;
		}
		

}
