/*
 * Text helpers: splitting and joining on a separator, substring replacement, case-insensitive
 * checks, word-wrapping text to a pixel width, and compression of a string into tagged Base64
 * text. Compression runs compress, then zip, then Base64 with VPZIP_KEY in front. Restoring runs
 * uncompress, which checks that prefix, decodes the Base64, then calls unzip. Both zip and unzip
 * use the platform default charset, so a round trip holds only on one platform setting. All
 * members are static, and no state is shared.
 */
package com.dordavan.vpdesk.util;

import java.awt.FontMetrics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StringUtil
{
	/**
	 * Prefix that marks a compressed string; uncompress returns any string without it unchanged.
	 */
	final public static String VPZIP_KEY = "#ZIP#";

	/**
	 * Removes one trailing occurrence only, e.g. ("a,b,,", ",") gives "a,b,".
	 */
	public static String suppressLast(String str, String lastChar)
	{
		if (str.endsWith(lastChar)){
			return str.substring(0, str.length() - lastChar.length());
		}
		
		return str;
	}

	public static String newLine()
	{
		return System.getProperty("line.separator");
	}
	
	/**
	 * Counts non-overlapping matches: after a hit it skips the rest of sep, so ("aaaa", "aa")
	 * gives 2, not 3.
	 */
	public static int freq(String line, String sep)
	{
		int len = line.length();
		int count = 0;
		
		for (int i=0;i < len;i++){
			if (line.startsWith(sep,i)){
				count++;
				i += Math.max(sep.length()-1, 0);
			}
		}
		
		return count;
	}
	
	/**
	 * Returns null, not an empty array, for null or "". Every separator yields a field, including
	 * empty ones: "a;;b" gives ["a","","b"] and "a;" gives ["a",""].
	 */
	public static String[] split(String line,String sep)
	{
		if (line == null || line.equals("")){return null;}
		int len = line.length();
		// One more field than separators; each pass of the loop below consumes exactly one
		// separator.
		int count = freq(line,sep)+1;
		int index = 0,endindex;
		String[] tab = new String[count];
		
		for (int i=0;i < count;i++){
			endindex = line.indexOf(sep,index);
			// The last field has no separator after it, so it runs to the end of the line.
			endindex = (endindex < 0)?len:endindex; 
			tab[i] = line.substring(index,endindex);
			index = endindex+sep.length();
		}
		
		return tab;
	}

	/**
	 * The separator is added only once the buffer holds text, so leading empty elements vanish:
	 * ["","b"] joins to "b", while ["a","","c"] joins to "a;;c".
	 */
	public static String unsplit(String[] tab,String sep)
	{
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0;i < tab.length;i++){
			if (buffer.length() > 0){buffer.append(sep);}
			buffer.append(tab[i]);
		}
		
		return buffer.toString();
	}

	public static String unsplit(ArrayList<?> vect,String sep)
	{
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0;i < vect.size();i++){
			if (buffer.length() > 0){buffer.append(sep);}
			buffer.append(vect.get(i).toString());
		}
		
		return buffer.toString();
	}
	
	
	
	/**
	  Sert à remplacer une chaine par une autre.
	*/
	  public static String replace(String s, String findStr, String replaceStr)
	  {
	    // Returns s itself when any argument is null or nothing matches.
	    if (s == null || findStr == null || replaceStr == null)
	        return s;
	    int c = 0;
	    int i = s.indexOf(findStr, c);
	    if (i == -1)
	        return s;
	    StringBuffer buf = new StringBuffer(s.length() + replaceStr.length());
	    synchronized(buf)
	    {
	        // Scanning resumes after each replaced match, so inserted text is never searched
	        // again: ("aaa","a","aa") gives "aaaaaa".
	        do
	        {
	            buf.append(s.substring(c, i));
	            buf.append(replaceStr);
	            c = i + findStr.length();
	        } while ((i = s.indexOf(findStr, c)) != -1);
	        // Appends whatever follows the last match.
	        if (c < s.length())
	            buf.append(s.substring(c, s.length()));
	        return buf.toString();
	    }
	}
	
	
	/**
	 * Replaces only the first match at or after findex, e.g. ("a-b-c","-","+",2) gives "a-b+c".
	 */
	public static String replace(String s,String findStr,String replaceStr,int findex)
	{
		int index = findex;
		int pos;
		if ((pos = s.indexOf(findStr,index))>=0)
		{
			s=s.substring(0, pos)+replaceStr+s.substring(pos+findStr.length());
		}		
		return s;
	}
	
	public static String unsplit(Object[] tab,String sep)
	{
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0;i < tab.length;i++){
			if (buffer.length() > 0){buffer.append(sep);}
			buffer.append(tab[i].toString());
		}
		
		return buffer.toString();
	}	
	
	public static boolean startsWithIgnoreCase(String s1,String start)
	{		
		return new String(s1).toUpperCase().startsWith(new String(start).toUpperCase());
	}

	public static boolean endsWithIgnoreCase(String s1,String end)
	{		
		return new String(s1).toUpperCase().endsWith(new String(end).toUpperCase());
	}
	
	/**
	 * Null handling: two nulls give 0, and one null gives the other string's length. Otherwise the
	 * strings are compared char by char over the shorter length, then by length difference.
	 */
	public static int compareToIgnoreCase(String s1,String s2){
		if (s1 == null & s2 == null){return(0);}
		if (s1 == null){return s2.length();}
		if (s2 == null){return s1.length();}
		
		int n1 = s1.length(),n2 = s2.length();
		char ch1,ch2;
		for (int i=0,j=0;i < n1 & j < n2;i++,j++){
			ch1 = s1.charAt(i);
			ch2 = s2.charAt(j);
			if (ch1 != ch2){
				ch1 = Character.toUpperCase(ch1);
				ch2 = Character.toUpperCase(ch2);
				// Tries upper case and then lower case to match letters whose case maps are not
				// symmetric. "abc" against "ABD" reaches 'c' and 'd' and returns -1.
				if (ch1 != ch2){
					ch1 = Character.toLowerCase(ch1);
					ch2 = Character.toLowerCase(ch2);
					if (ch1 != ch2){
						return ch1 - ch2;
					}
				}
			}
		}
		
		return n1 - n2;
	}
	
	/**
	 * value must not be null. It uses String.compareToIgnoreCase, and an empty cmpStr list returns
	 * false.
	 */
	public static boolean equalsIn(String value,String ... cmpStr){
		  for (String string : cmpStr) {
		    if (value.compareToIgnoreCase(string) == 0){return true;}
		  }
		  return false;
	}
	
	/**
	 * Joins the wrapped lines with "\n" and adds no trailing newline.
	 */
	public static String computeMultiLine(String text,int maxwidth,FontMetrics fm)
	{
		ArrayList<String> tmplines = new ArrayList<String>();
		computeLine(text,tmplines,maxwidth,fm);
		StringBuffer buff = new StringBuffer(text.length());
		for (int i=0;i < tmplines.size();i++)
		{
			buff.append(tmplines.get(i));
			if (i < tmplines.size()-1){buff.append("\n");}		
		}
		
		return buff.toString();
	}
	
	/**
	 * Builds the line one char at a time, and breaks it when its width reaches maxwidth-1. A
	 * maxwidth of -1 turns wrapping off. Returns the text from where scanning stopped.
	 */
	private static String computeLine(String text,ArrayList<String> lines,int maxwidth,FontMetrics fm)
	{
	lines.clear();
	int maxheight = Integer.MAX_VALUE;
	int height = fm.getHeight();
	if (height > maxheight){return text;}     
	int len = text.length();
	String line = new String();  
	int i=0;
	
	 for (i=0;i < len;i++)
	 {   
		char c = text.charAt(i);            
		if (c == '\n')
		{
			lines.add(line);
			line ="";
			if ((lines.size()+1)*height > maxheight){i++;break;}			
		}
		else
		{
			line +=c;          
			if (fm.stringWidth(line) >= maxwidth-1 && maxwidth != -1)
			{
				// A single char wider than the limit ends wrapping, so the rest of the text is
				// dropped from the lines.
				if (line.length()<2) break;
				int index=line.lastIndexOf(' ');             
				// With no space in the line, all but the last char are emitted, and i-- makes that
				// char start the next line.
				if (index == -1){                            
			                String tmpline=line.substring(0,line.length()-1);
			                lines.add(tmpline);       			                      
			                i--;
			                if ((lines.size()+1)*height>maxheight)
			                        break;
			                line="";
		                }
		                else
		                {
			                String tmpline=line.substring(0,index);                 
					lines.add(tmpline);	               	
		                        // Rewinds so the next pass starts after the space. Take line "ab
		                        // cd" at text index 4 with index 2: i becomes 2, the loop adds one
		                        // to make 3, and 'c' starts the next line. The space itself is
		                        // dropped.
		                        i=i-(line.length()-index)+1;
			                if ((lines.size()+1)*height>maxheight)
					        break;
		                        line="";
		                }
		         }
		         else
			 {
				 // The final piece is added here, because no newline follows it.
				 if (i==len-1)
				 {			         
					 lines.add(line);     
				 }
			    }
		   }
	    }     	 
		String remain=text.substring(i,text.length());      
	return remain;
	}	

	public static String compress(String string)
	{
		try
		{
			// An empty string is returned as is. Any failure returns null.
			if (string.length()<=0)	return string;
			byte buff[]=zip(string);
			return VPZIP_KEY+Base64.encodeToString(buff,false);
		}
		catch (Exception e){	return null;}	
	}

	/**
	 * Writes the string as a single ZIP entry. zout must be closed before toByteArray, because
	 * closing writes the end of the archive.
	 */
	public static byte[] zip(String str)
	{ 		
		try
		{
			ByteArrayOutputStream bout=new ByteArrayOutputStream(str.length());
			ZipOutputStream zout = new ZipOutputStream(bout);				
			ZipEntry entry=new ZipEntry("VPBuffer");
			zout.putNextEntry(entry);
			zout.write(str.getBytes());
			zout.closeEntry();
			zout.close();
			bout.close();
			return bout.toByteArray();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			return null;
		}
	}
	/**
	 * Restores "%10" to "\r" and "%13" to "\n" before decoding the text after the prefix. Errors
	 * print their message and return null.
	 */
	public static String uncompress(String string)
	{
		try
		{
			if (!string.startsWith(VPZIP_KEY)) return string;
			string = replace(string,"%10","\r");		
			string = replace(string,"%13","\n");	
			byte buff[]=Base64.decodeFast(string.substring(VPZIP_KEY.length(),string.length()));
			return unzip(buff);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			return null;
		}
	}
	/**
	 * Reads only the first entry, until read returns no more bytes, and decodes it with the
	 * default charset that zip used.
	 */
	public static String unzip(byte[] buff)
	{
	  	try
	  	{
	  		ByteArrayInputStream bin=new ByteArrayInputStream(buff);
	  		ZipInputStream zin=new ZipInputStream(bin);
			zin.getNextEntry();
			ByteArrayOutputStream bout=new ByteArrayOutputStream();			
			byte [] readbuf=new byte[100000];			
			int off=0;
			int length=0;
			while ((length=zin.read(readbuf))>0)
			{
				bout.write(readbuf,off,length);
			}
			bout.close();
			zin.close();
			bin.close();
			return bout.toString();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			return null;
		}
	 }

	/**
	 * Compresses a sample string and prints it, then prints the uncompressed result for a
	 * round-trip check.
	 */
	public static void main(String[] args)
	{
		String str="00FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FFB7B7B7FF2A2A2A00FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF787878FF00000000FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF787878FF00000000FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF000000FF000000FF000000FF000000FF000000FF000000FF000000FF2A2A2A00FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF000000FF4B4B4BFF787878FF696969FF505050FF787878FF787878FFB7B7B700FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF000000FF787878FFC0C0C0FF787878FF00000000FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FFB7B7B7FF787878FF787878FF000000FF696969FF787878FF4B4B4BFF00000000FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF2A2A2AFF000000FF000000FF000000FF505050FF000000FF000000FF00000000FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF000000FF78787800FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF000000FF78787800FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4FF2A2A2AFFB7B7B700FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF400FDFCF4";
		String zipStr=compress(str);
		System.out.println(zipStr);
		System.out.println(uncompress(zipStr));
	}
	
	
}
