package com.galdenor.card;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

import org.simalliance.openmobileapi.SEService;

/**
 * Base for SE session callbacks: keeps the handler that receives results, the request id tagging
 * them, and the queue of APDU commands to send.
 */
public abstract class SeCallbackBase implements SEService.CallBack {

	protected Handler handler; // Callback handler where to send results 
	protected Context context;
	protected int requestId = 0; // Identify result passed back by callback 
	protected byte[] responseData = null;
	protected Vector<byte[]> commandQueue = null;
	
	public SeCallbackBase(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		commandQueue = new Vector<byte[]>();
	}

}
