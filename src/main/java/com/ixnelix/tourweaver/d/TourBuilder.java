package com.ixnelix.tourweaver.d;

import com.ixnelix.tourweaver.TourDataStore;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Walks a chunk stream (4-byte type, little-endian body size): builds the node tree,
 * registers the range chunks, counts the bytes read and hands each record a node
 * reports to the data store, by the alias of the data being read.
 */
public class TourBuilder
{
    // opaque flags of the joined readers (ChunkNode, StreamLoader, TagNode): neutral
    public static boolean singlePass = false;
    public static int flag = 0;

    // record kinds handed to handleNodeData
    public static final int VIEWPORT = 1;
    public static final int VIEWPORT_ATTRIBUTES = 2;
    public static final int ANGLES = 4;
    public static final int IMAGE_WITH_RANGE = 8;
    public static final int IMAGE = 16;

    // range chunks by rangeTag + their number (1..rangeCount)
    public Hashtable nodeTable = new Hashtable();
    int rangeCount = 0;
    int bytesRead = 0;

    TourDataStore store;
    String alias;

    public TourBuilder(TourDataStore store)
    {
        this.store = store;
    }

    /**
     * Reads a whole chunk stream as the data of the panorama with this alias.
     * Each chunk's body is its size in bytes after the 8-byte header; what the
     * node does not read of it is skipped.
     * @return Node the root, whose children are the chunks in order
     * @throws IOException when the stream ends inside a chunk
     */
    public Node read(InputStream in, String alias) throws IOException
    {
        this.alias = alias;
        Node root = new Node(0, new byte[4]);
        root.setBuilder(this);
        byte[] type = new byte[4];
        int n;
        while ((n = Node.readFully(in, type)) != 0)
        {
            if (n < 4)
                throw new EOFException();
            addBytesRead(4);
            Node node = new Node((byte[]) type.clone());
            node.setBuilder(this);
            root.addChild(node);
            int start = bytesRead;
            node.read(in);
            if (node.size == -1)
                throw new EOFException();
            if (new String(node.data).equals(Node.rangeTag))
            {
                rangeCount++;
                nodeTable.put(Node.rangeTag + Integer.toString(rangeCount), node);
            }
            skip(in, node.size - (bytesRead - start - 4));
        }
        return root;
    }

    private void skip(InputStream in, int len) throws IOException
    {
        byte[] buf = new byte[Math.max(0, Math.min(len, 8192))];
        while (len > 0)
        {
            int k = in.read(buf, 0, Math.min(buf.length, len));
            if (k == -1)
                throw new EOFException();
            len -= k;
            addBytesRead(k);
        }
    }

    public void addBytesRead(int n)
    {
        bytesRead += n;
    }

    public int getBytesRead()
    {
        return bytesRead;
    }

    public int getRangeCount()
    {
        return rangeCount;
    }

    /**
     * Hands a record to the data store through the setPano* call its arguments fit.
     */
    public void handleNodeData(byte[] data, int type, int id, int trans, int angleL, int angleP, int angleZ,
                               int x, int y, int width, int height)
    {
        if ((type & VIEWPORT) != 0)
            store.setPanoPosition(x, y, width, height, alias);
        else if (type == ANGLES)
            store.setPanoValues(angleL, angleP, angleZ, alias);
        else if (type == IMAGE_WITH_RANGE)
            store.updatePanoImage(data, id, trans, x, y, alias);
        else if (type == IMAGE)
            store.setPanoBytes(data, alias, x, y);
    }
}
