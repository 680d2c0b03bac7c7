/*
 * Loads one localized properties bundle when the class initializes and answers key lookups from
 * it. Static initializers run in textual order: the name constants are set first, then the key
 * array, then the block that opens a resource stream through loaderClass and reads the bundle. If
 * the locale-specific resource is not found, a default resource name is tried instead. Every
 * string constant comes from decodeChars followed by decodeString.
 */
package com.ixnelix.tourweaver.strings;

import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.ui.InteractivePanel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;

public class Messages{
	
	
	
	private static final String  BUNDLE_NAME;
	private static final String BUNDLE_EXTENSION;
	
	static Class loaderClass;
	public static int flag;
	static {      
	  BUNDLE_EXTENSION = decodeString(decodeChars(""));
	  BUNDLE_NAME = decodeString(decodeChars(""));
	}
	    private static String[] keys = {
	    	decodeString(decodeChars("")),
	    	decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	    };
	    
	    // 还原混淆过的字符串：逐字符按位置循环异或
	    private static String decodeString(char[] chars) {
		       for (int i = 0; i < chars.length; i++) {
		          int key;
		          // The key cycles with the position modulo 5, so index 7 uses the case 2 key.
		          switch (i % 5) {
		          case 0:
		             key = 107;
		             break;
		          case 1:
		             key = 56;
		             break;
		          case 2:
		             key = 122;
		             break;
		          case 3:
		             key = 34;
		             break;
		          default:
		             key = 75;
		             break;
		          }
		          chars[i] = (char) (chars[i] ^ key);
		       }
		       // Interning returns the canonical pooled instance for equal text.
		       return new String(chars).intern();
		    }
	  private static PropertyResourceBundle bundle = null;
	  private static Locale locale = Locale.getDefault();
      
	  static {
		  // This relies on locale being assigned above, since static initializers run in order.
		  String bundleName = Messages.BUNDLE_NAME + "" + locale.toString() + BUNDLE_EXTENSION;
		  InputStream in = null;
		  if(AppSettings.language == decodeString(decodeChars("")))
		  {
			  bundleName=decodeString(decodeChars(""));
			  if (loaderClass == null) {
			         // If the class is missing, loadClass throws an Error, which propagates out of
			         // class initialization and leaves Messages unusable.
			         loaderClass = loadClass(decodeString(decodeChars("")));
			      }
			  in = loaderClass.getResourceAsStream(bundleName);
		  }
		
	      else {
	         if (loaderClass == null) {
	            loaderClass = loadClass(decodeString(decodeChars("")));
	         }

	         in = loaderClass.getResourceAsStream(bundleName);
	         if (in == null) {
	            String defaultBundleName = decodeString(decodeChars(""));
	            if (loaderClass == null) {
	               loaderClass = loadClass(decodeString(decodeChars("")));
	            }
	            in = loaderClass.getResourceAsStream(defaultBundleName);
	         }
	      }
		   try {
		        bundle = new PropertyResourceBundle(in);
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        // The stream is closed only after the bundle has read it, and a close failure is
		        // logged rather than rethrown.
		        if (in != null) {
		            try {
		                in.close();
		            } catch (IOException e) {
	                Log.error(decodeString(decodeChars("")) + e.getMessage());
	            }
	        }
	    }

	  }
	  
	  public static synchronized String getString( String key)
	  {
		  String value=null;	
		  try{
			  // A null bundle or a missing key both land in the catch, so the caller gets the key
			  // back.
			  value = bundle.getString(key);
		  }
		  catch(Exception e)
		  {
			  Log.error(keys[0] + key + keys[1]);
			  value = key;
		  }	  
		  // While flag is nonzero, each lookup flips the panel state, so two lookups restore it.
		  if (flag != 0) {
			  InteractivePanel.toggled = !InteractivePanel.toggled;
		  }
          
		  return value;
		}

	  public static void main(String[] args)
	  {
		  Log.info(Messages.getString(keys[2]));
	  }

  static Class loadClass(String name) {
     try {
        return Class.forName(name);
     } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
     }
  }
  
  // 单个字符的字符串额外做一次异或
  private static char[] decodeChars(String str){
    char[] chars = str.toCharArray();
    // Only single-character input gets this extra XOR before decodeString applies its own.
    if (chars.length == 1) {
      chars[0] ^= 0x4b;
    }
    return chars;
  }

}
