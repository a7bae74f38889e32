/*
 * Gzips strings and restores them, either as raw byte arrays or packed into a String with one char
 * per byte. compress pairs with unCompress, and compressToBytes with unCompressFromBytes. Text is
 * encoded with the platform default charset and decoded as UTF-8.
 */
package com.calnovan.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipStrUtil {

	/**
	 * Null or empty input is returned as is, with no gzip header.
	 */
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0)
		{
			return str;
		}
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing gzip writes the trailer into out; reading out before this would give truncated
        // data.
        gzip.close();
        out.close();
        // ISO-8859-1 maps each gzip byte to one char, so unCompress gets the same bytes back.
        return out.toString("ISO-8859-1");
	}

	public static byte[] compressToBytes(String str) throws IOException {
	    Log.i("compressToBytes", "compressToBytes 01");
		if (str == null || str.length() == 0)
		{
			// Unlike compress, null or empty input gives null rather than the input.
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		gzip.close();
		out.close();
		Log.i("compressToBytes", "compressToBytes 02");
		return out.toByteArray();
	}
	
	public static String unCompress(String str) throws IOException {
		if (str == null || str.length() == 0) 
		{
			// Null or empty input passes through unchanged, matching compress.
			return str;
		}
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        // Closed on every path, so the inflater's native memory is released at once.
        try (GZIPInputStream gunzip = new GZIPInputStream(in)) {
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; a zero-byte read
            // writes nothing.
            while ((n = gunzip.read(buffer)) >= 0)
            {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
	}

	
	public static String unCompressFromBytes(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) 
		{
			// Null or empty bytes give an empty string, not null.
			return "";
		}
		
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) 
        {
            out.write(buffer, 0, n);
        }
        
        out.close();
        in.close();
        gunzip.close();
        
        return out.toString("UTF-8");
	}
}
