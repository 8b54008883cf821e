package com.galdenor.card;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

import com.galdenor.log.DebugLog;

public class MifareCardWriter extends SeCallbackBase {

	protected byte[] initCommand;
	
	public MifareCardWriter(int requestId, Context context, Handler handler) {
		super(context, handler);
		// Fixed 15-byte sequence kept for the SE session
		initCommand = new byte[]{ 
				(byte) 0xA0, 0x00, 0x00, 0x00,
				0x18, 0x52, 0x01, 0x04,
				0x00, (byte) 0xF0, (byte) 0xEA, 0x00,
				0x4c, 0x4f, 0x43
		};
		
		// Opening a session here means every new writer connects to the SE immediately with an
		// empty command queue.
		openSession(requestId);
	}

    // Clear the command queue and connect to the SE service
    //------------------------------------------------------------------
	public void openSession(int requestId) {
		this.requestId = requestId;
        commandQueue.clear();
		// The SEService instance is not kept; this object is passed as its callback, and the
		// queued commands are sent once that callback fires.
		new SEService(context, this);
	}    
	
	// Build APDU command queue to read a block
    //------------------------------------------------
	public void queueReadCommand(int requestId, byte sector, byte block) {
		this.requestId = requestId;
        commandQueue.clear();
		
		// Build APDU command to read the sector and block given as parameter
		//===================================================================
		// Head:
		// CLA			INS		P1		P2
		// 0x00			0x01	sector	block
		// Length : 5 bytes
		byte[] apduCmd = new byte[5] ;	
		// Running write index into the APDU; it ends at 5, matching the array length.
		byte iApdu=0;
		// CLA
		apduCmd[iApdu++] = 0x00;
		// INS: opcode is read
		apduCmd[iApdu++] = 0x01; 
		// P1: P1 indicates the Mifare classic sector.
		apduCmd[iApdu++] = sector; 
		// P2: P2 Indicates the block relative to the sector
		apduCmd[iApdu++] = block; 
		// Le
		apduCmd[iApdu++] = 16; // Number of bytes to read = 16
		commandQueue.add(apduCmd);
		
		// Get a connection to the embedded SE
		new SEService(context, this);
	}
	
	// Build APDU command queue to write a block
    //---------------------------------------
	public void writeBlock(int requestId, byte sector, byte block, byte[] data) {
		this.requestId = requestId;
		// Only full 16-byte blocks are written; on any other length nothing is queued and no
		// result reaches the handler.
		if ( data.length != 16 ) {
			DebugLog.print("writeMifareBlock Error:  Wrong Length");
			return;
		}
        commandQueue.clear();
        
		// Allocate APDU command
		byte[] cmd = new byte[6+16];

		// Build APDU command to write the sector and block given as parameter
		//===================================================================
		// Head:
		// CLA			INS		P1		P2
		// 0x00			0x02	Sector	Block
		// Length : 22 bytes
		// -- Data In: Data[16]
		byte iApdu=0;
		// CLA
		cmd[iApdu++] = 0x00;
		// INS: opcode is write a block
		cmd[iApdu++] = 0x02; 
		// P1: P1 indicates the Mifare classic sector.
		cmd[iApdu++] = sector; 
		// P2: P2 Indicates the block relative to the sector
		cmd[iApdu++] = block; 
		// Lc: Number of data to write (16 bytes)
		cmd[iApdu++] = 16; 
		// Copy the 16 data byte in the APDU command
		System.arraycopy(data, 0, cmd, iApdu, 16) ;
		// Le
		cmd[iApdu+data.length] = 0;
		// The command is 22 bytes: 5 header bytes, 16 data bytes at offsets 5..20, and Le at
		// offset 21.
		commandQueue.add(cmd);

		// Get a connection to the embedded SE
		new SEService(context, this);
	}
	
	// Build APDU command queue to write a complete sector
    //----------------------------------------------------
	public void writeSector(int requestId, byte sector, byte[] data) {
		this.requestId = requestId;
		// A sector holds three 16-byte blocks, so the data must be exactly 48 bytes; otherwise
		// nothing is queued.
		if ( data.length != 48 ) {
			DebugLog.print("writeMifareSector Error:  Wrong Length");
			return;
		}
        // The same buffer is reused for all three blocks, so each one is cloned into the queue;
        // without the clone all three entries would hold block 2.
        commandQueue.clear();
		
		// Allocate APDU command
		byte[] cmd = new byte[6+16];

		// Build a partial APDU command that will be completed next to write the 3 sector blocks
		//======================================================================================
		// Head:
		// CLA			INS		P1		P2
		// 0x00			0x02	Sector	Block
		// Length : 22 bytes
		// -- Data In: Data[16]
		byte iApdu=0;
		// CLA
		cmd[iApdu++] = 0x00;
		// INS: opcode is write block
		cmd[iApdu++] = 0x02; 
		// P1: P1 indicates the Mifare classic sector.
		cmd[iApdu++] = sector; 
		
		// Prepare command to write the sector blocks
		for ( int iBlock = 0 ; iBlock < 3 ; iBlock++ ) {
			// P2: block # in the partial command
			cmd[iApdu] = (byte) iBlock;
			// Lc
			cmd[iApdu + 1] = 16;
			// P2 sits at offset 3, so the data starts at offset 5 and Le lands at offset 21, the
			// last byte of the 22-byte buffer.
			int dataOffset = iApdu + 2;

			// Copy the 16 data byte in the APDU command
			System.arraycopy(data, iBlock * 16, cmd, dataOffset, 16) ;

			// Complete  the LE byte
			cmd[dataOffset+16] = 0;

			// Save the complete command in the APDU command queue
			commandQueue.add(cmd.clone());
		}

		// Get a connection to the embedded SE
		new SEService(context, this);
	}

	// SE connected: open a channel to the applet, send the queued commands in order and
	// pass the result to the handler (what = request id)
	//------------------------------------------------------------------
	@Override
	public void serviceConnected(SEService service) {
		int resultCode = 0;
		String resultMessage = "OK";
		ByteArrayOutputStream resultData = new ByteArrayOutputStream();
		Session session = null;
		try {
			// The SIM reader holds the applet; the first reader stands in when none is named so
			Reader[] readers = service.getReaders();
			Reader reader = readers[0];
			for ( Reader r : readers ) {
				if ( r.getName().startsWith("SIM") ) {
					reader = r;
					break;
				}
			}
			session = reader.openSession();
			Channel channel = session.openLogicalChannel(initCommand);
			for ( byte[] command : commandQueue ) {
				byte[] response = channel.transmit(command);
				// The last two bytes are the status word; 0x9000 is success
				int statusWord = ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
				if ( statusWord != 0x9000 ) {
					resultCode = statusWord;
					resultMessage = "APDU error " + Integer.toHexString(statusWord);
					break;
				}
				resultData.write(response, 0, response.length - 2);
			}
			channel.close();
		} catch (Exception e) {
			DebugLog.print("SE session error: " + e);
			resultCode = -1;
			resultMessage = String.valueOf(e.getMessage());
		} finally {
			if ( session != null )
				session.close();
			service.shutdown();
		}
		responseData = resultData.toByteArray();

		Message message = handler.obtainMessage(requestId);
		Bundle data = new Bundle();
		data.putInt("ResultCode", resultCode);
		data.putByteArray("ResultData", resultCode == 0 ? responseData : null);
		data.putString("ResultMessage", resultMessage);
		message.setData(data);
		message.sendToTarget();
	}
}
