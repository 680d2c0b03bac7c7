/*
 * Builds a tree of Element nodes from a loosely XML-shaped character stream with a small state
 * machine. parse reads the whole stream into memory, may run TourUtils.scramble over the bytes,
 * then hands them to parseStream, which drops block comments and passes each remaining char to
 * handleChar. handleChar switches between a tag buffer and a text buffer on '<' and '>', so
 * processTag opens or closes nodes and setNodeText gives text to the newest open node. All parse
 * state lives in instance fields and carries over between calls, so one parser holds one document.
 */
package com.ixnelix.tourweaver.parser;

import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class XmlParser {
    /**
     * Every element in the order its open tag was seen; closed nodes stay here with their closed
     * flag set.
     */
    private Vector nodes = new Vector();
    private StringBuffer tagBuffer = new StringBuffer();
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Points at tagBuffer or textBuffer; it is null until the first '<' or '>', so characters
     * before that are dropped.
     */
    private StringBuffer currentBuffer = null;
    /**
     * Set by the first '<' and never cleared in this class, so from then on every char other than
     * '<' or '>' lands in whichever buffer is current, text included.
     */
    boolean inTag = false;
    /**
     * Once set, parseStream stops reading, on this and any later call; feed does not check it.
     */
    private boolean skipContent = false;
    private static String[] strings;
    static {
        // Each result is interned, and parse compares entries 3 and 4 with AppSettings.dataMode by
        // reference, not with equals.
        String[] s = new String[6];
        char[] c;
        // each entry is XOR-masked with a repeating five-char key
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[0] = new String(c).intern();
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[1] = new String(c).intern();
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[2] = new String(c).intern();
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[3] = new String(c).intern();
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[4] = new String(c).intern();
        for (int t = 0, n = (c = "".toCharArray()).length; t < n; t++) {
            c[t] ^= "|>:9\027".charAt(t % 5);
        }
        s[5] = new String(c).intern();
        strings = s;
    }

    public XmlParser() {
    }

    /**
     * Consumes bytes through the next newline, the newline included, or to end of stream.
     */
    private void skipLine(InputStream src) throws IOException {
        int ch = src.read();
        while (ch != '\n' && ch != -1) {
            ch = src.read();
        }
    }

    /**
     * Resolves backslash escapes; unknown escapes are kept with a '/' in front.
     */
    private String unescape(char[] src, int ofs, int len, char[] dest) {
        // A too-short dest is replaced by one of twice len; a doubling that overflows is clamped
        // to Integer.MAX_VALUE.
        if (dest.length < len) {//resize
            int l = len * 2;
            if (l < 0) {
                l = Integer.MAX_VALUE;
            }
            dest = new char[l];
        }
        int toOfs = 0;
        char ch;
        int u;
        for (int i = ofs, e = ofs + len; i < e; ) {
            ch = src[i++];
            // A trailing backslash with nothing after it fails i < e and is copied as is.
            if (ch == '\\' && i < e) {
                ch = src[i++];
                if (ch == 'u' && e - i >= 4) {
                    ch = 0;
                    for (int k = 0; k < 4; k++) {
                        u = src[i++];
                        switch (u) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                ch = (char) ((ch << 4) + u - '0');
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                ch = (char) ((ch << 4) + 10 + u - 'a');
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                ch = (char) ((ch << 4) + 10 + u - 'A');
                                break;
                            default:
                                // A non-hex digit writes '/' and restarts the value from 'u', onto
                                // which the remaining digits are still shifted.
                                dest[toOfs++] = '/';
                                ch = 'u';
                                break;
                        }
                    }
                    dest[toOfs++] = ch;
                    continue;
                }
                switch (ch) {
                    case 't':
                        ch = '\t';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    // E.g. \x comes out as "/x"; the char itself is written below.
                    default:
                        dest[toOfs++] = '/';
                }
            }
            dest[toOfs++] = ch;
        }
        return new String(dest, 0, toOfs);
    }

    /**
     * Skips input up to and including the closing star-slash of a block comment.
     */
    private void skipComment(InputStream src) throws IOException {
        int ch0 = src.read();
        int ch1 = src.read();
        while (true) {
            if (ch0 == '*' && ch1 == '/') {
                return;
            }
            ch0 = ch1;
            ch1 = src.read();
            if (ch0 == -1 || ch1 == -1) {
                return;
            }
        }
    }

    public Element getRoot() {
        // The first tag ever opened.
        return nodes.size() == 0 ? null : (Element) nodes.elementAt(0);
    }

    public void parse(InputStream src) throws IOException {
        InputStream in = new BufferedInputStream(src);
        byte[] buffer = new byte[40 * 1024];
        int offset = 0, n;
        // Reads in 10 KB chunks and keeps at least 10 KB free after offset: once 31 KB are read,
        // 31 + 10 > 40, so the array grows to 41 KB.
        while ((n = in.read(buffer, offset, 10 * 1024)) != -1) {
            offset += n;
            if (offset + 10 * 1024 > buffer.length) {
                byte[] temp = new byte[offset + 10 * 1024];
                System.arraycopy(buffer, 0, temp, 0, offset);
                buffer = temp;
            }
        }
        // Trims to the exact byte count so scramble and the later stream see only data that was
        // read.
        if (offset < buffer.length) {
            byte[] temp = new byte[offset];
            System.arraycopy(buffer, 0, temp, 0, offset);
            buffer = temp;
        }
        // With plainData false the bytes are always scrambled; with it true, only if dataMode is
        // the same object as strings[3] or strings[4].
        if (AppSettings.plainData ? (AppSettings.dataMode == strings[3] || AppSettings.dataMode == strings[4]) : true) {
            TourUtils.scramble(buffer);
        }
        parseStream(new ByteArrayInputStream(buffer));
    }

    public void parseStream(InputStream src) throws IOException {
        Log.debug(this, strings[1]);
        InputStream in = new BufferedInputStream(src);
        int ch = in.read();
        while (ch != -1) {
            if (skipContent) {
                break;
            }
            // The backslash is kept in the tag buffer for unescape, and the next char goes through
            // the loop as usual, so an escaped '<' or '/' still has its normal effect here.
            if (ch == '\\') {
                if (inTag) {
                    if (currentBuffer != null) {
                        currentBuffer.append((char) ch);
                    }
                }
                ch = in.read();
                continue;
            }
            if (ch == '/') {
                ch = in.read();
                // Any follower other than '*' means the slash was data, so it is appended and the
                // follower goes straight to handleChar, which skips this check for a second slash.
                if (ch == '*') {
                    skipComment(in);
                } else {
                    if (inTag) {
                        if (currentBuffer != null) {
                            currentBuffer.append('/');
                        }
                    }
                    handleChar((char) ch);
                }
                ch = in.read();
                continue;
            }
            handleChar((char) ch);
            ch = in.read();
        }
        Log.debug(this, strings[2]);
    }

    /**
     * Unlike parseStream it does no comment or backslash handling and ignores skipContent; state
     * carries over, so a document can be fed in pieces.
     */
    public void feed(String src) {
        if (src == null) {
            return;
        }
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            handleChar(chars[i]);
        }
    }

    private void handleChar(char ch) {
        // Pending text is flushed to the open node before the tag buffer starts collecting.
        if (ch == '<') {
            inTag = true;
            setNodeText();
            currentBuffer = tagBuffer;
        } else if (ch == '>') {
            processTag();
            // processTag resets tagBuffer first; resetBuffer swaps the field for a new object, so
            // currentBuffer must be reassigned afterwards or it would keep the old one.
            currentBuffer = textBuffer;
        } else if (inTag) {
            currentBuffer.append(ch);
        }
    }

    private void setNodeText() {
        // Whitespace-only text returns without a reset, so it stays buffered and is trimmed away
        // once real text joins it.
        if (currentBuffer == null
                || currentBuffer.toString().trim().equals("")) {
            return;
        }
        // Scans from the end, so text goes to the newest node still open.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Element node = (Element) nodes.elementAt(i);
            if (!node.isClosed()) {/* node is not closed */
                char[] dest = new char[currentBuffer.length()];
                currentBuffer.getChars(0, dest.length, dest, 0);
                node.setText(unescape(dest, 0, dest.length, new char[dest.length]).trim());
                break;
            }
        }
        resetBuffer(currentBuffer);
    }

    /**
     * Opens or closes a node for the tag in the current buffer.
     */
    private void processTag() {
        // An empty tag, as in "<>", is logged and opens nothing.
        if (currentBuffer.length() > 0) {
            char firstChar = currentBuffer.charAt(0);
            if (firstChar == '/') {//Close Tag. Ex:</Instruction>
                closeNode();
            } else {//Open Tag. Ex:<name attrib1 attrib2="a">
                openTag();
            }
        } else {
            Log.error(this, strings[0]);
        }
    }

    /**
     * Walks up the parent chain from the given node and returns the first one not closed, or null
     * if all are.
     */
    private Element findOpen(Element parent) {
        while (parent != null) {
            if (!parent.isClosed()) {
                return parent;
            } else {
                parent = parent.getParent();
            }
        }
        return null;
    }

    private void openTag() {
        // The whole trimmed tag text, attributes included, goes to the Element constructor.
        Element node = new Element(currentBuffer.toString().trim());
        int n = nodes.size();
        if (n != 0) {
            /* find the last open tag to be the parent of the new tag */
            Element parent = findOpen((Element) nodes.elementAt(n - 1));
            // With no open ancestor the node gets no parent but is still kept in nodes.
            if (parent != null) {/* adds as child */
                parent.addChild(node);
            }
        }
        nodes.addElement(node);
        resetBuffer(currentBuffer);
    }

    private Element findNodeByName(String name) {
        if (name == null) {
            return null;
        }
        // Scanning from the end matches the innermost open node when same-name tags nest.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Element node = (Element) nodes.elementAt(i);
            String nodeName = node.getName();
            if (nodeName != null && nodeName.equals(name) && !node.isClosed()) {
                return node;
            }
        }
        return null;
    }

    private void closeNode() {
        String name = currentBuffer.toString().trim();
        name = name.substring(1);// strip the leading '/'
        // E.g. buffer "/item" looks up "item"; a close tag with no open node of that name only
        // resets the buffer.
        Element node = findNodeByName(name);
        if (node != null) {
            node.setClosed(true);
            // Closing a node whose lowercased name equals strings[5] makes parseStream stop before
            // its next char.
            if (node.getName() != null && node.getName().toLowerCase().equals(
                    strings[5])) {
                skipContent = true;
            }
        }
        resetBuffer(currentBuffer);
    }

    /**
     * Replaces the matching field with a fresh buffer rather than clearing it; any other buffer is
     * left alone.
     */
    public void resetBuffer(StringBuffer buffer) {
        if (buffer == tagBuffer) {
            tagBuffer = new StringBuffer();
        } else if (buffer == textBuffer) {
            textBuffer = new StringBuffer();
        }
    }
}
