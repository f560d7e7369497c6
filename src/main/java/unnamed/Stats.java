package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps six 4-byte records in a fixed order: deals, wins, best win streak, best loss streak,
 * current streak and the in-progress flag.
 */
public class Stats {

	private RecordStore store;
	
	// Total number of deals	
	public int deals;
	public int wins;

	public int bestWinStreak;
	public int bestLossStreak;
	public int currentStreak = 0; // Positive for win streaks and negative for loss streaks
	private byte inProgress; // Set while a deal is neither won nor lost
	
	public Stats () {
		
		// Default stats if a record store is unavailable
		bestLossStreak = 0;
		bestWinStreak = 0;
		wins = 0;
		deals = 0;
		inProgress = 0;
		
		// If the store cannot open, stats live in memory only and every save is skipped.
		if(openStore()) {

			try { // Stats not initialized yet
				if(store.getNumRecords() == 0) {
					// 00000000 00000000 00000000 00000000
					byte[] b = new byte[4];
					writeInt(b, 0, 0);

					// Adds a total of 6 4-byte blocks of the same initial value
					store.addRecord(b, 0, 4); // Total number of deals
					store.addRecord(b, 0, 4); // Total number of wins
					store.addRecord(b, 0, 4); // Best win streak
					store.addRecord(b, 0, 4); // Best loss streak
					store.addRecord(b, 0, 4); // Current streak (positive for wins negative for losses)
					store.addRecord(b, 0, 4); // In progress flag
				} else {
					loadStats();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	public boolean openStore () {

		try {
			// Open record store if it exists, create otherwise
			store = RecordStore.openRecordStore("FreeCellStats", true);
		} catch (RecordStoreException e) { }

		// Report any failure to the interface
		if(store == null) {
			return false;
		} else {
			return true;
		}
		
	}

	// Load the initial stats from the store
	private void loadStats () {		
		
		if(store == null) {
			return;
		}
		
		// Import to RAM, handle any read errors
		try {
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			
			// Order dependent reading with list of variable reads
			deals = readInt(store.getRecord(e.nextRecordId()), 0);
			wins = readInt(store.getRecord(e.nextRecordId()), 0);
			bestWinStreak = readInt(store.getRecord(e.nextRecordId()), 0);
			bestLossStreak = readInt(store.getRecord(e.nextRecordId()), 0);
			currentStreak = readInt(store.getRecord(e.nextRecordId()), 0);

			// The flag is read from the first byte of its record only.
			inProgress = store.getRecord(e.nextRecordId())[0];

		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		// Record a loss since the previous deal was not completed
		if(inProgress != 0) {

			// A deal still in progress when the app last stopped counts as a loss. recordLoss also
			// clears the flag and saves.
			recordLoss();

		}
	}
	
	// Write the stats to the Record Store
	private void saveStats () {
		
		if(store == null) {
			return;
		}
		
		byte[] b = new byte[4];
		
		try {
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			
			// Order dependent writing with list of variable writes
			writeInt(b, 0, deals);
			store.setRecord(e.nextRecordId(), b, 0, 4);
			writeInt(b, 0, wins);
			store.setRecord(e.nextRecordId(), b, 0, 4);
			writeInt(b, 0, bestWinStreak);
			store.setRecord(e.nextRecordId(), b, 0, 4);
			writeInt(b, 0, bestLossStreak);
			store.setRecord(e.nextRecordId(), b, 0, 4);
			writeInt(b, 0, currentStreak);
			store.setRecord(e.nextRecordId(), b, 0, 4);
			
			// Inprogress as the unique case
			b[0] = inProgress;
			// Bytes 1-3 still hold currentStreak's low bytes; only byte 0 is read back.
			store.setRecord(e.nextRecordId(), b, 0, 4);

		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void resetStats () {
		byte[] b = new byte[4];
		
		// 00000000 00000000 00000000 00000000
		writeInt(b, 0, 0);

		// Sets all the stats to zero
		currentStreak = 0;
		bestLossStreak = 0;
		bestWinStreak = 0;
		wins = 0;
		deals = 0;
		inProgress = 0;

		if(store == null) {
			return;
		}

		// Clears each record in the table
		try {
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while(e.hasNextElement()) {				
				// Records are overwritten, not deleted, so there are still six and the next load
				// finds them.
				store.setRecord(e.nextRecordId(), b, 0, 4);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void recordDeal () {
		// Adds a deal to the statistics store
		deals++;
		
		// Set the in progress flag
		inProgress = 1;
		
		// Saved at once, so a deal abandoned by quitting is found on the next start.
		saveStats();
	}
	
	// Records a win
	public void recordWin () {
		// Added win to the statistics store
		wins++;		

		// A win after losses restarts the streak at 1, e.g. -3 becomes 1.
		if(currentStreak <= 0) {
			currentStreak = 1;
		} else {
			currentStreak++;
		}
		
		if(currentStreak > bestWinStreak) {
			bestWinStreak = currentStreak;
		}

		inProgress = 0;
		
		saveStats();
	}
	
	// Records a loss
	public void recordLoss () {

		if(currentStreak >= 0) {
			currentStreak = -1;
		} else {
			currentStreak--;
		}
				
		// bestLossStreak holds the length, e.g. a currentStreak of -4 gives 4.
		if(-currentStreak > bestLossStreak) {
			bestLossStreak = -currentStreak;
		}

		inProgress = 0;
		
		saveStats();
	}
	
	// Used for loading stats from the store
	private int readInt (byte[] b, int pos) {
		// Big-endian. Masking each byte with 0xff stops sign extension, so bytes FF FF FF FE read
		// back as -2.
		return(((b[pos+0])&0xff)<<24)|
		(((b[pos+1])&0xff)<<16)|
		(((b[pos+2])&0xff) << 8)|
		(((b[pos+3])&0xff) << 0);
	}

	private void writeInt (byte[] b, int pos, int val) {
		// Big-endian, e.g. 258 becomes 00 00 01 02.
		b[pos+0] = (byte) ((val >> 24) & 0xff);
		b[pos+1] = (byte) ((val >> 16) & 0xff);
		b[pos+2] = (byte) ((val >> 8) & 0xff);
		b[pos+3] = (byte) ((val >> 0) & 0xff);
	}
}
