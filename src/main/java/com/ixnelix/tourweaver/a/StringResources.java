/*
 * Loads one properties bundle when the class initializes and answers key lookups from it. The
 * static block builds a resource name from a prefix, the default locale and a suffix, then opens
 * it through a class loaded by name. If that stream is null, it tries a second name; a matching
 * language setting picks one fixed resource instead. String constants pass through xorChars and
 * then decodeString.
 */
package com.ixnelix.tourweaver.a;

import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.ui.InteractivePanel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;

public class StringResources {

	private static final String messagePrefix=decodeString(xorChars(""));
	private static final String bundleSuffix=decodeString(xorChars(""));
	private static PropertyResourceBundle bundle=null;
	private static Locale locale=Locale.getDefault();
	static Class resourceClass;
	/**
	 * When nonzero, every getString call flips InteractivePanel.toggled.
	 */
	public static int debugCounter=0;

	private static String[] strings={
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	static {
		// For locale en_US this is the prefix, then "en_US", then the suffix.
		String resourceName=messagePrefix+""+locale.toString()+bundleSuffix;
		InputStream is=null;
		if (AppSettings.language==decodeString(xorChars(""))){
			resourceName=decodeString(xorChars(""));
			is=(resourceClass!=null?resourceClass:
							(resourceClass=loadClass(decodeString(xorChars("")))))
					.getResourceAsStream(resourceName);
		}else {
			is = (resourceClass != null ? resourceClass :
					(resourceClass = loadClass(decodeString(xorChars("")))))
					.getResourceAsStream(resourceName);
			if (is==null){
				resourceName=decodeString(xorChars(""));
				is=(resourceClass!=null?resourceClass:
							(resourceClass=loadClass(decodeString(xorChars("")))))
					.getResourceAsStream(resourceName);
			}
		}
		try {
			bundle = new PropertyResourceBundle(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether parsing succeeded or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.error(decodeString(xorChars(""))+e.getMessage());
				}
			}
		}
	}

	public static synchronized String getString(String key) {
		// Starting from the key means a failed lookup, including one on a null bundle, returns the
		// key itself.
		String v = key;
		try {
			v = bundle.getString(key);
		} catch (Exception e) {
			Log.error(strings[1] + key + strings[0]);
		}
		if ( debugCounter!=0){
			InteractivePanel.toggled=!InteractivePanel.toggled;
		}
		return v;
	}
	public static void main(String[] args){
		Log.info(getString(strings[2]));
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// An Error needs no declaration, so the static initializer can call this.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// First pass of the string constant decoding: single-character strings get their char XORed.
	private static char[] xorChars(String source) {
		char[] s=source.toCharArray();
		char key='a';
		int length;
		do {
			length=s.length;
			// Only one-character arrays are changed; others return as they are, so the loop body
			// runs once.
			if (length!=1){
				return s;
			}
		} while (length==0);
		s[0]^=key;
		return s;
	}

	// Second pass: XORs every char with a repeating five-value key and interns the result.
	private static String decodeString(char[] S) {
		for (int i=0;i<S.length;++i){

			// Position i uses key i%5, so index 7 is XORed with 34.
			switch (i%5) {
				case 0:
					S[i]^=27;
					break;
				case 1:
					S[i]^=70;
					break;
				case 2:
					S[i]^=34;
					break;
				case 3:
					S[i]^=78;
					break;
				default:
					S[i]^=97;
					break;
			}
		}
		// Interning lets equal results share one instance.
		return new String(S).intern();
	}

}
