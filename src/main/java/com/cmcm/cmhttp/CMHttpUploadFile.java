/*
 * Streams one file as a multipart/form-data part in three stages: header, file bytes, then a CRLF
 * footer. prepare builds the part header from the boundary, field name and file name, and sets
 * totalLength to header length plus file size plus two. open checks that the file size has not
 * changed, opens the stream and resets the counters. The three write methods then share bytesSent,
 * and each one writes only while that counter is inside its own stage. close releases the stream,
 * so the calls must run as prepare, open, writes, close.
 */
package com.cmcm.cmhttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class CMHttpUploadFile
{
	private String formFieldName = "file";
	private String filenameKey = "filename";
	private String fileName = null;
	String filePath;
	
	/**
	 * Set by prepare as header bytes plus file bytes plus the two footer bytes, so that bytesSent
	 * can be compared against it to tell which stage is still running.
	 */
	private long totalLength;
	private byte[] headerBytes;
	
	long fileSize;
	FileInputStream fileInput;
	byte[] buffer;
	/**
	 * Counts bytes written across all three stages; it is also the offset into headerBytes while
	 * the header is still being sent.
	 */
	public long bytesSent;
	
	public interface CMHttpUploadFileListener
	{

	}
	private CMHttpUploadFileListener listener;
	
	long startTime;
	private long errorTime;
	long elapsedTime;
	long lastWriteTime;
	private long finishTime;
	
	public final boolean isInvalid()
	{
		// The form field name and filePath must be non-empty before a part can be described.
		if (null == formFieldName|| formFieldName.isEmpty())
		{
			return true;
		}
		if (null == this.formFieldName || this.formFieldName.isEmpty())
		{
			return true;
		}
		if (null == this.filePath ||  this.filePath.isEmpty())
		{
			return true;
		}
		// The part's file name is the name of the file at filePath.
		if (null == this.fileName)
		{
			this.fileName = new File(this.filePath).getName();
		}
		if (null == this.fileName || this.fileName.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	public final boolean prepare(String boundary)
	{
		// A null boundary throws NullPointerException here instead of returning false.
		if (boundary.isEmpty())
		{
			return false;
		}
		
		if (this.isInvalid())
		{
			return false;
		}
		
		File file = new File(this.filePath);
		if (!file.exists())
		{
			return false;
		}
		
		if (!file.isFile())
		{
			return false;
		}
		
		this.fileSize = file.length(); // bytes
		
		String fileHeader = "--"+boundary + "\r\n";
		String name = "name=\""+formFieldName+"\"; ";
		String nameString = this.filenameKey + "=\"" + fileName + "\"\r\n";
		
		String headers = "Content-Disposition:form-data; "
						+ name
						+ nameString
	  					+ "Content-Type: application/octet-stream\r\n\r\n";	
		
	    fileHeader += headers;
		try {
			this.headerBytes = fileHeader.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (null == this.headerBytes || this.headerBytes.length <= 0)
		{
			return false;
		}

		// For example, a 120-byte header and a 1000-byte file give 120 + 1000 + 2 = 1122.
		this.totalLength = this.headerBytes.length;
		this.totalLength += this.fileSize;
	    this.totalLength += 2; // for footer "\r\n"
	    
		return true;
	}
	
	public final boolean isFinished() {
		return this.bytesSent >= this.totalLength;
	}
	
	public final boolean open(CMHttpUploadFileListener callback)
	{
		if(this.isInvalid())
		{
            return false;
        }
		
        // A zero totalLength means prepare has not succeeded yet.
        if(this.totalLength <= 0)
        {
            return false;
        }
        
		// A second open on a stream that is already open is refused.
		if (null != this.fileInput)
		{
			return false;
		}
		
		this.bytesSent = 0;

		File file = new File(this.filePath);
		if (!file.exists() || !file.isFile()) {
			return false;
		}
		// totalLength was computed from the size seen by prepare, so a file that has grown or
		// shrunk since then would break the stage boundaries.
		if (this.fileSize != file.length()) {
			return false;
		}
		
		try {
			this.fileInput = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (null == this.fileInput) {
			return false;
		}

		this.buffer = new byte[64*1024];
		
		this.listener = null;

		this.startTime = System.currentTimeMillis();
		this.errorTime = 0;
		this.lastWriteTime = 0;
		this.finishTime = 0;
		this.elapsedTime = 0;
		
		return true;
	}
	
	/**
	 * Writes the rest of the header in one call, starting at bytesSent, and returns 0 once
	 * bytesSent has passed the header. Failures return codes in the -100s.
	 */
	final int writeHeader(OutputStream output)
	{
		
		long numWrite = this.headerBytes.length-this.bytesSent;
		if (numWrite <= 0)
		{
			return 0;
		}

		int moffset = (int)this.bytesSent;
		int numBytes = (int)numWrite;

		try {
			output.write(this.headerBytes,moffset,numBytes);
		} catch (IOException e) {
			e.printStackTrace();
			return this.recordFailure(-100);
		} catch (Exception e) {
			e.printStackTrace();
			return this.recordFailure(-101);
		} catch (Throwable e) {
			e.printStackTrace();
			return this.recordFailure(-102);
		}

		this.bytesSent += numWrite;
		System.currentTimeMillis();
		
		return 0;
	}
	
	/**
	 * Copies file data in 64 KB reads until only the footer remains or about 333 ms have passed,
	 * so the caller has to call it repeatedly until isFinished. Failures return codes in the
	 * -200s.
	 */
	final int writeFileData(OutputStream output)
	{
		long exit = System.currentTimeMillis() + 333;
		while (this.bytesSent < this.totalLength - 2)
		{
			if (System.currentTimeMillis() >= exit)
			{
				break;
			}

			int byteRead = 0;
			
			try {
				byteRead = this.fileInput.read(this.buffer);
			} catch (IOException e) {
				e.printStackTrace();
				return this.recordFailure(-200);
			} catch (Exception e) {
				e.printStackTrace();
				return this.recordFailure(-201);
			} catch (Throwable e) {
				e.printStackTrace();
				return this.recordFailure(-202);
			}
			
			// End of stream before the expected size was reached means the file ended early.
			if (byteRead < 0) 
			{
				return this.recordFailure(-203);
			}
			if (byteRead == 0) {
				continue;
			}

			try {
				output.write(this.buffer,0,byteRead);
			} catch (IOException e) {
				e.printStackTrace();
				return this.recordFailure(-204);
			} catch (Exception e) {
				e.printStackTrace();
				return this.recordFailure(-205);
			} catch (Throwable e) {
				e.printStackTrace();
				return this.recordFailure(-206);
			}

			this.bytesSent += byteRead;
			System.currentTimeMillis();
		}
		
		return 0;
	}
	
	/**
	 * Writes CRLF only once bytesSent has reached totalLength - 2. With totalLength 1122, it
	 * writes at 1120 and the counter becomes 1122. Earlier or later calls return 0 and write
	 * nothing.
	 */
	public final int writeFooter(OutputStream output)
	{
		if (this.bytesSent >= this.totalLength) // uploaded
		{
			return 0;
		}
		
		if (this.bytesSent < this.totalLength - 2) // not write to footer
		{
			return 0;
		}
		
		try {
			output.write(new byte[] {'\r', '\n'},0,2);
		} catch (IOException e) {
			e.printStackTrace();
			return this.recordFailure(-30);
		} catch (Exception e) {
			e.printStackTrace();
			return this.recordFailure(-31);
		} catch (Throwable e) {
			e.printStackTrace();
			return this.recordFailure(-32);
		}
		
		this.bytesSent += 2;
		System.currentTimeMillis();
		return 0;
	}
	
	public final void close() 
	{
		this.buffer = null;
		// The finish time is stamped only when a stream was actually open.
		if (null != this.fileInput)
		{
			try {
				this.fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.fileInput = null;
			
			// Closing a finished upload that has no error recorded stamps the finish time
			// and elapsed time.
			if (this.isFinished() && 0 == this.errorTime)
			{
				this.recordFinish();
			}
		}
	}
	
	/**
	 * Stamps the error time, which stops close from recording a finish, and returns the code
	 * unchanged so that callers can return it directly.
	 */
	final int recordFailure(int code)
	{
		this.errorTime = System.currentTimeMillis();
		this.elapsedTime = this.errorTime - this.startTime;
		return code;
	}
	
	private void recordFinish()
	{
		// A zero startTime means open never completed, so there is no duration to measure.
		if (0 == this.startTime)
		{
			return;
		}

		this.finishTime = System.currentTimeMillis();
		this.elapsedTime = this.finishTime - this.startTime;
	}
}
