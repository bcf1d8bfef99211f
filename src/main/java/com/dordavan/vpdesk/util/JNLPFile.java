/*
 * Downloads a JNLP descriptor once and pulls values out of its text with line-based regular
 * expressions: the main class, the arguments, and the jar and nativelib references. initJnlpFile
 * must return true before any getter is called, because every getter matches against the stored
 * text.
 */
package com.dordavan.vpdesk.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNLPFile {

	String jnlpFile = null;
	/**
	 * Each pattern is wrapped in .* and '.' does not cross newlines, so at most one value is taken
	 * per line; the jar patterns also need a space after the closing quote.
	 */
	Pattern mainClassPattern = Pattern.compile(".*<application-desc main-class=\"(.*)\">.*");
	Pattern argumentsPattern = Pattern.compile(".*<argument>(.*)</argument>.*");
	Pattern jarPattern = Pattern.compile(".*<jar href=\"(.*\\.jar)\" .*");
        Pattern nativelibPattern = Pattern.compile(".*<nativelib href=\"(.*\\.jar)\" .*");
	
	public boolean initJnlpFile(String url,String starter){
		if (jnlpFile!=null)
			return true;
		try {

			URLConnector connector = new URLConnector();
			jnlpFile = connector.readStringContents(url+"/"+starter);
			// The text is kept only if the connector reports the same URL that was requested;
			// otherwise it is cleared and false is returned.
			if (connector.getUrl().equals(new URL(url+"/"+starter))){
				return true;
			}
			jnlpFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String getMainClass(){
		Matcher m = mainClassPattern.matcher(jnlpFile);
		if (m.find()){
			return m.group(1);
		}
		return null;
	}
	public ArrayList<String> getArguments(){
		return getValues(argumentsPattern);
	}
	/**
	 * Filtered jar entries come first, then the nativelib entries.
	 */
	public ArrayList<String> getJars(){
            ArrayList<String> jars = new ArrayList<String>();
            jars.addAll(getNativeJars());
            jars.addAll(getValues(nativelibPattern));
            return jars;
	}
        // On peut avoir plusieurs JARS de la JVM
        protected ArrayList<String> getNativeJars(){
            // swt jars are kept only for the running data model, e.g. on a 64-bit JVM
            // swt-win64.jar stays and swt-win32.jar is dropped, while on 32-bit names holding 64
            // or mac are dropped; other jars are kept unless they contain jfx.
            boolean is64 = System.getProperty("sun.arch.data.model").equals("64");
            
            ArrayList<String> alljars = getValues(jarPattern);
            ArrayList<String> jars = new ArrayList<String>();
            for (String jar : alljars){
                if (jar.indexOf("swt")!=-1){
                    if (is64 && jar.indexOf("64")!=-1)
                        jars.add(jar);
                    else if (!is64 && jar.indexOf("64")==-1 && jar.indexOf("mac")==-1){
                        jars.add(jar);
                    }
                }
                else if (jar.indexOf("jfx") == -1)
                jars.add(jar);
            }
           
            return jars;
        }
	protected ArrayList<String> getValues(Pattern p){
		ArrayList<String> values = new ArrayList<String>();
		Matcher m = p.matcher(jnlpFile);
		while (m.find()){
			String value = m.group(1); 
			// Drops repeated values while keeping the order in which they were first seen.
			if (values.indexOf(value)==-1)
				values.add(value);
		}
		
		return values;
	}

}
