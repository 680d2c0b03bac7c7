/*
 * Reads one typed chunk of a binary tour stream into a tree node: a four-byte type name, a
 * little-endian int size, then fields laid out by type, then a number of padding ints. read
 * compares the type with the static tag strings and stores each field in attributes under a tag
 * key. It hands decoded values and image bytes to the TourBuilder and counts every consumed byte
 * through builder.addBytesRead. Image nodes look up earlier range nodes in the builder's nodeTable
 * to choose how their bytes are handed on. Nodes form a tree through addChild, walked upward by
 * findAncestor and torn down by release.
 */
package com.ixnelix.tourweaver.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Node
{
    //节点类型标识及属性名
    static String tagA;
    static String tagB;
    static String tagC;
    /**
     * viewportTag, anglesTag, rangeTag, flagTag, sizeTag and imageTag are compared with the node's
     * type to pick its reader; several others serve as attribute keys.
     */
    static String viewportTag;
    static String tagE;
    static String tagF;
    static String tagG;
    static String tagH;
    static String tagI2;
    static String tagJ;
    static String anglesTag;
    static String tagL;
    static String tagM;
    static String tagN;
    static String tagO;
    static String rangeTag;
    static String tagQ;
    static String tagR;
    static String tagS;
    static String tagT;
    static String tagU;
    static String tagV;
    static String flagTag;
    static String tagX;
    static String sizeTag;
    static String tagZ;
    static String tagUpperA;
    static String tagUpperB;
    static String tagUpperC;
    static String imageTag;
    static String tagUpperE;
    static String tagUpperF;
    static String tagUpperG;
    static String tagUpperH;
    static String tagUpperI;
    static String tagUpperJ;
    /**
     * Each tag is built once at class load by decodeChars and then decodeString; tagQ and tagR are
     * assigned without them.
     */
    static
    {


        tagA = decodeString(decodeChars(""));
        tagB = decodeString(decodeChars(""));
        tagC = decodeString(decodeChars(""));
        viewportTag = decodeString(decodeChars(""));
        tagE = decodeString(decodeChars(""));
        tagF = decodeString(decodeChars(""));
        tagG = decodeString(decodeChars(""));
        tagH = decodeString(decodeChars(""));
        tagI2 = decodeString(decodeChars(""));
        tagJ = decodeString(decodeChars(""));
        anglesTag = decodeString(decodeChars(""));

        tagL = decodeString(decodeChars(""));
        tagM = decodeString(decodeChars(""));
        tagN = decodeString(decodeChars(""));
        tagO = decodeString(decodeChars(""));
        rangeTag = decodeString(decodeChars(""));
        tagQ = "";
        tagR = "";
        tagS = decodeString(decodeChars(""));
        tagT = decodeString(decodeChars(""));
        tagU = decodeString(decodeChars(""));
        tagV = decodeString(decodeChars(""));
        flagTag = decodeString(decodeChars(""));
        tagX = decodeString(decodeChars(""));
        sizeTag = decodeString(decodeChars(""));
        tagZ  = decodeString(decodeChars(""));
        tagUpperA   = decodeString(decodeChars(""));
        tagUpperB = decodeString(decodeChars(""));
        tagUpperC = decodeString(decodeChars(""));
        imageTag = decodeString(decodeChars(""));
        tagUpperE = decodeString(decodeChars(""));
        tagUpperF = decodeString(decodeChars(""));
        tagUpperG = decodeString(decodeChars(""));
        tagUpperH = decodeString(decodeChars(""));
        tagUpperI = decodeString(decodeChars(""));
        tagUpperJ = decodeString(decodeChars(""));
    }


    /**
     * Node(byte[]) passes -1, so read() takes the size from the stream; a known size given to
     * Node(int, byte[]) skips that read.
     */
    int size = -1; //-1:未读取size
    /**
     * Number of 4-byte ints read and discarded after the fields; set once by resolveType.
     */
    int skipCount = 0;

    byte[] data = null; //标识节点类型的字节
    Vector children = new Vector();
    Hashtable attributes = new Hashtable();
    Node parent = null;

    /**
     * Scratch buffer reused by every int read of this node; a short read leaves older bytes in its
     * tail.
     */
    private byte[] intBuffer = new byte[4];

    /**
     * Receives decoded data and byte counts; read() needs it set through setBuilder first, since
     * every reader calls it.
     */
    TourBuilder builder;

    /**
     * messages[0] goes into the exception for a node without type bytes; messages[1] is printed
     * for an image node with no angle z.
     */
    private static String[] messages =
            {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Releases children depth-first, then drops this node's links; attributes becomes null, so
     * getAttributes returns null afterwards.
     */
    public void release()
    {
        Enumeration e = children.elements();
        while (e.hasMoreElements())
        {
            Node node = (Node) e.nextElement();
            node.release();
        }
        parent = null;
        attributes = null;
        children.removeAllElements();
        data = null;
        builder = null;
    }

    public Node(byte[] nodeType)
    {
        this(-1,nodeType);
    }

    /**
     * 构造函数
     * @param nodeType String 标识节点的字符串
     */
    public Node(String nodeType)
    {
        // Takes the low byte of each of the first four characters; a name shorter than four throws
        // StringIndexOutOfBoundsException.
        this(new byte[]
             {
             (byte)nodeType.charAt(0),
             (byte)nodeType.charAt(1),
             (byte)nodeType.charAt(2),
             (byte)nodeType.charAt(3),
             });
    }

    /**
     * 构造函数
     * @param iSize int -1:未读取size
     * @param dat byte[] 标识节点的字节
     */
    public Node(int iSize,byte[] dat)
    {
        size = iSize;
        data = dat;
        resolveType();
    }

    /**
     * 根据节点类型确定读取数据后还需要跳过的int数量
     */
    private void resolveType()
    {
        // Decodes the type bytes with the platform default charset, as read() does too. Viewport,
        // angles and flag nodes skip 64 bytes, range nodes 16, and all others none.
        String strName = new String(data);
        if (strName.equals(viewportTag) ||
            strName.equals(anglesTag) ||
            strName.equals(flagTag))
        {
            skipCount = 16; //跳过16个int
            return;
        }
        if (strName.equals(rangeTag))
        {
            skipCount = 4; //跳过4个int
            return;
        }

    }

    /**
     * 获取父节点
     * @return Node 父节点
     */
    public Node getParent()
    {
        return parent;
    }

    /**
     * 添加子节点
     * @param child Node 子节点
     */
    public synchronized void addChild(Node child)
    {
        children.addElement(child);
        // Also sets the parent link used by findAncestor.
        child.parent = this;
    }

    /**
     * 获取该节点下的所有子节点
     * @return Enumeration 子节点列表(Node类型）
     */
    public Enumeration getChildren()
    {
        return children.elements();
    }

    /**
     * 移除指定的子节点
     * @param child Node 子节点
     */
    public void removeChild(Node child)
    {
        children.removeElement(child);
    }

    /**
     * 获取节点的属性列表
     * @return Hashtable
     */
    public Hashtable getAttributes()
    {
        return attributes;
    }

    /**
     * Little-endian: 513 (0x201) becomes {1, 2, 0, 0}.
     */
    public static byte[] intToBytes(int v)
    {
        byte[] buf = new byte[4];
        buf[0] = (byte) (v & 0xff);
        buf[1] = (byte) ( (v >>> 8) & 0xFF);
        buf[2] = (byte) ( (v >>> 16) & 0xFF);
        buf[3] = (byte) ( (v >>> 24) & 0xFF);
        return buf;
    }

    public static int bytesToInt(byte[] bytes)
    {
        int v0 = bytes[0];
        int v1 = bytes[1];
        int v2 = bytes[2];
        int v3 = bytes[3];

        // The masks undo sign extension of bytes 0 to 2; byte 3 keeps its sign, so {0, 0, 0,
        // (byte) 0x80} gives Integer.MIN_VALUE.
        return (v0 & 0xff) |
            ( (v1 << 8) & 0xff00) |
            ( (v2 << 16) & 0xff0000) |
            (v3 << 24);
    }

    /**
     * 读取本节点的数据：
     *
     * 1) 如果尚未读取size，则先读取size
     * 2) 根据节点类型读取对应的数据
     * 3) 最后跳过skipCount个int
     * @param in InputStream
     * @throws IOException
     */
    public void read(InputStream in) throws IOException
    {
        if (data == null)
            throw new NullPointerException(messages[0]);
        if (size == -1)
        {
            // readFully returns 0 only for a null stream or one already at its end, and then size
            // stays -1.
            if (readFully(in, intBuffer) != 0)
            {
                size = bytesToInt(intBuffer); //get Node size
                builder.addBytesRead(4);
            }

        }

        String strName = new String(data);
        if (strName.equals(viewportTag))
        {
            readViewport(in);
        }

        else if (strName.equals(anglesTag))
        {
            readAngles(in);
        }
        else if (strName.equals(rangeTag))
        {
            readRange(in);
        }
        else if (strName.equals(flagTag))
        {
            readFlag(in);
        }

        else if (strName.equals(sizeTag))
        {
            readSize(in);
        }

        else if (strName.equals(imageTag))
        {
            readImageData(in);
        }

        //执行跳过特定数量的读取,默认为0
        for (int i = 0; i < skipCount; i++)
        {
            readFully(in,intBuffer);
            builder.addBytesRead(4);
        }
    }

    public Node findAncestor(String name)
    {
        Node node = this;
        // The walk starts at this node; if neither it nor any ancestor has that type, node becomes
        // null and the next test throws NullPointerException.
        while (!new String(node.data).equals(name))
        {
            node = node.parent;
        }
        return node;
    }

    private void readViewport(InputStream in) throws IOException
    {

        // Stream order is tagH, tagI2, tagF, tagG, tagE; the call below passes them as l, p, h =
        // tagE and v = tagF, and tagG is only stored.
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagH, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagI2, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagF, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagG, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagE, new Integer(bytesToInt(intBuffer)));
        }

        // If the stream ended before a value, its key is absent and this unboxing throws
        // NullPointerException.
        int l = ((Integer) attributes.get(tagH)).intValue();
        int p = ((Integer) attributes.get(tagI2)).intValue();
        int h = ((Integer) attributes.get(tagE)).intValue();
        int v = ((Integer) attributes.get(tagF)).intValue();

        builder.handleNodeData(null, TourBuilder.VIEWPORT | TourBuilder.VIEWPORT_ATTRIBUTES, 0, 0, 0, 0, 0,
                         l, //l
                         p, //p
                         h, //h
                         v
                         ); //v
        // 5 ints make 20 bytes; with the 16 skipped ints, a viewport node consumes 84 bytes after
        // its size.
        builder.addBytesRead(20);

    }

    //Angle:
    private void readAngles(InputStream in) throws IOException
    {
        // Each angle stays 0 when its int cannot be read.
        int l = 0, p = 0, z = 0;
        //3个角度信息
        if (readFully(in, intBuffer) != 0)
        {
            l = bytesToInt(intBuffer);
            attributes.put(tagL, new Integer(l));
        }
        if (readFully(in, intBuffer) != 0)
        {
            p = bytesToInt(intBuffer);
            attributes.put(tagN, new Integer(p));
        }
        if (readFully(in, intBuffer) != 0)
        {
            z = bytesToInt(intBuffer);
            attributes.put(tagO, new Integer(z));
        }


        builder.
            handleNodeData(null, TourBuilder.ANGLES,
              0, 0,
              l, //l
              p, //p
              z, //z
              0, 0, 0, 0);
        // 12 bytes plus 64 skipped: 76 per angles node.
        builder.addBytesRead(12);
    }

    //Range:
    private void readRange(InputStream in) throws IOException
    {
        //5个范围信息
        if (readFully(in, intBuffer) != 0)
        {
            // Five ints with no builder call; image nodes later read tagQ, tagR and tagU from
            // these attributes through nodeTable.
            attributes.put(tagQ, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagR, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagS, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagT, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagU, new Integer(bytesToInt(intBuffer)));
        }

        // 20 bytes plus 16 skipped: 36 per range node.
        builder.addBytesRead(20);
    }

    //Flag:
    private void readFlag(InputStream in) throws IOException
    {
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagX, new Integer(bytesToInt(intBuffer)));
        }
        // 4 bytes plus 64 skipped: 68 per flag node.
        builder.addBytesRead(4);
    }

    //Size:
    private void readSize(InputStream in) throws IOException
    {

        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagZ, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagUpperA, new Integer(bytesToInt(intBuffer)));
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagUpperB, new Integer(bytesToInt(intBuffer)));
        }
        // Size nodes skip nothing, so they consume exactly 12 bytes.
        builder.addBytesRead(12);

    }

    private void readImageData(InputStream in) throws IOException
    {
        //***************角度信息
        int nAngle_l = 0, nAngle_p = 0, nAngle_z = -1;

        //***************图像数据流的长度
        int nStream_len = -1;

        //***************图像数据流
        byte[] abyStream_buff = null;


        // Both stay -1 unless a range node matches nAngle_z.
        int nID = -1 , nTrans = -1;


        //第一个int读取后不使用
        readFully(in, intBuffer);
        if (readFully(in, intBuffer) != 0)
        {
            nAngle_l = bytesToInt(intBuffer);  //nAngle_l
        }
        if (readFully(in, intBuffer) != 0)
        {
            nAngle_p = bytesToInt(intBuffer);   //nAngle_p
        }
        if (readFully(in, intBuffer) != 0)
        {
            nAngle_z = bytesToInt(intBuffer);   //nAngle_z
        }
        if (readFully(in, intBuffer) != 0)
        {
            attributes.put(tagUpperH, new Integer(bytesToInt(intBuffer)));   //图像数据流的长度
        }

        //跳过4个int
        for (int i = 0; i < 4; i++)
        {
            readFully(in, intBuffer);
        }
        // A missing length makes this unboxing throw NullPointerException.
        nStream_len = ( (Integer) attributes.get(tagUpperH)).intValue();

        // At end of stream fewer bytes come back; the count below uses the actual length.
        abyStream_buff = readBytes(in, nStream_len);   //图像数据流的数据
        if (abyStream_buff.length != 0)
        {
            attributes.put(tagUpperI, abyStream_buff);
        }

       // Nine ints (one unused, three angles, the length, four skipped) make 36 bytes.
       builder.addBytesRead(36 + abyStream_buff.length);


        // Range nodes are keyed rangeTag plus their 1-based index; the first whose tagU equals
        // nAngle_z supplies nID from tagQ and nTrans from tagR.
        for (int i = 1; i <= builder.getRangeCount(); i++)
        {
            Node child = (Node) builder.nodeTable.get(rangeTag + Integer.toString(i));
            int nNeedTrans = ((Integer)child.getAttributes().get(tagU)).intValue();
            if(nNeedTrans == nAngle_z)
            {
                nID = ((Integer)child.getAttributes().get(tagQ)).intValue();
                nTrans = ((Integer)child.getAttributes().get(tagR)).intValue();
                break;
            }
        }

        // Checked after the bytes are read and counted, so a dropped node still advances the
        // stream.
        if(nAngle_z == -1)
        {
            System.out.println(messages[1]);
            return;
        }

        // Example: range 2 with tagU 3, tagQ 7, tagR 1 and an image z of 3 is sent as
        // IMAGE_WITH_RANGE with 7 and 1; with no match both stay -1 and it goes as IMAGE.
        if(nID != -1)
        {
            builder.handleNodeData(abyStream_buff, TourBuilder.IMAGE_WITH_RANGE, nID , nTrans,
                      0, 0, 0, nAngle_l, nAngle_p, 0, 0);
            return;
        }

        if(nTrans == -1)
        {
            builder.handleNodeData(abyStream_buff, TourBuilder.IMAGE, nID , nTrans,
                      0, 0, 0, nAngle_l, nAngle_p, 0, 0);
            return;
        }

        // Reached only when a match had a tagQ of -1 and a tagR other than -1.
        builder.handleNodeData(abyStream_buff, TourBuilder.IMAGE_WITH_RANGE, nID , nTrans,
                    0, 0, 0, nAngle_l, nAngle_p, 0, 0);


    }


    /**
     * 阻塞式的读取固定长度的字节，直到全部读满了，或到文件结束
     * @param in1 InputStream 数据输入流
     * @param b byte[] 存放数据的缓冲区
     * @throws IOException
     * @return int 读取的字节数
     */
    public static synchronized int readFully(InputStream in1, byte[] b) throws
        IOException
    {
        // Static synchronized, so reads through this method lock the Node class and run one at a
        // time. Returns fewer than b.length bytes only at end of stream, and 0 for a null stream
        // or buffer.
        int count = 0;

        while ( (in1 != null) && (b != null) && (count < b.length))
        {
            //阻塞式读取
            int len = in1.read(b, count, b.length - count);
            if (len == -1)
                break;
            count += len;
        }
        return count;
    }

    /**
     * Reads in chunks of at most 8192 bytes: 20000 bytes come as 8192, 8192 and 3616 when the
     * stream fills each request. A length of 0 gives an empty array, and a negative one an
     * IOException.
     */
    private static byte[] readBytes(InputStream in, int len) throws IOException
    {
        if (len < 0)
            throw new IOException("Invalid image data length: " + len);
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while (in != null && remaining > 0)
        {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1)
                break;
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public void setBuilder(TourBuilder builder)
    {
            this.builder = builder;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, and returns the
     * interned result.
     */
    private static String decodeString(char[] ch)
    {
        for (int i = 0; ch.length > i; i = i + 1)
            ch[i] ^= (i % 5 == 0 ? 24 : i % 5 == 1 ? 95 : i % 5 == 2 ? 85 : i %
                      5 == 3 ? 115 : 7);
        return new String(ch).intern();
    }

    /**
     * A one-character string has that character XORed with 7; other lengths come back unchanged.
     */
    private static char[] decodeChars(String str)
    {
        char[] ch = str.toCharArray();
        if (ch.length < 2)
        {
            if (ch.length == 0)
            {
                return ch;
            }
            ch[0] ^= 7;
        }
        return ch;
    }
}
