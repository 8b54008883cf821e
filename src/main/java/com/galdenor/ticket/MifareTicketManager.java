package com.galdenor.ticket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galdenor.card.MifareCardWriter;
import com.galdenor.log.DebugLog;

/**
 * Keeps a local copy of the card TOC (sector 0, block 1): each of its first ten bytes is either 0
 * (empty) or a ticket sector id from 1 to 10, and active entries come first.
 */
public class MifareTicketManager {

	// 48 x 0xFF
	private static final byte[] unusedEntry = new byte[] {
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	private MifareCardWriter writer = null; // Card communication helper
	private int requestId = 0; // Identify callers request
	private boolean libraryReady = false; // Indicates true when SE is linked and personalization is OK
	private boolean tocValid = false; // Indicates TOC has been read and is initialized correctly
	private byte[] toc = null; // Local TOC used to communicate with the tickets manager
	private Handler callerHandler;

	// Intercept message from writer and prior to relay them to the card manager's caller 
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Get message parameters
			Bundle messageData = message.getData();
			int resultCode = messageData.getInt("ResultCode");
			byte[] resultData = ((byte[]) messageData.get("ResultData"));
			
			// Prepare result message to be sent to the software manager
			Message pendingMessage = callerHandler.obtainMessage(requestId);			
			Bundle myData = new Bundle();
			
			// Request ids 8000..8002 are internal steps and return without notifying the caller;
			// 8003..8006 are relayed to the caller under the caller's current requestId.
			switch(message.what) {
			// ------------------------------------------------------------------
			case 8000: // First stage of ticket manager activation is SE activation and generic card initialization
				if ( resultCode == 0 ) {
					DebugLog.print("Mifare TicketLibrary : Technology accessor is Ok...");	
					libraryReady = true;
					
					// Read TOC (Table of Content)
					writer.queueReadCommand(8001, (byte) 0, (byte) 1);
				}
				else {
					DebugLog.print("Mifare TicketLibrary : Technology accessor or personalization is not available !!!");	
				}
				// no caller response is initiated there
				return;
			// ------------------------------------------------------------------
			case 8001: // Read TOC result : set validation flag on TOC access indicating success result
				// The TOC is accepted only on success with non-empty data; isTocValid then reads
				// indexes 0..9, so a shorter response would throw.
				if ( resultCode == 0 && resultData != null && resultData.length > 0 ) {
					DebugLog.print("Mifare TicketLibrary : TOC read Ok...");
					
					// Set local TOC
					toc = resultData;
					
					// Set TOC validation result
					tocValid = isTocValid();
				}
				else {
					DebugLog.print("Mifare TicketLibrary : TOC read error !!!");	
					
					// Set TOC validation result
					tocValid = false;
				}
				// no caller response is initiated there
				return;
			// ------------------------------------------------------------------
			case 8002: // Write TOC result
				if ( resultCode == 0 ) {
					DebugLog.print("Mifare TicketLibrary : TOC write Ok...");
					// Save become valid
					tocValid = true;
				}
				else {
					DebugLog.print("Mifare TicketLibrary : TOC write error !!!");
					// Save become invalid
					tocValid = false;
				}
				// no caller response is initiated there
				return;
			// ------------------------------------------------------------------
			case 8003: // Read one ticket result
				if ( resultCode == 0 && resultData != null && resultData.length > 0 ) {
					DebugLog.print("Mifare TicketLibrary : Ticket read Ok...");
					myData.putInt("TicketResult", 0);
					myData.putByteArray("TicketData", resultData);
				}
				else {
					DebugLog.print("Mifare Ticket Manager : Ticket read error !!!");	
					myData.putInt("TicketResult", 1);
					
					// Ask for a new TOC
					writer.queueReadCommand(8001, (byte) 0, (byte) 1);
				}
				break;
			// ------------------------------------------------------------------
			case 8004: // Append ticket result
				if ( resultCode == 0 ) {
					DebugLog.print("Mifare TicketLibrary : Ticket write Ok...");
					myData.putInt("TicketResult", 0);
					myData.putByteArray("TicketData", new byte[0]);

					// Save the updated local TOC
					writer.writeBlock(8002, (byte) 0, (byte) 1, toc);
				}
				else {
					DebugLog.print("Mifare TicketLibrary : Ticket write error !!!");	
					myData.putInt("TicketResult", 1);
					myData.putString("TicketError", "Error writing Ticket");
					
					// Ask for a new TOC
					writer.queueReadCommand(8001, (byte) 0, (byte) 1);
				}
				break;
			// ------------------------------------------------------------------
			case 8005: // Update ticket result
				if ( resultCode == 0 ) {
					DebugLog.print("Mifare TicketLibrary : Ticket update Ok...");
					myData.putInt("TicketResult", 0);
					myData.putByteArray("TicketData", new byte[0]);
				}
				else {
					DebugLog.print("Mifare TicketLibrary : Ticket write error !!!");	
					myData.putInt("TicketResult", 1);
					myData.putString("TicketError", "Error writing Ticket");
					
					// Ask for a new TOC
					writer.queueReadCommand(8001, (byte) 0, (byte) 1);
				}
				break;
			// ------------------------------------------------------------------
			case 8006: // Read ticket list result
				if ( resultCode == 0 && resultData != null ) {
					DebugLog.print("Mifare TicketLibrary : Ticket list read Ok...");
					
					// Copy the data read into a 480-byte buffer
					byte[] filledResultData = new byte[16*3*10];
					System.arraycopy(resultData, 0, filledResultData, 0, resultData.length);
					
					myData.putInt("TicketResult", 0);
					myData.putByteArray("TicketData", filledResultData);
				}
				else {
					DebugLog.print("Mifare TicketLibrary : Ticket list read error !!!");	
					myData.putInt("TicketResult", 1);
					
					// Ask for a new TOC
					writer.queueReadCommand(8001, (byte) 0, (byte) 1);
				}
				break;
			}
			
			// Pass back result to caller
			pendingMessage.setData(myData);
			pendingMessage.sendToTarget();
		}
	};
	
    // Build instance and initialize a new ticketing session on Mifare
    //=================================================================
	public MifareTicketManager(Context appContext, Handler handler) {
		// Save caller handler to return responses to caller
		callerHandler = handler;
		
		// Start writer (connect SE and mifare)
		writer = new MifareCardWriter(8000, appContext, resultHandler);
	}
	
	// Remove the ticket at the given position in the local TOC
	private void removeTicketAt(int position) {
		// Get the actual active ticket count
		int ticketCnt = countTickets();
		
		// Remove precedent ticket and shift actual entries to have one active ticket a the end
		System.arraycopy(toc, position+1, toc, position, ticketCnt-position-1);
		
		// The last active ticket location has to be set inactive
		toc[ticketCnt-1] = 0;
	}

	// Send error message to caller
	private void sendErrorResult(String errorMsg) {
		Message pendingMessage = callerHandler.obtainMessage(requestId);
		Bundle myData = new Bundle();
		myData.putInt("TicketResult", 1);
		myData.putString("TicketError", errorMsg);
		pendingMessage.setData(myData);
		pendingMessage.sendToTarget();
	}

	// Check the TOC content
	//-----------------------
	private boolean isTocValid() {
		// Check that all ticket instance # are either $00 (inactive) or $01..$NN
		for ( int i = 0 ; i < 10 ; i++ ) {
			// Bytes are signed, so values 0x80..0xFF read as negative and are rejected along with
			// anything above 10.
			if ( toc[i] < 0 || toc[i] > 10 )
				return false;
		}
		return true;
	}
	
	// Count the active ticket in local TOC
	//--------------------------------------
	private int countTickets() {
		// TOC is organized into entry. Empty entries are at the end of the TOC.
		// Value 0 means the entry is inactive (unused).
		int i = 0;
		// Stops at the first 0, so a 0 followed by non-zero entries cuts the count short.
		for ( i = 0 ; i < 10 ; i++ ) {
			// When a 0 value is found then we reached enf of list for active tickets
			if ( toc[i] == 0 )
				break;
		}
		
		// Return count of active tickets
		return i;
	}
	
	// Find and return first free slot in the TOC
	//--------------------------------------------
	private byte findFreeTicketId() {
		// Get the actual active ticket count
		int cnt = countTickets();
		
		// Find the first free TOC emplacement
		for ( byte usedId = 1 ; usedId <= 10 ; usedId++ ) {
			boolean unused = true;
			for ( int j = 0 ; j < cnt ; j++ ) {
				if ( toc[j] == usedId ) {
					// ID used -> go to next
					unused = false;
					break;
				}
			}
			
			// Return first free ticket ID
			if ( unused )
				return usedId;
		}
		
		// No free ID found
		return 0;
	}
	
	// Find a free ID to store the next (new) ticket
	//------------------------------------------------
	private byte chooseTicketId() {
		// With all ten slots in use, the oldest ticket's sector (toc[0]) is overwritten.
		if ( countTickets() < 10 ) {
			// Return first free ID
			return findFreeTicketId();
		}
		else {
			// Care last recorded ticket to set new one at its place
			return toc[0];
		}
	}

	
	// Check TOC validated and library initialized using ensureReady() before acting on TOC
	//---------------------------------------------------------------------------------------
	private boolean ensureReady() {
		// The error sent to the caller names library initialization first, when that failed,
		// before any TOC problem.
		if ( libraryReady && tocValid ) {
			return true;
		}
		// Forward error to caller
		Message pendingMessage = callerHandler.obtainMessage(requestId);
		Bundle myData = new Bundle();
		myData.putInt("TicketResult", 1);
		String message = "Ticket Table Of Content error !";
		if ( !libraryReady )
			message = "Library initialization error !";
		myData.putString("TicketError", message);
		pendingMessage.setData(myData);
		pendingMessage.sendToTarget();
		return false;
	}
	
	// Add a ticket to the Mifare card
	//---------------------------------
	public void addTicket(int id, byte[] newTicketData) {
		// Save new request id issued by caller 
		requestId = id;
		
		// First step: check initialization and TOC status
		if ( ! ensureReady() )
			return;
		
		// Check whether the new ticket data is valid before replacing
		if ( newTicketData == null || newTicketData.length != 48 ) {
			// Notify error to caller
			sendErrorResult("Ticket Data is invalid !");
		}
		else {
			// Select which ID to update when a new ticket is added
			byte ticketId = chooseTicketId();

			// Store the ticket into the user sector ID
			writer.writeSector(8004, ticketId, newTicketData);
			
			// Recalculate TOC and save modifications 
			int ticketCnt = countTickets();
			if ( ticketCnt < 10 ) {
				// Save new ticket descriptor at the end of TOC
				toc[ticketCnt] = ticketId;
			}
			else {
				// Wallet is full: remove first descriptor and saves the new one as last item
				removeTicketAt(0);
				// After removeTicketAt(0), slot 9 is the cleared one, so the new id goes last and
				// the order stays oldest-first.
				toc[9] = ticketId;
			}
		}
	}
}
