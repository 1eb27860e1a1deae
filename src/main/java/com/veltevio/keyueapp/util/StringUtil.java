/*
 * Stateless static helpers for splitting, checking and cleaning text such as HTML fragments;
 * several swallow exceptions and hand back null or the input instead of throwing.
 */
package com.veltevio.keyueapp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static boolean isStringEmpty(String str){
		if(str == null || "".equals(str)){
			return true;
		}
		return false;
	}
	
	/**
	 * Cuts str into size-character pieces, the last holding the remainder: "abcdefg" with size 3
	 * gives num 2+1 = 3 and ["abc","def","g"]. Null or empty input returns null, and size 0 also
	 * returns null because the division by zero is swallowed.
	 */
	public static String[] getArr(String str, int size){  
        String sb[] = null;  
        if(isStringEmpty(str))  
            return sb;  
           
        try {  
            int len = str.length();  
            int num = len/size;  
            if(str.length()%size != 0)  
                num += 1;  
            sb = new String[num];  
            for (int i = 0; i < num; i++) {  
                if(i < num - 1)  
                sb[i] = str.substring(i*size, (i+1)*size);  
                else  
                    sb[i] = str.substring(i*size, len);  
            }  
        } catch (Exception e) {}  
        return sb;  
    }  
	
	/**
	 * Requires a non-empty string, since charAt(0) throws otherwise; true only when the first char
	 * is in 65–90 or 97–122, the ASCII letters A–Z and a–z.
	 */
	public static boolean isEnWord(String str){
		char c = str.charAt(0);
		int i = c;
		if(i >= 65 && i <= 90 || i >=97 && i <= 122){
			return true;
		}
		return false;
	}
	
	public static List<String> getImgUrl(String content) {  
	    String regex = "http://.{0,}?.[jJGpP][pPnN][gG]";  
	    Pattern pattern = Pattern.compile(regex);  
	    Matcher matcher = pattern.matcher(content);  
	  
	    List<String> urls = new ArrayList<String>();  
	    while (matcher.find()) {  
	        String group = matcher.group();  
	        urls.add(group);  
	    }  
	    return urls;  
	}
	
	
	
	 /**
	  * Maps the ideographic space to ' ' and shifts each char strictly between U+FF00 and U+FF5F
	  * down by 65248, e.g. U+FF21 (65313) becomes 65, 'A'; other chars are kept.
	  */
	 public static  String ToDBC(String input) {  
		  
	        char c[] = input.toCharArray();  
	        for (int i = 0; i < c.length; i++) {  
	            if (c[i] == '\u3000') {  
	                c[i] = ' ';  
	            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {  
	                c[i] = (char) (c[i] - 65248);  
	           
	            }  
	        }  
	        return new String(c);  
	    } 
	 
	 public static String replaceHtmlImg(){
		 return "";
	 }

		/**
		 * replace removes every identical copy of a found tag at once, so later finds of the same
		 * text change nothing more.
		 */
		public static String removeImgTag(String inputStr) {
			String regEx = "<img[^>]+>";
			Pattern pat = Pattern.compile(regEx);
			Matcher mat = pat.matcher(inputStr);
			StringBuffer rltStr1 = new StringBuffer(inputStr);
			while (mat.find()) {
				String s = mat.group();
				rltStr1 = new StringBuffer(rltStr1.toString().replace(s, ""));
			}
			return rltStr1.toString();
		}

		/**
		 * A null str gives "", and out-of-range indices return str unchanged rather than throwing.
		 */
		public static String subString(String str, int start, int end) {
			try {
				str = str!= null ? str.substring(start, end) : "";
			} catch (Exception e) {}
			return str;
		}
	}
