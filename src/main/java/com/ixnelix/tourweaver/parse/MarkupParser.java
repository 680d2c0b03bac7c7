/*
 * Builds a tree of Element objects from tag-style markup. parse reads the whole stream into
 * memory, may pass the bytes through TourUtils.scramble according to AppSettings, and hands them
 * to parseTokens, which strips '#' line comments and block comments before feeding characters to
 * handleChar. handleChar switches currentBuffer between tagBuffer and textBuffer at '<' and '>',
 * and every element is appended to the flat elements list in the order it opens. Text goes to the
 * innermost open element, and parsing stops once inSkipBlock is set.
 */
package com.ixnelix.tourweaver.parse;

import com.ixnelix.tourweaver.AppSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MarkupParser {
	/**
	 * Every element in opening order; index 0 is the root returned by getRootElement.
	 */
	Vector elements = new Vector();
	StringBuffer tagBuffer = new StringBuffer();
	StringBuffer textBuffer = new StringBuffer();

	/**
	 * Null until the first '<', so characters before it are dropped.
	 */
	StringBuffer currentBuffer = null;
	boolean inTag = false;
	/**
	 * Set by closeElement; parseTokens checks it before each character and returns.
	 */
	boolean inSkipBlock = false;

	private static String[] literals;

  private void skipToLineEnd(InputStream in)
      throws IOException
  {
    int c = in.read();
    while ((c != 10) && (c != -1))
    {
      c = in.read();
    }
  }
  
  private String unescape(char[] src, int start, int len, char[] buffer)
  {
    char[] out = buffer;
    // Each escape consumes at least as many input chars as it emits, so len is enough; len * 2 is
    // capped at Integer.MAX_VALUE if it overflows.
    if (out.length < len) {
      int size = len * 2;
      if (size < 0) {
        size = Integer.MAX_VALUE;
      }
      out = new char[size];
    }
    
    int count = 0;
    int end = start + len;
    
    while (start < end)
    {
      char ch = src[(start++)];
      if ((ch == 92) && (start < end))
      {
        ch = src[(start++)];
        
        if ((ch == 117) && (end - start >= 4))
        {
          // \\uXXXX escape
          int value = 0;
          for (int digit = 0; digit < 4; digit++)
          {
            ch = src[(start++)];
            switch (ch)
            {
            case 48: 
            case 49: 
            case 50: 
            case 51: 
            case 52: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
              value = (value << 4) + ch - 48;
              break;
            case 97: 
            case 98: 
            case 99: 
            case 100: 
            case 101: 
            case 102: 
              value = (value << 4) + 10 + ch - 97;
              break;
            case 65: 
            case 66: 
            case 67: 
            case 68: 
            case 69: 
            case 70: 
              value = (value << 4) + 10 + ch - 65;
              break;
            default:
              throw new IllegalArgumentException(literals[2]);
            }
          }
          
          out[(count++)] = ((char)value);
          continue;
        }
        
        if (ch == 116) {
          ch = 9;
        } else if (ch == 114) {
          ch = 13;
        } else if (ch == 110) {
          ch = 10;
        } else if (ch == 102)
          ch = 12;
      }
      out[(count++)] = ch;
    }
    
    return new String(out, 0, count);
  }
	
  private void skipComment(InputStream in) throws IOException {
    int c = in.read();
    int c2 = in.read();
    for (;;) {
      if ((c == 42) && (c2 == 47)) {
        return;
      }
      c = c2;
      c2 = in.read();
      if ((c == -1) || (c2 == -1)) {
        return;
      }
    }
  }
	
	public Element getRootElement() {
		if (this.elements.size() == 0) {
			return null;
		}
		return (Element) this.elements.elementAt(0);
	}

  public void parse(InputStream in)
      throws IOException
  {
    InputStream stream = new BufferedInputStream(in);
    // Each read asks for 10240 bytes at offset total. After the fourth full read total is 40960,
    // fewer than 10240 bytes are free, and the array grows to 51200; every later full read grows
    // it by 10240 more.
    byte[] data = new byte[40960];
    int total = 0;
    int read;
    
    while ((read = stream.read(data, total, 10240)) != -1)
    {
      total += read;
      if (total + 10240 <= data.length) {
        continue;
      }
      
      byte[] buf = new byte[total + 10240];
      System.arraycopy(data, 0, buf, 0, total);
      data = buf;
    }
    
    // Trims the array to exactly the bytes read, since scramble works on the whole array.
    if (total < data.length) {
      byte[] buf = new byte[total];
      System.arraycopy(data, 0, buf, 0, total);
      data = buf;
    }
    
    // dataMode is compared by reference, so it matches only the same interned string instance.
    if ((!AppSettings.plainData) || (AppSettings.dataMode == literals[1])) {
      TourUtils.scramble(data);
    }
    
    parseTokens(new ByteArrayInputStream(data));
  }

  public void parseTokens(InputStream in)
      throws IOException
  {
    InputStream stream = new BufferedInputStream(in);
    int c = stream.read();
    
    while (c != -1)
    {
      if (this.inSkipBlock) {
        return;
      }
      // '#' discards the rest of the line, up to '\n' or end of stream.
      if (c == 35) {
        skipToLineEnd(stream);
      } else if (c == 92) {
        // backslashes are kept for unescape()
        if ((this.inTag) && (this.currentBuffer != null)) {
          this.currentBuffer.append((char)c);
        }
      } else if (c != 47) {
        handleChar((char)c);
      } else {
        // The char after a lone '/' goes straight to handleChar, so it skips the '#', backslash
        // and '/' checks above.
        int c2 = stream.read();
        if (c2 == 42) {
          skipComment(stream);
        } else {
          if ((this.inTag) && (this.currentBuffer != null)) {
            this.currentBuffer.append((char)c);
          }
          handleChar((char)c2);
        }
      }
      c = stream.read();
    }
  }
	
	/**
	 * Feeds the string straight to handleChar, with no comment stripping, no scrambling and no
	 * inSkipBlock check.
	 */
	public void parseString(String content) {
		if (content == null) {
			return;
		}
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			handleChar(chars[i]);
		}
	}
	
	private void handleChar(char ch) {
      switch (ch) {
		case '<':
			this.inTag = true;
			flushText();
			this.currentBuffer = this.tagBuffer;
			return;
		case '>':
			handleTag();
			this.currentBuffer = this.textBuffer;
			return;
		}
		
		// inTag stays true after the first '<', so from then on every ordinary char goes to
		// whichever buffer currentBuffer points at.
		if (this.inTag) {
			this.currentBuffer.append(ch);
		}
	}

  private void flushText()
  {
    if (this.currentBuffer == null) {
      return;
    }
    // Whitespace-only text returns before resetBuffer, so it stays in the buffer and is trimmed
    // later.
    String s = this.currentBuffer.toString().trim();
    if (s.equals(""))
    {
      return;
    }
    int count = this.elements.size();
    for (int i = count - 1; i >= 0; i--) {
      Element e = (Element)this.elements.elementAt(i);
      // the text belongs to the innermost element that is still open
      if (!e.isClosed()) {
        char[] data = new char[this.currentBuffer.length()];
        this.currentBuffer.getChars(0, data.length, data, 0);
        
        char[] newChars = new char[data.length];
        String parsed = unescape(data, 0, data.length, newChars);
        parsed = parsed.trim();
        e.setText(parsed);
        break;
      }
    }
    
    // Runs even when no element is open, so such text is discarded.
    resetBuffer(this.currentBuffer);
  }
	
	private void handleTag() {
    // An empty tag "<>" prints a message and adds nothing.
    if (this.currentBuffer.length() <= 0) {
      System.out.println(literals[3]);
      return;
    }
    if (this.currentBuffer.charAt(0) != '/')
    {
      addElement();
    }
    else {
      closeElement();
    }
  }

	/**
	 * Walks up parent links from the most recent element to the first one still open.
	 */
	private Element findOpenParent(Element root) {
	    while (root != null) {
			if (!root.isClosed()) {
				return root;
	        }
		root = root.getParent();
	    }
		return null;
	}

	private void addElement() {
	    Element element = new Element(this.currentBuffer.toString().trim());

		int elementCount = this.elements.size();
		
		// With no open ancestor the element gets no parent, but it is still added to the list.
		if (elementCount != 0) {
			Element parent = (Element) this.elements.elementAt(elementCount - 1);
	            parent = findOpenParent(parent);
			if (parent != null) {
				parent.addChild(element);
			}
		}

		this.elements.addElement(element);
		resetBuffer(this.currentBuffer);
	}

	/**
	 * Searches from the newest element, so the innermost open element with that name is the one
	 * closed.
	 */
	private Element findElementByName(String name) {
	    if (name == null) {
			return null;
	        }
		int count = this.elements.size();
		for (int i = count - 1; i >= 0; i--) {
			Element element = (Element) this.elements.elementAt(i);

			String tagName = element.getName();
			if ((tagName != null) && (tagName.equals(name)) && (!element.isClosed())) {
				return element;
	        }
		}
		return null;
	}

	private void closeElement() {
	    String name = this.currentBuffer.toString().trim();
	            // Drops the leading '/'. Only the named element is closed: in "<a><b></a>" b stays
	            // open, and a following "<c>" becomes b's child.
	            name = name.substring(1);
	            Element element = findElementByName(name);
	            if (element != null) {
	                element.setClosed(true);
	                // The name check is case-insensitive because the name is lowercased first.
	                if ((element.getName() != null) && (element.getName().toLowerCase().equals(literals[0]))) {
	                    this.inSkipBlock = true;
	                }
	            }
	            resetBuffer(this.currentBuffer);
	        }

	/**
	 * Replaces the field instead of clearing it, so currentBuffer still refers to the old buffer;
	 * handleChar reassigns currentBuffer right after each caller returns.
	 */
	public void resetBuffer(StringBuffer b) {
	    if (b == this.tagBuffer) {
	            this.tagBuffer = new StringBuffer();
	            return;
	        }
	    if (b == this.textBuffer) {
	            this.textBuffer = new StringBuffer();
	        }
	    }

	// decodes the parser's string literals
	static {
		String[] sources = { "", "", "", "" };
		String[] decoded = new String[sources.length];
		// Each character is XORed with one of five keys chosen by its position modulo 5, and the
		// result is interned so it can be compared by reference.
		for (int n = 0; n < sources.length; n++) {
			char[] chars = sources[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 46;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		literals = decoded;
	}
}
